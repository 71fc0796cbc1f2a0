package com.fenritor.service;

import android.app.Service;
import android.content.Intent;

import com.fenritor.android.task.BaseAsyncTask;

import java.util.ArrayList;

/**
 * A service that does its work on a background task, one request at a time. Each request (the
 * intent of startService, or one given to {@link #checkAndStartAsyncTask(Intent)}) runs through
 * {@link #onDoInBackgroundTask(BaseAsyncTask, Intent)}; requests that come while a task runs wait
 * in a queue and run after it. When the queue is empty the service stops itself, unless
 * {@link #autoStopSelfWhenFinishTask()} says otherwise.
 */
public abstract class BaseAsyncService extends Service {

    private BaseAsyncTask mTask;
    private final ArrayList<Intent> mQueuedIntents = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkAndStartAsyncTask(intent);
        return START_NOT_STICKY;
    }

    /**
     * The work for one request, on the background thread.
     */
    public abstract Object onDoInBackgroundTask(BaseAsyncTask task, Intent intent);

    /**
     * The result of one request that ran to its end, on the UI thread.
     */
    public abstract void onBackgroundTaskResult(BaseAsyncTask task, Intent intent, Object result);

    /**
     * Starts a task for the request now, or queues it if a task is running.
     */
    public synchronized void checkAndStartAsyncTask(Intent intent) {
        if (mTask != null) {
            mQueuedIntents.add(intent);
            return;
        }
        mTask = new ServiceTask();
        mTask.start(intent);
    }

    /**
     * Stops the running task and drops the queued requests.
     */
    public void stopTask() {
        stopTask(true);
    }

    /**
     * Stops the running task; the queued requests are dropped, or else the next one starts.
     */
    public synchronized void stopTask(boolean removeAllQueued) {
        if (removeAllQueued) {
            mQueuedIntents.clear();
        }
        BaseAsyncTask task = mTask;
        mTask = null;
        if (task != null) {
            task.stop();
        }
        if (!mQueuedIntents.isEmpty()) {
            checkAndStartAsyncTask(mQueuedIntents.remove(0));
        }
    }

    private synchronized void onTaskFinished(BaseAsyncTask task) {
        if (mTask != task) {
            return;
        }
        mTask = null;
        if (!mQueuedIntents.isEmpty()) {
            checkAndStartAsyncTask(mQueuedIntents.remove(0));
        } else if (autoStopSelfWhenFinishTask()) {
            stopSelf();
        }
    }

    /**
     * Whether the service stops itself when no request is left.
     */
    protected boolean autoStopSelfWhenFinishTask() {
        return true;
    }

    @Override
    public void onDestroy() {
        stopTask(true);
        super.onDestroy();
    }

    /**
     * Runs one request through the service.
     */
    private class ServiceTask extends BaseAsyncTask {

        @Override
        public Object onDoInBackgroundTask(BaseAsyncTask task, int taskId, Object input) {
            return BaseAsyncService.this.onDoInBackgroundTask(task, (Intent) input);
        }

        @Override
        public void onBackgroundTaskResult(BaseAsyncTask task, int taskId, Object input, Object result) {
            BaseAsyncService.this.onBackgroundTaskResult(task, (Intent) input, result);
            onTaskFinished(task);
        }

        @Override
        public void onDisplayBackgroundTaskProgress(BaseAsyncTask task, int taskId, Object input) {
        }

        @Override
        public void onPreDoInBackgroundTask(BaseAsyncTask task, int taskId, Object input) {
        }

        @Override
        public void onProgressUpdate(BaseAsyncTask task, int taskId, Object input, Object[] values) {
        }

        @Override
        public void onDismissBackgroundTaskProgress(BaseAsyncTask task, int taskId, Object input) {
        }

        @Override
        public void onStopBackgroundTask(BaseAsyncTask task, int taskId, Object input, boolean isStopByUser) {
        }
    }
}
