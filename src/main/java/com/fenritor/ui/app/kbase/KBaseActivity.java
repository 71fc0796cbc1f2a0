package com.fenritor.ui.app.kbase;

import com.fenritor.activities.BaseActivity;

/**
 * The activity the kbase app managers are told about: a {@link BaseActivity}.
 */
public abstract class KBaseActivity extends BaseActivity {
}
