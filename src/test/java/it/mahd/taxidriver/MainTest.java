package it.mahd.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ViewFlipper;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.TaxiModelNew;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityController<Main> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void bookShowsTheStateTheAppHolds() {
        DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
        TaxiModelNew taxi = app.getRootTaxiModel();
        taxi.setCommand(2);
        taxi.setState(2);
        taxi.setDriverName("Nguyễn Văn An");
        EventBus.getDefault().postSticky(taxi);

        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        assertEquals(app.getString(R.string.state_ban_title), main.Title.getText().toString());
        ViewFlipper states = main.findViewById(R.id.switcher_state);
        assertEquals(1, states.getDisplayedChild());
        assertTrue(main.findViewById(R.id.btn_state_ban_huybaoban).isShown());
        assertEquals("Nguyễn Văn An", ((TextView) main.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("Nguyễn Văn An", app.DriverName.getValue());
    }
}
