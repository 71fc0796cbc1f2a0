/*
 * Draws its rings in onDraw, which runs before the children are drawn, so the rings sit behind
 * them. One repeating animator moves a shared phase from 0 to 1 and redraws on each frame. Each
 * ring's radius and fade come from that phase. Detaching cancels and drops the animator, and while
 * there is none nothing is drawn.
 */
package it.mahd.taxidriver.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that, once started, sends rings out from its centre behind its children: three rings,
 * each growing to the layout's edge and fading as it goes, every 3 s.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opaque colour; onDraw overrides the alpha for each ring.
        paint.setColor(0xFF2196F3);
        // A ViewGroup skips onDraw by default, so without this the rings would never be drawn.
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        // A second call while running is a no-op, so no extra animators stack up.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Nulling lets a later startRippleAnimation run again and makes onDraw stop drawing
            // rings.
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float maxRadius = Math.max(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Rings are a third of a cycle apart; at phase 0.5 they sit at 0.5, 0.833 and 0.167 of
            // maxRadius, with alpha 80, 26 and 133.
            float grown = (phase + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (160 * (1 - grown)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * grown, paint);
        }
    }
}
