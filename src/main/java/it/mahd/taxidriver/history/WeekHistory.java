/*
 * Fragment that only inflates week_history as its view, without attaching it to the container, and
 * adds no behaviour of its own.
 */
package it.mahd.taxidriver.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.mahd.taxidriver.R;

public class WeekHistory extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.week_history, container, false);

    }
}
