/*
 * Checks, under Robolectric, that a BaseActivity subclass hears local broadcasts for its
 * registered action only while started. It also checks that the static force-stop broadcast
 * finishes every such screen, stopped or not. Two Screens are built, one taken to stopped and one
 * left resumed. After each broadcast the main looper is idled so delivery runs before the
 * assertions.
 */
package com.fenritor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen that listens to one local action. */
    public static class Screen extends BaseActivity {
        /**
         * Filled by onReceiveBroadcast in the order the actions arrive.
         */
        final List<String> received = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The action is registered in onCreate, but the test expects a screen to hear it only
            // while it is started.
            registerReceiver("ACTION_REFRESH");
        }

        @Override
        protected void onReceiveBroadcast(Context context, Intent intent) {
            received.add(intent.getAction());
        }
    }

    @Test
    public void localBroadcastsReachStartedScreensAndForceStopFinishesAll() {
        Context context = RuntimeEnvironment.getApplication();
        // Paused and stopped, this screen must miss the refresh, as the empty list asserted below
        // shows.
        Screen behind = Robolectric.buildActivity(Screen.class).setup().pause().stop().get();
        Screen front = Robolectric.buildActivity(Screen.class).setup().get();

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_REFRESH"));
        // Local broadcasts are handed out through the main looper, so it is idled before the test
        // checks what each screen got.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("ACTION_REFRESH"), front.received);
        assertTrue(behind.received.isEmpty());

        // Unlike the refresh, the force stop must also reach the stopped screen.
        BaseActivity.sendForceStopBroadcast(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(front.isFinishing());
        assertTrue(behind.isFinishing());
    }
}
