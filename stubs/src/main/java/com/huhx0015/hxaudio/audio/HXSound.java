// Stand-in for HXSound of the audio library com.huhx0015.hxaudio, which no registry here serves:
// only the members the app calls, written from those calls.
package com.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one short sound at a time from a raw resource:
 * HXSound.sound().load(R.raw.x).looped(false).play(context). A new sound stops the previous one.
 */
public class HXSound {
    private static MediaPlayer player;
    private int resId;
    private boolean looped;

    public static HXSound sound() {
        return new HXSound();
    }

    public HXSound load(int resId) {
        this.resId = resId;
        return this;
    }

    public HXSound looped(boolean looped) {
        this.looped = looped;
        return this;
    }

    public void play(Context context) {
        clear();
        // create returns null when the resource cannot be played
        player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.setLooping(looped);
            player.start();
        }
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void clear() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
