package it.mahd.taxidriver.history;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog that opens on today's date and forwards the chosen date to the listener given
 * at construction.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private OnDateSetListener onDateSetListener;

    /**
     * The one the system uses to recreate the picker; it has no listener, so its date is dropped.
     */
    public DatePickerFragment() {
    }

    /**
     * The listener is kept only in this instance, so a fragment recreated by the system without
     * this constructor has none and a chosen date is dropped.
     */
    public DatePickerFragment(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // A null listener is allowed; the selection is then ignored.
        if (onDateSetListener != null){
            onDateSetListener.OnDateSet(view, year, month, day);
        }
    }

    public interface OnDateSetListener{
        void OnDateSet(DatePicker view, int year, int month, int day);
    }
}
