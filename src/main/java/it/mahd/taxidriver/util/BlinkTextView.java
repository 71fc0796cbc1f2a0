/*
 * Runs an endless fade loop while the view is attached to a window. Attaching starts it with a
 * fade-out, and detaching stops it. Each fade's end action starts the opposite fade, and the
 * blinking flag stops that chain. Each fade reads the duration and delay fields when it begins, so
 * a setter takes effect from the next fade.
 */
package it.mahd.taxidriver.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that blinks while shown: it fades out and in, each over the fading duration, holding
 * the given delays after fading in and after fading out (all in ms).
 */
public class BlinkTextView extends TextView {
    /**
     * With these defaults one full blink is 500 + 0 + 500 + 0 = 1000 ms; with a 200 ms hold after
     * fading in and 100 ms after fading out it would be 1300 ms.
     */
    private int fadingDuration = 500;
    private int delayAfterFadein = 0;
    private int delayAfterFadeout = 0;
    private boolean blinking;

    public BlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadingDuration(int fadingDuration) {
        this.fadingDuration = fadingDuration;
    }

    public void setDelayAfterFadein(int delayAfterFadein) {
        this.delayAfterFadein = delayAfterFadein;
    }

    public void setDelayAfterFadeout(int delayAfterFadeout) {
        this.delayAfterFadeout = delayAfterFadeout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        blinking = true;
        fadeOut();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before the cancel, so no fade that is still pending can start another one.
        blinking = false;
        animate().cancel();
        super.onDetachedFromWindow();
    }

    private void fadeOut() {
        if (blinking) {
            // The start delay is the hold after fading in: the text stays fully visible that long
            // before it fades out.
            animate().alpha(0f).setDuration(fadingDuration).setStartDelay(delayAfterFadein).withEndAction(new Runnable() {
                @Override
                public void run() {
                    fadeIn();
                }
            });
        }
    }

    private void fadeIn() {
        if (blinking) {
            animate().alpha(1f).setDuration(fadingDuration).setStartDelay(delayAfterFadeout).withEndAction(new Runnable() {
                @Override
                public void run() {
                    fadeOut();
                }
            });
        }
    }
}
