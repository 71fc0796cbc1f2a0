/*
 * Applies the same live thousands formatting to an EditText, using US separators (comma grouping,
 * dot decimal) whatever the device locale, and with no discount logic. Each pass reports the
 * parsed value, and whether the edit looks like a single character, to EditTextListener before
 * reformatting the text.
 */
package it.mahd.taxidriver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenritor.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumberTextWatcherNew implements TextWatcher {
    private static final String TAG = "NumberTextWatcher";
    private EditText et;
    private DecimalFormat df;
    private DecimalFormat dfnd;
    private boolean hasFractionalPart;
    private boolean userChange = false;

    private EditTextListener editTextListener;

    public NumberTextWatcherNew(EditText et, EditTextListener editTextListener) {
        df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        df.applyPattern("#,###.##");
        df.setDecimalSeparatorAlwaysShown(true);
        dfnd = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        dfnd.applyPattern("#,###");
        this.et = et;
        this.hasFractionalPart = false;

        this.editTextListener = editTextListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d(TAG, "symbol " + s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "symbol " + String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()));
        if (s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))) {
            hasFractionalPart = true;
        } else {
            hasFractionalPart = false;
        }
        // True when the length changed by exactly one, such as typing or deleting one digit;
        // pasting "1000" into an empty field changes it by 4 and gives false.
        userChange = Math.abs(count - before) == 1;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detached so that setText does not re-enter this method, and reattached after the try
        // even when parsing fails.
        et.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = et.getText().length();
            String v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = df.parse(v);

            if (editTextListener != null) {
                // The listener gets the value before the text is reformatted; empty text throws
                // ParseException, which skips both the listener and the formatting.
                editTextListener.onTextChanged(df.parse(v).doubleValue(), userChange);
            }

            int cp = et.getSelectionStart();
            if (hasFractionalPart) {
                // The fraction digits typed so far are kept, so "1.0" stays "1.0" on its way to "1.05".
                df.setMinimumFractionDigits(Math.min(v.length() - v.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator()) - 1, df.getMaximumFractionDigits()));
                et.setText(df.format(n));
            } else {
                et.setText(dfnd.format(n));
            }
            endlen = et.getText().length();
            int sel = (cp + (endlen - inilen));
            // Same cursor shift as in NumberTextWatcher, but when sel is 0 or less the cursor goes
            // before the last character instead of at the end.
            if (sel > 0 && sel <= et.getText().length()) {
                et.setSelection(sel);
            } else {
                // place cursor before the last character
                et.setSelection(et.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {
            // do nothing?
        } catch (ParseException e) {
            // do nothing?
        }
        et.addTextChangedListener(this);
    }

    public interface EditTextListener {
        public void onTextChanged(double value, boolean userChange);
    }
}
