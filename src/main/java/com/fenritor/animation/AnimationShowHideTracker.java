/*
 * Animation listener that applies a final visibility to a view when its show or hide animation
 * ends, and reports whether the animation is running or has ended.
 */
package com.fenritor.animation;

import android.view.View;
import android.view.animation.Animation;

public class AnimationShowHideTracker implements Animation.AnimationListener{
	
	private Animation animation;
	private boolean isEnd = false;
	private boolean isDisplay;
	private boolean isRunging = false;
	private View tagertView;
	
	public AnimationShowHideTracker(View targert,  boolean isDisplay, Animation animation) {
		super();
		this.tagertView = targert;
		this.animation = animation;		
		this.isDisplay = isDisplay;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		isRunging = false;
		// The visibility is applied once per start; a second end callback, or one after stop(),
		// leaves the view as it is.
		if(isEnd){
			return;
		}
		if(isDisplay){
			tagertView.setVisibility(View.VISIBLE);
		}else{
			tagertView.setVisibility(View.GONE);
		}
		isEnd = true;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		isEnd = false;
		isRunging = true;
	}
	
	public boolean isRunning() {
		return isRunging;
	}
	
	public boolean isEnd() {
		return isEnd;
	}
	
	public void stop() {
		// Marked ended before cancel, so an end callback triggered by cancelling does not change
		// the visibility.
		isEnd = true;
		animation.cancel();
	}
	
	public boolean isDisplay() {
		return isDisplay;
	}
}
