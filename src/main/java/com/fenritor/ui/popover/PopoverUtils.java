package com.fenritor.ui.popover;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * The popover's drawables in one colour: the rounded body and the arrow triangles.
 */
public class PopoverUtils {

    /** A rectangle with 6 dp rounded corners. */
    public static Drawable formatPopoverBackground(Context context, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
        return background;
    }

    /** A triangle pointing up (true) or down (false), filling the arrow view. */
    public static Drawable formatArrowUpDownPopoverBackground(int color, boolean up) {
        Path triangle = new Path();
        if (up) {
            triangle.moveTo(0, 1);
            triangle.lineTo(1, 0);
            triangle.lineTo(2, 1);
        } else {
            triangle.moveTo(0, 0);
            triangle.lineTo(2, 0);
            triangle.lineTo(1, 1);
        }
        triangle.close();
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(triangle, 2, 1));
        arrow.getPaint().setColor(color);
        return arrow;
    }
}
