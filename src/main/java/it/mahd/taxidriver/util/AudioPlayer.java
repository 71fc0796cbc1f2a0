package it.mahd.taxidriver.util;

import android.content.Context;
import android.media.MediaPlayer;

import it.mahd.taxidriver.R;

/**
 * Plays the app's short notice sounds from res/raw.
 */
public class AudioPlayer {
    private final Context context;

    public AudioPlayer(Context context) {
        // The application context keeps a finished player from holding on to a screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Plays the "incorrect" tone once, e.g. after a refused login.
     */
    public void playIncorrect() {
        MediaPlayer player = MediaPlayer.create(context, R.raw.incorrect);
        // create gives null when the sound cannot be prepared; the tone is then skipped.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each call makes its own player, so each one frees itself when done.
                    mp.release();
                }
            });
            player.start();
        }
    }
}
