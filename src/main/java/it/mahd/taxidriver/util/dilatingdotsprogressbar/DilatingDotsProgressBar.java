/*
 * Animates a row of three dots that swell in turn. A looping ValueAnimator moves a phase from 0 to
 * 3 every 900 ms, and each update stores the phase and redraws. onDraw sizes each dot by how near
 * the phase is to its index. showNow and hideNow pair the animator with visibility changes, and
 * detaching from the window cancels it.
 */
package it.mahd.taxidriver.util.dilatingdotsprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that grow and shrink one after the other while something is in progress.
 */
public class DilatingDotsProgressBar extends View {
    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The animated value runs over one unit per dot, so a whole cycle passes the peak once along
     * all three dots.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, DOTS);
    private float phase;

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void showNow() {
        setVisibility(VISIBLE);
        animator.start();
    }

    public void hideNow() {
        animator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the infinite animator from invalidating a view that is no
        // longer shown.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOTS;
        float maxRadius = Math.min(step, getHeight()) / 2f;
        for (int i = 0; i < DOTS; i++) {
            // Distance is taken around a ring, so the phase wraps from the last dot back to the
            // first. At phase 2.8, dot 0 is 2.8 away directly but 3 − 2.8 = 0.2 the other way, so
            // it is already growing again.
            float distance = Math.min(Math.abs(phase - i), DOTS - Math.abs(phase - i));
            // Scale falls by half per unit of distance and stops at 0.4 from distance 1.2 on.
            // Distance 0.2 gives 0.9 of the largest radius, which is half the smaller of a dot's
            // slot width and the height.
            float scale = Math.max(0.4f, 1f - distance / 2f);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
