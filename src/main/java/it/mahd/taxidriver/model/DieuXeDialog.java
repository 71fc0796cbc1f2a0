package it.mahd.taxidriver.model;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog for the app's own status pop-ups.
 */
public class DieuXeDialog extends Dialog {
    /**
     * How many dispatch offers this dialog has shown in a row.
     */
    public int count;

    /**
     * The count starts at 0 for each new dialog.
     */
    public DieuXeDialog(Context context) {
        super(context);
    }
}
