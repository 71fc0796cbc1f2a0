package it.mahd.taxidriver.util;

public class AudioPlayer {

    public void playIncorrect() {
    }
}
