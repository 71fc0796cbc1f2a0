package com.fenritor.ui.popover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow around one content view that closes on a touch outside it. Subclasses place it;
 * a width or height left at 0 wraps the content.
 */
public class PopupWindows {
    protected PopupWindow mWindow;
    protected WindowManager mWindowManager;
    protected int mWidthLayout;
    protected int mHeightLayout;

    public PopupWindows(Context context) {
        mWindow = new PopupWindow(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Sizes the window and makes it close on an outside touch; called before each show.
     */
    protected void preShow() {
        mWindow.setWidth(mWidthLayout > 0 ? mWidthLayout : LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(mHeightLayout > 0 ? mHeightLayout : LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    public void setContentView(View root) {
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
