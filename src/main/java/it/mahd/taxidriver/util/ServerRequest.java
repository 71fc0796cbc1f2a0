package it.mahd.taxidriver.util;

/**
 * Held by the main screen (Book.sr); it has no members the app calls.
 */
public class ServerRequest {
}
