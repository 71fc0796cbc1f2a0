package com.fenritor.android.task;

/**
 * The steps of a {@link BaseAsyncTask}, each given the task, its id and its input. All but
 * {@link #onDoInBackgroundTask} run on the UI thread.
 */
public interface AsyncTaskCallback {

    /** Before the work starts: show a progress indicator if there is one. */
    void onDisplayBackgroundTaskProgress(BaseAsyncTask task, int taskId, Object input);

    /** Before the work starts, after the progress is shown. */
    void onPreDoInBackgroundTask(BaseAsyncTask task, int taskId, Object input);

    /** The work itself, on a background thread; its return value is the result. */
    Object onDoInBackgroundTask(BaseAsyncTask task, int taskId, Object input);

    /** Values sent with {@link BaseAsyncTask#publishDataOnUiThread(Object...)}. */
    void onProgressUpdate(BaseAsyncTask task, int taskId, Object input, Object[] values);

    /** The result of a task that ran to its end. */
    void onBackgroundTaskResult(BaseAsyncTask task, int taskId, Object input, Object result);

    /** After the result, or when the task is stopped: hide the progress indicator. */
    void onDismissBackgroundTaskProgress(BaseAsyncTask task, int taskId, Object input);

    /** The task was stopped before its end; no result follows. */
    void onStopBackgroundTask(BaseAsyncTask task, int taskId, Object input, boolean isStopByUser);
}
