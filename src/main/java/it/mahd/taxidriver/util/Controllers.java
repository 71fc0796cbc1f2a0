package it.mahd.taxidriver.util;

/**
 * Held by the main screen (Book.conf); it has no members the app calls.
 */
public class Controllers {
}
