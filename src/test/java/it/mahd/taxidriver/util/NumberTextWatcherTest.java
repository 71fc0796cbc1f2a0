/*
 * Robolectric tests of two watchers. The payment form's watcher formats the typed fare and fills
 * the promotion and net fields from a booking and the car setting. The meter form's watcher must
 * keep decimal input intact as it is typed.
 */
package it.mahd.taxidriver.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.ThongTinKhachHang;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberTextWatcherTest {

    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private EditText fare;
    private TextView net;
    private TextView promotion;

    /** Types the fare into a new payment form for the booking. */
    private void type(String bookingJson, String text) {
        fare = new EditText(app);
        net = new TextView(app);
        promotion = new TextView(app);
        ThongTinKhachHang booking = new Gson().fromJson(bookingJson, ThongTinKhachHang.class);
        // The watcher is attached before setText, so setting the text runs it just as typing
        // would.
        fare.addTextChangedListener(new NumberTextWatcher(fare, net, promotion, booking, app, userChange -> { }));
        fare.setText(text);
    }

    @Test
    public void appliesThePromotionRuleOfThisCarOrTheFlatDiscount() {
        // The model and seats must be set before typing, because the Vios rule is picked by
        // matching them.
        app.getSetting().setModel("Vios");
        app.getSetting().setSocho(4);

        // 10% for a Vios with 4 seats; the Innova rule for the same fare is not this car's.
        type("{isselloff:true, ispercent:true, moneyselloff:15000, condition:["
                + "{min:0, max:100000, value:5, model:'', socho:0},"
                + "{min:100001, max:1000000, value:10, model:'Vios', socho:4},"
                + "{min:100001, max:1000000, value:50, model:'Innova', socho:7}]}", "200000");
        // 200,000 is outside the 0–100,000 rule and matches the Vios/4 rule, not the Innova one,
        // so 10% gives 20,000 off and leaves 180,000.
        assertEquals("200,000", fare.getText().toString());
        assertEquals("20,000", promotion.getText().toString());
        assertEquals("180,000", net.getText().toString());

        // No rule: the booking's flat discount.
        type("{isselloff:true, ispercent:true, moneyselloff:15000}", "200000");
        // With no conditions the flat 15,000 applies even though ispercent is true: 200,000 −
        // 15,000 = 185,000.
        assertEquals("15,000", promotion.getText().toString());
        assertEquals("185,000", net.getText().toString());
    }

    @Test
    public void theMeterFormKeepsAZeroTypedAfterTheDecimalPoint() {
        EditText km = new EditText(app);
        km.addTextChangedListener(new NumberTextWatcherNew(km, (value, userChange) -> { }));
        // Keys go in one at a time so the watcher sees the partial texts "1." and "1.0", where the
        // zero could be dropped.
        for (String key : new String[]{"1", ".", "0", "5"}) {
            km.append(key);
        }
        assertEquals("1.05", km.getText().toString());
    }
}
