/*
 * Caches the nine TextViews of a trip card so DayHistoryAdapter can fill them on each bind without
 * repeated lookups. The ids must exist in the inflated item layout, or findViewById leaves the
 * fields null.
 */
package it.mahd.taxidriver.history;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;

public class DayHistoryViewHolder extends RecyclerView.ViewHolder {
    protected TextView txtAccount;
    protected TextView txtStartTime;
    protected TextView txtEndTime;
    protected TextView txtStartAddress;
    protected TextView txtEndAddress;
    protected TextView txtDistance;
    protected TextView txtNetMoney;
    protected TextView txtPromotionMoney;
    protected TextView txtFinalMoney;
    public DayHistoryViewHolder(View v) {
        super(v);
        txtAccount = v.findViewById(R.id.txtAccount);
        txtStartTime = v.findViewById(R.id.txtStartTimeHistory);
        txtEndTime = v.findViewById(R.id.txt_endtime_history);
        txtStartAddress = v.findViewById(R.id.txt_start_address_history);
        txtEndAddress = v.findViewById(R.id.txt_end_address_history);
        txtDistance = v.findViewById(R.id.txtDistanceHistory);
        txtNetMoney = v.findViewById(R.id.txt_net_money_history);
        txtPromotionMoney = v.findViewById(R.id.txt_promotion_money);
        txtFinalMoney = v.findViewById(R.id.txt_final_money);
    }
}
