package com.fenritor.activities;

/**
 * Work a {@link BaseActivity} hands off on resume and destroy. The base helper only holds the
 * activity until it is destroyed; activities that need more return their own helper from
 * {@link BaseActivity#onCreateActivityHelper()}.
 */
public class ActivityHelper {

    protected BaseActivity mActivity;

    public ActivityHelper(BaseActivity activity) {
        mActivity = activity;
    }

    public void onResumeActivity() {
    }

    public void onDestroyActivity() {
        mActivity = null;
    }
}
