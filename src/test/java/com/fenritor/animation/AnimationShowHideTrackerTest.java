/*
 * Drives AlphaAnimations by hand on a Robolectric View to check the visibility that
 * AnimationShowHideTracker leaves. A show leaves the view VISIBLE past its end, and a hide keeps
 * the view VISIBLE mid-way and makes it GONE after the end. Each getTransformation call with a
 * time advances the animation as a drawing view would, so the listener's callbacks run at exact
 * moments.
 */
package com.fenritor.animation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationShowHideTrackerTest {

    /** A 100 ms animation with a tracker for the view, at its first frame as a drawing view runs it. */
    private static Animation start(View view, boolean display) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(100);
        animation.setStartTime(0);
        animation.setAnimationListener(new AnimationShowHideTracker(view, display, animation));
        // A first frame at time 0 starts the animation and fires the listener's start callback
        // before the caller moves the animation on.
        animation.getTransformation(0, new Transformation());
        return animation;
    }

    @Test
    public void leavesTheViewShownOrGoneWhenTheAnimationEnds() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setVisibility(View.GONE);

        // Time 150 is past the 100 ms end, so this one call ends the show and runs the tracker's
        // end handling.
        start(view, true).getTransformation(150, new Transformation());
        assertEquals(View.VISIBLE, view.getVisibility());

        Animation hide = start(view, false);
        // At 50 ms the hide is half done, and the view still has to be visible.
        hide.getTransformation(50, new Transformation());
        assertEquals(View.VISIBLE, view.getVisibility());
        hide.getTransformation(150, new Transformation());
        assertEquals(View.GONE, view.getVisibility());

        // Stopped on the way, the view is left as it was.
        view.setVisibility(View.VISIBLE);
        Animation stopped = new AlphaAnimation(1f, 0f);
        stopped.setDuration(100);
        AnimationShowHideTracker tracker = new AnimationShowHideTracker(view, false, stopped);
        stopped.setAnimationListener(tracker);
        // Here the start time is set after the listener is attached. The first frame, at 50 ms,
        // both starts the animation and runs it half-way.
        stopped.setStartTime(0);
        stopped.getTransformation(50, new Transformation());
        tracker.stop();
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
