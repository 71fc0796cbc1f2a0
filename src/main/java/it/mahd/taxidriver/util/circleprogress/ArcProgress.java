/*
 * Draws a progress gauge as two arcs on the same square: a grey track over the whole sweep, then a
 * green arc over progress/max of it, with the progress number centred. The setters only store
 * their value and call invalidate, so each change shows on the next onDraw pass. Values are
 * limited only when drawn, not when set.
 */
package it.mahd.taxidriver.util.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge: an open arc whose coloured part grows with progress / max, the number in the
 * middle.
 */
public class ArcProgress extends View {
    /**
     * The gauge opens at the bottom: starting at 135° (clockwise from three o'clock) and sweeping
     * 270° ends at 45°, which leaves a 90° gap below the centre.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(0xFF212121);
        textPaint.setTextSize(28 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the whole stroke width keeps the round-capped stroke inside the view. The
        // shorter side sets the square, so the arc stays a circle in a non-square view.
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        arcPaint.setColor(0xFFE0E0E0);
        canvas.drawArc(bounds, START_ANGLE, SWEEP, false, arcPaint);
        arcPaint.setColor(0xFF43A047);
        // Progress above max gives a full 270° sweep, and a max of zero or less draws no arc
        // instead of dividing by zero. For example, progress 50 of max 100 sweeps 135°.
        canvas.drawArc(bounds, START_ANGLE, max <= 0 ? 0 : SWEEP * Math.min(progress, max) / max, false, arcPaint);
        // The text shows progress itself, not the capped value. Ascent is negative, so subtracting
        // half of descent plus ascent moves the baseline down until the digits sit centred on the
        // arc's middle.
        canvas.drawText(String.valueOf(progress), bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
