/*
 * Shows a content view inside a floating popup that has an arrow pointing at an anchor view. The
 * content is either a caller's view or a grid of string buttons with an optional title. The
 * constructors call init() first, which inflates the frame holding the two arrows and the main
 * layout; only then can content be added. When show(anchor) runs, it measures the frame and picks
 * a horizontal position. It then places the popup above or below the anchor, whichever side has
 * more room, aims the visible arrow at the anchor's centre and picks an animation. If dimming is
 * enabled, it also adds a full-screen tint, which onDismiss() removes.
 */
package com.fenritor.ui.popover;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenritor.R;

import java.util.ArrayList;

/**
 * Relies on fields inherited from PopupWindows: mWindow, mWindowManager, mWidthLayout and
 * mHeightLayout, which setWidth() and setHeight() write and show() reads.
 */
public class Popover extends PopupWindows implements PopupWindow.OnDismissListener {
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    private View mRootView;
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private LayoutInflater mInflater;
    private View mContentView;
    private LinearLayout mMainLayout;
    private int mAnimStyle = ANIM_GROW_FROM_LEFT;
    private boolean mDidAction;
    private OnDismissListener mDismissListener;
    private PopoverGridLayout mPopoverGridLayout;

    /**
     * Default dim colour is black at low alpha; it is drawn only when mEnableDim is set before
     * show().
     */
    private int mDimBgColor = 0x33000000;
    private boolean mEnableDim;
    private View mDimView;
    private Context mContext;
    private View mAnchor;
    private int mTopMargin;
    private int mBottomMargin;


    public Popover(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public Popover(Context context, View view) {
        super(context);
        mContext = context;
        init();

        setContentView(view);
    }

    public Popover(Context context, String titleItem, String[] items, int col) {
        super(context);
        mContext = context;
        init();
        mPopoverGridLayout = new PopoverGridLayout(context, titleItem, items, col);
        mPopoverGridLayout.setPopover(this);
        setContentView(mPopoverGridLayout);
        int width = getScreenWidth(mContext);
        // Sets the popup width as a share of the screen width. With a 1080 px wide portrait screen
        // this gives 810 px; with a 1920 px wide landscape screen it gives 0.45 × 1920 = 864 px.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setWidth((int) (width * 0.75));
        } else {
            setWidth((int) (width * 0.45));
        }
    }

    /**
     * Must run before any setContentView() call, because setContentView() adds into mMainLayout,
     * which is looked up here.
     */
    protected void init() {
        // The superclass listener is set to this object, so dismissal always passes through
        // onDismiss() below. The public setOnDismissListener overload only stores a
        // Popover.OnDismissListener.
        super.setOnDismissListener(this);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (ViewGroup) mInflater.inflate(R.layout.popover_custom_layout, null);

        mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.scroller);
        mRootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // super.setContentView installs the arrow frame as the window content. This class's own
        // setContentView override instead places caller content inside mMainLayout.
        super.setContentView(mRootView);

