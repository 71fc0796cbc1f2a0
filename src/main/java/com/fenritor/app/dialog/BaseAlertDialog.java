/*
 * AlertDialog base that closes on an outside touch and sizes its window width on each onStart. The
 * width is the shorter screen side times a phone factor, then times a second factor on screens
 * DeviceUtil reports as large or extra-large; setDialogWidthPercent replaces those factors. The
 * activity-style hooks are empty for subclasses to fill.
 */
package com.fenritor.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenritor.util.DeviceUtil;

public abstract class BaseAlertDialog extends AlertDialog {
	
	
	public static final float WIDTH_PERCENT_PHONE = 0.85f;
	public static final float WIDTH_PERCENT_LARGE_PHONE = 0.7f;
	public static final float WIDTH_PERCENT_XLARGE_PHONE = 0.6f;


	private float mWidthPercentPhone = WIDTH_PERCENT_PHONE;
	private float mWidthPrecentLargePhone = WIDTH_PERCENT_LARGE_PHONE;
	private float mWidthPrecentXLargePhone = WIDTH_PERCENT_XLARGE_PHONE;

	public BaseAlertDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}
	
	public BaseAlertDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		
		setupDialogSize();
	}

	protected void setupDialogSize() {
		int width = DeviceUtil.getScreenWidth(getContext());
		int height = DeviceUtil.getScreenHeight(getContext());

		if (width >= height) {
			width = height;
		}

		// Each *= on the int truncates: a 1080x1920 screen gives 1080*0.85 = 918, and on a large
		// screen 918*0.7 = 642.6, stored as 642.
		width *= mWidthPercentPhone;

		// The large check comes first, so the extra-large factor applies only when isLarge is
		// false.
		if (DeviceUtil.isLarge(getContext())) {
			width *= mWidthPrecentLargePhone;
		} else {
			if (DeviceUtil.isXLarge(getContext())) {
				width *= mWidthPrecentXLargePhone;
			}
		}
		setDialogWidth(width);
	}
	
	public void onResumeActivity() {		
	}
	
	public void onPauseActivity() {		
	}
	
	public void onDestroyActivity() {		
	}
	
	/**
	 * Implement this if this activity don't auto called when configuration
	 * change
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		updateOrientation(newConfig.orientation);
	}

	public void updateOrientation(int orientation) {

	}
	
	public void setDialogWidthPercent(float widthPrecent, float widthPrecentLargePhone,  float widthPrecentXLargePhone) {
		mWidthPercentPhone = widthPrecent;
		mWidthPrecentLargePhone = widthPrecentLargePhone;
		mWidthPrecentXLargePhone = widthPrecentXLargePhone;

		// Any factor of zero or below falls back to its default, e.g. (0, 0.5, -1) yields 0.85,
		// 0.5 and 0.6.
		if (mWidthPercentPhone <= 0) {
			mWidthPercentPhone = WIDTH_PERCENT_PHONE;
		}

		if (mWidthPrecentLargePhone <= 0) {
			mWidthPrecentLargePhone = WIDTH_PERCENT_LARGE_PHONE;
		}

		if (mWidthPrecentXLargePhone <= 0) {
			mWidthPrecentXLargePhone = WIDTH_PERCENT_XLARGE_PHONE;
		}
	}

	/**
	 * Writes straight to the window attributes; the sizing in onStart overwrites an earlier width
	 * each time the dialog starts.
	 */
	public void setDialogWidth(int width) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		getWindow().setAttributes(params);
	}

	public void setDialogHeight(int height) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = height;
		getWindow().setAttributes(params);
	}
}
