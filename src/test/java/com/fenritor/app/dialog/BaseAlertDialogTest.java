/*
 * Shows an anonymous BaseAlertDialog on a 360 dp-wide xhdpi screen, where 2 px per dp gives 720
 * px. It checks that the window is 612 px wide, that is 85 % of 720.
 */
package com.fenritor.app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BaseAlertDialogTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneDialogTakes85PercentOfTheScreenWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseAlertDialog dialog = new BaseAlertDialog(activity) {
        };
        dialog.show();

        assertEquals(612, dialog.getWindow().getAttributes().width);
    }
}