        setBackground(Color.DKGRAY, Color.DKGRAY, Color.DKGRAY);
    }

    /**
     * Passing null as the title means PopoverGridLayout hides its title view.
     */
    public Popover(Context context, ArrayList<String> items, int col) {
        this(context, null, items, col);
        mContext = context;
    }

    public Popover(Context context, String title, ArrayList<String> items, int col) {
        super(context);
        mContext = context;
        init();

        mPopoverGridLayout = new PopoverGridLayout(context, title, items, col);
        mPopoverGridLayout.setPopover(this);

        setContentView(mPopoverGridLayout);

        int width = getScreenWidth(mContext);
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setWidth((int) (width * 0.75));
        } else {
            setWidth((int) (width * 0.45));
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public GridView getGridView() {
        if (mPopoverGridLayout != null) {
            return mPopoverGridLayout.getGridView();
        }
        return null;
    }

    /**
     * Stores the height in the inherited field and forwards it to the grid, if there is one. It
     * then resizes the content view to this height minus the header dimension.
     */
    public void setHeight(int height) {
        mHeightLayout = height;
        if (mPopoverGridLayout != null) {
            mPopoverGridLayout.setHeight(height);
        }
        setLayoutParamOutside();

    }

    public void setWidth(int width) {
        mWidthLayout = width;
        if (mPopoverGridLayout != null) {
            mPopoverGridLayout.setWidth(width);
        }
        setLayoutParamOutside();

    }

    /**
     * Gives the content view the full width and the stored height minus
     * R.dimen.menu_header_height. For example, a height of 800 px with a 48 px header gives 752
     * px.
     */
    private void setLayoutParamOutside() {
        int headerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.menu_header_height);
        if (mContentView != null) {
            mContentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeightLayout - headerHeight));
        }
    }

    /**
     * Set content view.
     *
     * @param root Root view
     */
    @Override
    public void setContentView(View root) {
        // Adds to mMainLayout without removing earlier children, so calling this twice stacks both
        // views. Use changeContentView to replace content. The view must not already have a
        // parent, or addView throws.
        mContentView = root;

        mMainLayout.addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setLayoutParamOutside();


    }

    /**
     * Replaces whatever is in mMainLayout. The root is detached from any previous parent first,
     * because addView throws IllegalStateException for a view that still has a parent.
     */
    public void changeContentView(View root) {
        mContentView = root;

        mMainLayout.removeAllViews();

        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }

        mMainLayout.addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setLayoutParamOutside();
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Set animation style
     *
     * @param animStyle Animation style, can be one of {@link #ANIM_GROW_FROM_LEFT}, {@link #ANIM_GROW_FROM_RIGHT},{@link #ANIM_GROW_FROM_CENTER}, {@link #ANIM_REFLECT} or {@link #ANIM_AUTO}
     */
    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }


    /**
     * Builds a popup around the given view, shows it and returns it, so the caller can dismiss or
     * clean it later.
     */
    public static Popover show(Context context, View view, View anchor) {
        Popover win = new Popover(context, view);
        win.show(anchor);
        return win;
    }

    /**
     * The top margin is used only when the popup opens below the anchor; a value of 0 there means
     * half the anchor height. The bottom margin is applied to whichever arrow is shown.
     */
    public void setArrowMargin(int topMargin, int bottomMargin) {
        this.mTopMargin = topMargin;
        this.mBottomMargin = bottomMargin;
    }

    public void show(View anchor) {
        mAnchor = anchor;
        preShow();

        mDidAction = false;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The rectangle's bottom is the anchor's top plus half its height, not its real bottom. So
        // later vertical maths treats the anchor as half as tall, and centerY() lies a quarter of
        // the way down.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + (anchor.getHeight() / 2));
        mRootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int rootHeight = mRootView.getMeasuredHeight();

        // An explicit width from setWidth() overrides the measured content width.
        int rootWidth = mContentView.getMeasuredWidth();
        if (this.mWidthLayout > 0)
            rootWidth = this.mWidthLayout;

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int xPos, anchorCenterX;

        // If the popup would run off the right edge, its right side is aligned with the anchor's
        // right side, clamped at 0. Example on a 1080 px screen: anchor left 900, width 100, popup
        // 400; 1300 > 1080, so xPos = 900 − 300 = 600. The arrow then sits at 950 − 600 = 350 px
        // into the popup.
        if ((anchorRect.left + rootWidth) > screenWidth) {
            xPos = (anchorRect.left - (rootWidth - anchor.getWidth()));
            if (xPos < 0)
                xPos = 0;
            anchorCenterX = anchorRect.centerX();
        } else {
            // An anchor wider than the popup gets the popup centred under it. Otherwise the popup
            // starts at the anchor's left edge.
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
            anchorCenterX = anchorRect.centerX();
        }

        int arrowPos = anchorCenterX - xPos;

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // The popup goes above when there is more room over the anchor than under it. Example on a
        // 1920 px tall screen: anchor top 1500, half height 50, so dyTop = 1500 and dyBottom =
        // 370, and the popup opens above.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        int yPos = 0;
        int arrowTopMargin = mTopMargin;

        if (onTop) {
            // If the popup is taller than the space above, it is pinned 15 px from the top and the
            // main layout's height is shrunk to fit. Otherwise its bottom meets the anchor
            // rectangle's top; for example, a height of 600 with a top of 1500 gives yPos 900.
            if (rootHeight > dyTop) {
                yPos = 15;
                LayoutParams l = mMainLayout.getLayoutParams();
                l.height = dyTop - yPos;
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // When the measured popup is at least as tall as the screen, both the window and the
            // content are limited to the space below the anchor rectangle.
            if (rootHeight >= screenHeight) {
                mWindow.setHeight(screenHeight - anchorRect.bottom);
                this.setHeight(screenHeight - anchorRect.bottom);
            }

            yPos = anchorRect.centerY();
            if (arrowTopMargin == 0) {
                arrowTopMargin = anchor.getHeight() / 2;
            }
        }

        // The down arrow is used when the popup is above the anchor, and the up arrow when it is
        // below.
        showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), arrowPos, arrowTopMargin, mBottomMargin);

        setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        if (mEnableDim) {
            mDimView = new View(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            mDimView.setLayoutParams(params);
            mDimView.setBackgroundColor(mDimBgColor);
            // Requires mContext to be an Activity whose decor view is a FrameLayout; otherwise
            // these casts throw ClassCastException. The tint covers the whole activity window
            // beneath the popup.
            FrameLayout root = (FrameLayout) ((Activity) mContext).getWindow().getDecorView();
            root.addView(mDimView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public void setDimBackgroundColor(int color) {
        mDimBgColor = color;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setEnableDimOutside(boolean dim) {
        this.mEnableDim = dim;
    }

    /**
     * For ANIM_AUTO, the up arrow's measured width is subtracted from the anchor centre, and the
     * result is bucketed by screen quarter. On a 1080 px screen, values up to 270 grow from the
     * left, 271 to 809 from the centre, and 810 or more from the right. Any other mAnimStyle value
     * leaves the window's animation unchanged.
     */
    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;
        switch (mAnimStyle) {
            case ANIM_GROW_FROM_LEFT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;

            case ANIM_GROW_FROM_RIGHT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;

            case ANIM_GROW_FROM_CENTER:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;

            case ANIM_REFLECT:
                mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);

                break;

            case ANIM_AUTO:
                if (arrowPos <= screenWidth / 4) {
                    mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
                    mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                } else {
                    mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }

                break;
        }
    }

    private void showArrow(int whichArrow, int requestedX, int topMargin, int bottomMargin) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

        final int arrowWidth = showArrow.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();


        // Centres the arrow on requestedX within the frame. For example, an arrow position of 350
        // with a 40 px arrow and no left padding gives a left margin of 330. The layout params are
        // edited in place.
        param.leftMargin = requestedX - arrowWidth / 2 - mRootView.getPaddingLeft();
        param.topMargin = topMargin;
        param.bottomMargin = bottomMargin;


        // INVISIBLE rather than GONE, so the hidden arrow still takes up its space in the frame.
        hideArrow.setVisibility(View.INVISIBLE);

    }

    public void setOnDismissListener(Popover.OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void onDismiss() {
        // The listener is called unless mDidAction is set; show() resets mDidAction to false.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
        // The tint is removed from its parent and forgotten only if it is still attached.
        if (mDimView != null) {
            ViewGroup parent = (ViewGroup) mDimView.getParent();
            if (parent != null) {
                parent.removeView(mDimView);
                mDimView = null;
            }
        }
    }

    public void setOnGridItemClickListener(AdapterView.OnItemClickListener listener) {
        if (mPopoverGridLayout != null) {
            mPopoverGridLayout.setOnGridItemClickListener(listener);
        }
    }

    /**
     * Must be called before the grid builds its cells, because the adapter reads a background for
     * every position. Has no effect for popups without a grid.
     */
    public void setThemeForItem(StateListDrawable[] bg, int textColor) {
        if (mPopoverGridLayout != null) {
            mPopoverGridLayout.setThemeForItem(bg, textColor);
        }
    }

    public void setBackground(Drawable bgPopover, Drawable bgArrowUp, Drawable bgArrowDown) {
        mMainLayout.setBackground(bgPopover);
        mArrowUp.setBackground(bgArrowUp);
        mArrowDown.setBackground(bgArrowDown);
    }

    /**
     * Turns three colours into drawables through PopoverUtils. The boolean tells the up-arrow
     * drawable (true) apart from the down-arrow drawable (false).
     */
    public void setBackground(int bgPopover, int bgArrowUp, int bgArrowDown) {
        setBackground(PopoverUtils.formatPopoverBackground(mContext, bgPopover),
                PopoverUtils.formatArrowUpDownPopoverBackground(bgArrowUp, true),
                PopoverUtils.formatArrowUpDownPopoverBackground(bgArrowDown, false));
    }

    public void setTitleColor(int color) {
        if (mPopoverGridLayout != null) {
            mPopoverGridLayout.setTitleColor(color);
        }
    }

    /**
     * Releases the grid's drawables and listener and empties and drops the view references. After
     * this, setContentView, setBackground and show would fail on null fields, so the object should
     * not be reused.
     */
    public void clean() {
        if (mPopoverGridLayout != null) {
            mPopoverGridLayout.clean();
        }

        mDismissListener = null;
        if (mRootView != null) {
            if (mRootView instanceof ViewGroup) {
                ViewGroup v = (ViewGroup) mRootView;
                v.removeAllViews();
            }
            mRootView = null;
        }

        if (mMainLayout != null) {
            mMainLayout.removeAllViews();
            mMainLayout = null;
        }

        if (mContentView != null)
            mContentView = null;
    }

    public interface OnDismissListener {
        void onDismiss(Popover popover);
    }

    public View getAnchorView() {
        return mAnchor;
    }

}
