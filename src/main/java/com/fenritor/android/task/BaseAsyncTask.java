/*
 * Runs a background job through AsyncTask and turns its phases into hooks that receive the task,
 * its id and its input. start stores the input and executes on the thread-pool executor;
 * onPreExecute shows progress and runs the pre-hook, the worker thread runs onDoInBackgroundTask,
 * publishDataOnUiThread feeds the progress hook, and onPostExecute delivers the result and
 * dismisses progress. The mIsForcedStop flag is shared by completion and stop(): once set,
 * progress and results are dropped and a later stop() only clears isRunning.
 */
package com.fenritor.android.task;

import android.os.AsyncTask;

import com.fenritor.util.Log;

/**
 * This is Base class for Async Task. it contain some base implement that show/dismiss/update progress dialog on background task. because of it override some method of
 * {@link AsyncTask#onPreExecute()}, {@link AsyncTask#doInBackground(Object...)}, {@link AsyncTask#onProgressUpdate(Object...)} and {@link AsyncTask#onPostExecute(Object)}. in implement class should override
 * onDisplayBackgroundTaskProgress(), onPreDoInBackgroundTask(), onDoInBackgroundTask(), onProgressUpdate() and onBackgroundTaskResult() method for handle business
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Object, Object> implements AsyncTaskCallback {
    protected String TAG = "BaseAsyncTask";

    private Object mInputParameter;
    /**
     * Set true both by stop() and by a normal onPostExecute and never cleared, so it means no
     * further hooks will run rather than only a user stop.
     */
    private boolean mIsForcedStop = false;
    private boolean mIsStoppedByUser; // whether the task was stopped by the user

    private boolean isRunning = false;
    private int mTaskId = 0;

    public BaseAsyncTask() {
        TAG = this.getClass().getSimpleName();
    }

    /**
     * Runs the pre, background and post phases in order on the calling thread, with no executor
     * and no cancellation, and returns the result; hooks meant for the UI thread run on the
     * caller.
     */
    public Object startWithoutThread() {
        this.onPreExecute();
        Object results = this.doInBackground();
        this.onPostExecute(results);
        return results;
    }

    public void start() {
        start(null);
    }

    public void start(Object inputObject) {
        this.TAG = this.getClass().getSimpleName();
        mInputParameter = inputObject;

        isRunning = true;
        // An AsyncTask instance executes only once, so calling start twice on the same object
        // throws from executeOnExecutor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void start(int taskType, Object inputObject) {
        mTaskId = taskType;
        start(inputObject);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        isRunning = true;
        onDisplayBackgroundTaskProgress(this, mTaskId, mInputParameter);
        onPreDoInBackgroundTask(this, mTaskId, mInputParameter);
    }

    @Override
    protected final Object doInBackground(Void... params) {
        return onDoInBackgroundTask(this, mTaskId, mInputParameter);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Not final: an override that skips super loses this check, which drops progress queued
        // before stop() or completion set the flag.
        if (mIsForcedStop) {
            Log.d(TAG, "onProgressUpdate-> but this task is forced stop, cancel this update");
            return;
        }
        onProgressUpdate(this, mTaskId, mInputParameter, values);
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);

        isRunning = false;
        if (mIsForcedStop) {
            Log.d(TAG, "onPostExecute-> do in background task is finish. flags: forceStop=" + mIsForcedStop);
        } else {
            onBackgroundTaskResult(this, mTaskId, mInputParameter, result);
            onDismissBackgroundTaskProgress(this, mTaskId, mInputParameter);

            // Set after the result is delivered, so a later stop() skips the second dismiss and
            // onStopBackgroundTask, and the input reference is released.
            mIsForcedStop = true;
            mInputParameter = null;
        }
    }

    public void publishDataOnUiThread(Object... values) {
        if (mIsForcedStop) {
            Log.d(TAG, "publishDataOnUiThread-> this task is forced stop, don't allow publish data on UIthread");
        } else {
            publishProgress(values);
        }
    }

    public void stop() {
        stop(false, true);
    }

    public void stop(boolean isStopbyUser, boolean isMayInterruptIfRunning) {
        mIsStoppedByUser = isStopbyUser;
        Log.v(TAG, "request force stop background task. isRunning = " + isRunning + ", mIsForcedStop=" + mIsForcedStop + ", mIsStoppedByUser=" + mIsStoppedByUser);
        if (mIsForcedStop) {
            isRunning = false;
        } else {
            // Progress is dismissed only if the task is marked running; the flag is set before
            // cancel so queued progress is dropped, and a cancelled AsyncTask skips onPostExecute,
            // leaving onStopBackgroundTask as the last hook.
            if (isRunning) {
                onDismissBackgroundTaskProgress(this, mTaskId, mInputParameter);
            }

            mIsForcedStop = true;

            // Exceptions from cancel are swallowed so onStopBackgroundTask still runs.
            try {
                cancel(isMayInterruptIfRunning);
            } catch (Exception ex) {
            }
            isRunning = false;

            Log.d(TAG, "onStopBackgroundTask task=" + this + ", taskType=" + mTaskId + ", stopbyuser=" + mIsStoppedByUser);
            onStopBackgroundTask(this, mTaskId, mInputParameter, mIsStoppedByUser);

            mInputParameter = null;
        }

    }

    public boolean isForcedStop() {
        return mIsForcedStop;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public Object getInputParameter() {
        return mInputParameter;
    }

    public void setInputParameter(Object inputParameter) {
        this.mInputParameter = inputParameter;
    }

    public boolean isStopByUser() {
        return mIsStoppedByUser;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AsyncTask isRunning ").append(isRunning).append(", isStop: ").append(isForcedStop());
        return sb.toString();
    }
}
