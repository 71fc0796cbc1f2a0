/*
 * Paints a blue-to-teal vertical gradient over the image that the ImageView draws, with the
 * gradient's opacity taken from a fraction set through setGradientAlpha.
 */
package it.mahd.taxidriver.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image under a top-to-bottom colour gradient whose opacity can be animated through the
 * "gradientAlpha" property (0 clear, 1 full).
 */
public class AndroidGradientImageView extends ImageView {
    private final Paint paint = new Paint();
    private float gradientAlpha = 1f;

    public AndroidGradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientAlpha(float gradientAlpha) {
        this.gradientAlpha = gradientAlpha;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs over exactly the view's height, so it is rebuilt at each size change.
        // Until the first layout the paint has no shader.
        paint.setShader(new LinearGradient(0, 0, 0, h, 0xFF1565C0, 0xFF26A69A, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 0–1 fraction maps to a paint alpha of 0–255, so 0.5 gives 128. Drawing after
        // super.onDraw puts the gradient on top of the image.
        paint.setAlpha(Math.round(255 * gradientAlpha));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
