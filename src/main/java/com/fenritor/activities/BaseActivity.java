/*
 * Base FragmentActivity that tracks its own lifecycle state, owns an ActivityHelper and routes
 * local broadcasts. Subclasses add actions with registerReceiver(String), and the combined filter
 * is registered on each onStart and removed on each onStop, with matches passed to
 * onReceiveBroadcast. A second receiver listens for the action sent by sendForceStopBroadcast and
 * finishes the activity through onAutoForceStop. Activity results go to at most one listener set
 * with setOnActivityResult.
 */
package com.fenritor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenritor.util.Log;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set per instance from the runtime class, so log lines name the concrete subclass.
     */
    protected String TAG = this.getClass().getSimpleName();


    // store flags of current activity
    private boolean mIsDestroyedActivity = false;
    /**
     * The three flags are set in onPause, onStop and onDestroy and are cleared together only in
     * onResume, so after a stop and restart isStopedActivity stays true until the next onResume.
     */
    private boolean mIsPausedActivity = false;
    private boolean mIsStopedActivity = false;

    /**
     * Null until registerReceiver(String) is first called; onStart registers mIntentReceiver only
     * when it is non-null, so an activity that adds no action registers nothing.
     */
    private IntentFilter mIntentFilter;

    private ActivityHelper mHelper;

    private OnActivityResultListener mOnActivityResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        // Assigned before super.onCreate, so getActivityHelper already returns the helper during
        // the framework's own creation work; an override of onCreateActivityHelper may return
        // null, which the null checks in onResume and onDestroy tolerate.
        mHelper = onCreateActivityHelper();

        super.onCreate(savedInstanceState);

    }

    public boolean isLaunchFromHistory() {
        Intent activityIntent = getIntent();
        if (activityIntent == null) return false;

        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                != 0;
    }

    protected ActivityHelper onCreateActivityHelper() {
        return new ActivityHelper(this);
    }

    public void setOnActivityResult(OnActivityResultListener listener) {
        // Replaces any earlier listener; passing null stops results from being forwarded.
        mOnActivityResultListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // Registered on every start and removed in onStop, so broadcasts sent while the activity
        // is stopped never reach onReceiveBroadcast.
        if (mIntentFilter != null)
            registerReceiverSave(mIntentReceiver, mIntentFilter);

        // The force-stop receiver stays registered through stop and restart and is removed only in
        // onDestroy, so a stopped activity in the back stack still finishes on the broadcast; a
        // restart replaces the earlier registration instead of adding a second one.
        unregisterReceiverSave(mForceStopIntentReceiver);
        registerReceiverSave(mForceStopIntentReceiver, new IntentFilter(INTENT_ACTION_FORCE_STOP));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        mIsPausedActivity = false;
        mIsDestroyedActivity = false;
        mIsStopedActivity = false;
        super.onResume();

        // Runs after the flags are cleared, so the helper already sees the activity as not paused
        // and not stopped.
        if (mHelper != null) mHelper.onResumeActivity();

        Log.d(TAG, "onResume");

    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        mIsPausedActivity = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        mIsStopedActivity = true;

        unregisterReceiverSave(mIntentReceiver);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Removes the force-stop receiver that onStart left registered; the destroyed flag is set
        // before super.onDestroy and the helper is told only afterwards.
        unregisterReceiverSave(mForceStopIntentReceiver);

        mIsDestroyedActivity = true;
        super.onDestroy();

        if (mHelper != null) {
            mHelper.onDestroyActivity();
        }
    }

    public boolean isPausedActivity() {
        return mIsPausedActivity;
    }

    public boolean isDestroyedActivity() {
        return mIsDestroyedActivity;
    }

    public boolean isStopedActivity() {
        return mIsStopedActivity;
    }

    public ActivityHelper getActivityHelper() {
        return mHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mOnActivityResultListener != null)
            mOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    // BROADCAST RECIEVER

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadcast(context, intent);
        }
    };

    /**
     * Only adds the action to the pending filter; nothing is registered until the next onStart, so
     * actions added in onCreate take effect on the first start.
     */
    protected void registerReceiver(String Intent_Name) {
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
        }

        mIntentFilter.addAction(Intent_Name);
    }


    protected void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "[onReceiveBroadcast] > " + action);
    }

    /**
     * receives the force stop broadcast and finishes this activity
     */
    private BroadcastReceiver mForceStopIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveForceStopBroadcast(context, intent);
        }
    };

    protected void onReceiveForceStopBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        Log.w(TAG, "[onReceiveForceStopBroadcast] > " + action);

        // A null action is ignored instead of throwing, and any other action does nothing.
        if (action != null && action.equals(INTENT_ACTION_FORCE_STOP)) {
            onAutoForceStop();
        }
    }

    protected void onAutoForceStop() {
        finish();
    }

    public static final String INTENT_ACTION_FORCE_STOP = "INTENT_ACTION_FORCE_STOP";

    /**
     * Goes through LocalBroadcastManager, so it reaches only this process: each BaseActivity
     * between its onStart and onDestroy finishes, unless it overrides onAutoForceStop.
     */
    public static void sendForceStopBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(INTENT_ACTION_FORCE_STOP));
    }

    /**
     * Any exception from registration is logged as a warning and swallowed, so the calling
     * lifecycle method carries on.
     */
    protected void registerReceiverSave(BroadcastReceiver receiver, IntentFilter intentFilter) {
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        } catch (Exception ex) {
            // not need to alert users.
            Log.w(TAG, "Unable to register receiver " + ex.getMessage());
        }
    }

    protected void unregisterReceiverSave(BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            // not need to alert users.
            Log.w(TAG, "Unable to unregister receiver: " + e.getMessage());
        }

    }

    /**
     * Both return this activity typed as BaseActivity, which inner or anonymous classes can use
     * where this would mean the inner instance.
     */
    public BaseActivity getContext() {
        return this;
    }

    public BaseActivity getThis() {
        return this;
    }
}
