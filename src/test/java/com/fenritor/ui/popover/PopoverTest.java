/*
 * Shows a three-item grid Popover, with a title, under a 200×80 px button that is a Robolectric
 * activity's whole content. It checks that the Popover is placed below its anchor, and that a grid
 * item reports its position to the listener and closes the window. It also checks that showing the
 * Popover again keeps the arrow's margin. The main looper is idled after layout and after show, so
 * the window's views have been measured when they are read.
 */
package com.fenritor.ui.popover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenritor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopoverTest {

    @Test
    public void gridPopoverShowsUnderItsAnchorAndItemsCallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        // The anchor sits at the top of the screen with room below it, so the popover is expected
        // below with its up arrow showing.
        activity.setContentView(anchor, new FrameLayout.LayoutParams(200, 80));
        shadowOf(Looper.getMainLooper()).idle();

        String[] items = {"A", "B", "C"};
        Popover popover = new Popover(activity, "Title", items, 3);
        // One state-list drawable per item, with white as the colour argument.
        popover.setThemeForItem(new StateListDrawable[]{new StateListDrawable(), new StateListDrawable(),
                new StateListDrawable()}, Color.WHITE);
        final int[] clicked = {-1};
        popover.setOnGridItemClickListener((parent, view, position, id) -> clicked[0] = position);
        popover.show(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(popover.mWindow.isShowing());
        View content = popover.mWindow.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.arrow_up).getVisibility());
        // The up arrow's top margin is kept to compare with the second showing.
        int arrowMargin = ((ViewGroup.MarginLayoutParams) content.findViewById(R.id.arrow_up).getLayoutParams()).topMargin;
        assertEquals(View.INVISIBLE, content.findViewById(R.id.arrow_down).getVisibility());

        Button second = (Button) popover.getGridView().getChildAt(1);
        assertEquals("B", second.getText().toString());
        second.performClick();
        assertEquals(1, clicked[0]);
        // A click on an item both calls the listener with its position and closes the window.
        assertFalse(popover.mWindow.isShowing());

        // Shown again, its arrow keeps its place.
        popover.show(anchor);
        // The same content view is read again, so a margin that grew with each show would differ
        // from the one saved the first time.
        assertEquals(arrowMargin, ((ViewGroup.MarginLayoutParams) content.findViewById(R.id.arrow_up).getLayoutParams()).topMargin);
    }
}
