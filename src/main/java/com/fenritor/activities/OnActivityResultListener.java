package com.fenritor.activities;

import android.content.Intent;

/**
 * Receives the results a {@link BaseActivity} gets from the activities it started.
 */
public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
