/*
 * Reformats a money EditText with grouping separators as the user types. When the customer has a
 * sell-off, it also fills a promotion TextView and a net-amount TextView from the typed fare.
 * Separators come from default-locale DecimalFormat symbols. onTextChanged reports each user edit
 * to EditTextListener, while afterTextChanged parses, applies the discount and reformats with this
 * watcher detached.
 */
package it.mahd.taxidriver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.ConditionModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

//gia tri chuyen vao chi co dang gia tien, không có các ký tự đặc biệt khác
public class NumberTextWatcher implements TextWatcher, View.OnTouchListener {
    private static final String TAG = "NumberTextWatcher";
    private EditText txtMeterMoney;
    /**
     * "#,###.##" keeps up to two decimals and, with the separator always shown, keeps a trailing
     * separator while it is being typed; dfnd is used when no separator is present.
     */
    private DecimalFormat df;
    private DecimalFormat dfnd;
    private boolean hasFractionalPart;
    private Long moneyInput; //gia tri tien nhap vao
    private Boolean isPercent;

    private TextView txtNetMoney;
    private TextView txtPromotionMoney;
    private EditTextListener editTextListener;

    private TextView txtInfoDiscount;

    private DDApplication app;
    private DDApplication mDDApplication;

    private ThongTinKhachHang thongTinKhachHang;

    /**
     * Last computed fare, discount rate or amount, and discount amount, kept across edits and
     * readable within the package.
     */
    double discount = 0;
    double discountMoney = 0;
    double fee = 0;

    public NumberTextWatcher(EditText editTextMoney, TextView txtNetMoney, TextView txtPromotionMoney, ThongTinKhachHang thongTinKhachHang, DDApplication mDDApplication, EditTextListener editTextListener) {
        df = new DecimalFormat("#,###.##");
        df.setDecimalSeparatorAlwaysShown(true);
        dfnd = new DecimalFormat("#,###");
        this.txtMeterMoney = editTextMoney;
        this.txtNetMoney = txtNetMoney;
        this.txtPromotionMoney = txtPromotionMoney;
        this.hasFractionalPart = false;

        this.thongTinKhachHang = thongTinKhachHang;
        // Registers this object as the touch listener too: onTouch records the tapped character
        // offset and returns false, so the EditText still handles the touch itself.
        editTextMoney.setOnTouchListener(this);
        this.editTextListener = editTextListener;
        this.app = mDDApplication;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private int offset;

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))) {
            hasFractionalPart = true;
        } else {
            hasFractionalPart = false;
        }
        if (editTextListener != null) {
            // Reached only by edits from outside this watcher, because afterTextChanged detaches
            // it before writing formatted text; it always passes true.
            editTextListener.onTextChanged(true);
        }
    }


    private boolean isUpdateView;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        offset = ((TextView) v).getOffsetForPosition(event.getX(), event.getY());
        return false;
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Detached so that setText below does not re-enter this method; it is reattached after the
        // try, so it comes back even when parsing fails.
        txtMeterMoney.removeTextChangedListener(this);

        try {

            int inilen, endlen;
            inilen = txtMeterMoney.getText().length();
            // Grouping separators are stripped before parsing, so "12,500" becomes "12500"; empty
            // text makes parse throw ParseException, so nothing below runs and the views keep
            // their old values.
            String v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = df.parse(v);
            int cp;
            // longValue drops any fraction, so the discount works on whole units.
            moneyInput = df.parse(v).longValue();

            /**
             * THong tin thanh toan khong tinh goc, dieu kien dac biet
             * */

            if (thongTinKhachHang.getIsselloff()){
                // kiem tra xem co phai khuyen mai theo xe khong
                ArrayList<ConditionModel> list = Util.filterConditionModel(thongTinKhachHang.getCondition(),  app.getSetting().getModel(), app.getSetting().getSocho());
                // Conditions are filtered by the vehicle model and seat count from settings. Each
                // condition whose min..max range contains the fare overwrites discount, so the
                // last match wins and no match leaves 0. Example: a fare of 150000 inside [100000,
                // 200000] with value 10 in percent mode gives 15000 off and a net of 135000.
                if (list != null && list.size()>0) {
                    fee = moneyInput;
                    discount = 0;
                    for (ConditionModel item: list) {
                        if (fee >= item.getMin() && fee <= item.getMax()) {
                            discount = item.getValue();
                        }
                    }
                    if (thongTinKhachHang.getIspercent()){
                        discountMoney =  fee *  discount / 100.0;
                    } else {
                        discountMoney =  discount;
                    }
                } else { // tra lai gia tri khuyen mai neu khong co bat ky dieu kien nao
                    // With no condition left after filtering, the customer's flat sell-off amount
                    // applies whatever the fare.
                    fee = moneyInput;
                    discountMoney = thongTinKhachHang.getMoneyselloff();
                }

                // khuyen mai
                txtPromotionMoney.setText(UtilView.getFormatNumble().format(discountMoney));
                // Net is clamped at zero when the discount exceeds the fare.
                if (fee - discountMoney >= 0) {
                    txtNetMoney.setText(UtilView.getFormatNumble().format(fee - discountMoney));
                } else {
                    txtNetMoney.setText(UtilView.getFormatNumble().format(0));
                }
            }



            Log.d("money tu edittext", "gia tri tien "+ n);

            cp = txtMeterMoney.getSelectionStart();
            if (hasFractionalPart) {
                // The fraction digits typed so far are kept, so "1.0" stays "1.0" on its way to "1.05".
                df.setMinimumFractionDigits(Math.min(v.length() - v.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator()) - 1, df.getMaximumFractionDigits()));
                txtMeterMoney.setText(df.format(n));

            } else {
                txtMeterMoney.setText(dfnd.format(n));
            }


            endlen = txtMeterMoney.getText().length();
            // The cursor shifts by the change in length, so "1234" with the cursor at 4 becomes
            // "1,234" with the cursor at 5; an out-of-range result puts it at the end.
            int sel = (cp + (endlen - inilen));



            Log.d(TAG,"gia tri cua cp = " + cp  + "va "+ sel +"va " +txtMeterMoney.getText().length());

            if (sel > 0 && sel <= txtMeterMoney.getText().length()) {
                txtMeterMoney.setSelection(sel);
            } else {
                // place cursor at the end?
                txtMeterMoney.setSelection(txtMeterMoney.getText().length());
            }

        } catch (NumberFormatException nfe) {
            // do nothing?
        } catch (ParseException e) {
            // do nothing?
        }

        txtMeterMoney.addTextChangedListener(this);
    }

    public interface EditTextListener {
        public void onTextChanged(boolean userChange);
    }

}
