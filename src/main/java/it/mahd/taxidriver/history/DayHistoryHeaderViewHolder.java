/*
 * Holds the two total TextViews of a history header row, looked up once when the holder is
 * created.
 */
package it.mahd.taxidriver.history;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;

public class DayHistoryHeaderViewHolder extends RecyclerView.ViewHolder {
    protected TextView txtTotalMoney;
    protected TextView txtTotalCuoc;
    public DayHistoryHeaderViewHolder(View v) {
        super(v);
        txtTotalMoney = v.findViewById(R.id.txtTotalMoney);
        txtTotalCuoc = v.findViewById(R.id.txtTotalCuoc);
    }
}
