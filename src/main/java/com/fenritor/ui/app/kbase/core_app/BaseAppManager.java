package com.fenritor.ui.app.kbase.core_app;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.fenritor.android.task.BaseAsyncTask;
import com.fenritor.ui.app.kbase.KBaseActivity;

/**
 * A long-lived part of the app that runs its work as numbered background tasks: a subclass posts
 * a task with {@link #postDoInBackgroundTask(int, Object)}, does the work in
 * {@link #onDoInBackgroundTask} and gets the result on the UI thread in
 * {@link #onBackgroundTaskResult}.
 */
public abstract class BaseAppManager {
    protected Context mContext;
    protected String TAG;

    private final SparseArray<BaseAsyncTask> mRunningTasks = new SparseArray<>();

    public BaseAppManager(Context context) {
        mContext = context.getApplicationContext();
        TAG = getClass().getSimpleName();
    }

    public void onActivityStateChanged(KBaseActivity activity, int state) {
    }

    protected void onActivityResumed(Activity activity) {
    }

    protected void onDestroy() {
    }

    public Object onDoInBackgroundTask(BaseAsyncTask task, int id, Object param) {
        return null;
    }

    public void onBackgroundTaskResult(BaseAsyncTask task, int id, Object param, Object result) {
        mRunningTasks.remove(id);
    }

    public boolean isRunningBackgroundTask(int id) {
        return mRunningTasks.get(id) != null;
    }

    /**
     * Starts task id with its parameter on the background thread pool.
     */
    public void postDoInBackgroundTask(int id, Object param) {
        BaseAsyncTask task = new ManagerTask();
        mRunningTasks.put(id, task);
        task.start(id, param);
    }

    private class ManagerTask extends BaseAsyncTask {

        @Override
        public void onDisplayBackgroundTaskProgress(BaseAsyncTask task, int taskId, Object input) {
        }

        @Override
        public void onPreDoInBackgroundTask(BaseAsyncTask task, int taskId, Object input) {
        }

        @Override
        public Object onDoInBackgroundTask(BaseAsyncTask task, int taskId, Object input) {
            return BaseAppManager.this.onDoInBackgroundTask(task, taskId, input);
        }

        @Override
        public void onProgressUpdate(BaseAsyncTask task, int taskId, Object input, Object[] values) {
        }

        @Override
        public void onBackgroundTaskResult(BaseAsyncTask task, int taskId, Object input, Object result) {
            BaseAppManager.this.onBackgroundTaskResult(task, taskId, input, result);
        }

        @Override
        public void onDismissBackgroundTaskProgress(BaseAsyncTask task, int taskId, Object input) {
        }

        @Override
        public void onStopBackgroundTask(BaseAsyncTask task, int taskId, Object input, boolean isStopByUser) {
            mRunningTasks.remove(taskId);
        }
    }
}
