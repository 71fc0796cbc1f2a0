package it.mahd.taxidriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;

import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests read off the screens, and the wait for the app's background work.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper, its clock included (so the service's sync timer fires), until done.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds, each moving the looper clock 100 ms: about 40 s of app time, and at
        // least 10 s of real sleep so background threads can finish.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more, so one that turned true during the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs an exit of the app, refusing the System.exit call that would end the test JVM, and
     * returns the status it was called with.
     */
    public static String refuseExit(Runnable exit) {
        // checkExit throws, so the exit call unwinds back to this method instead of ending the
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }

            // Every other permission check passes, so this manager blocks nothing but exit.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            exit.run();
            // An exit posted to the main looper only runs here, inside the try.
            shadowOf(Looper.getMainLooper()).idle();
            return "no exit";
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The SecurityException may come wrapped by the app. With none in the chain, the
            // deepest cause's message is returned.
            while (!(cause instanceof SecurityException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            return cause.getMessage();
        } finally {
            // Removed whether the exit was refused, never happened or failed otherwise.
            System.setSecurityManager(null);
        }
    }

    /**
     * Taps a row of a list the way a finger does, through the list's touch handling.
     */
    public static void tap(RecyclerView list, int position) {
        // position counts laid-out rows, from the first one on screen, not adapter positions.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down at the same point reads as a tap, not a press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps a view the way a finger does: touch events through its window at its place on screen.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent through the root, so the window's own hit-testing picks the view, and a view
        // covered by another does not get the tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click is posted on ACTION_UP; idling performs it before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Drags a slide bar's knob to its end, as a finger does.
     */
    public static void slide(UnlockBar bar) {
        // The bar's first child is taken to be its SeekBar.
        SeekBar knob = (SeekBar) bar.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float y = knob.getHeight() / 2f;
        // Down at the left edge, a move to the full width, then up: the knob ends at its maximum.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, knob.getWidth(), y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, knob.getWidth(), y, 0));
    }

    /**
     * The first list under the view, as a popup menu holds its items.
     */
    public static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth first, so the first list found is returned; null when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The texts shown in the latest dialog.
     */
    public static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Every text shown under the view, a line each.
     */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // isShown also leaves out views under a hidden parent.
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
