/*
 * Binds each CuocHistoryModel in the list it was given to a trip card. The card shows times,
 * addresses, distance in kilometres and net money, plus the promotion and final total for
 * completed trips. The list is not copied, so changes made by its owner appear only after a notify
 * call.
 */
package it.mahd.taxidriver.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.util.UtilView;

import java.util.List;

public class DayHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object the fragment clears and refills. Its size is the item count.
     */
    private List<CuocHistoryModel> contactList;

    /**
     * Stores the totals that a header row binds. Nothing here refreshes views, so a notify call
     * must follow.
     */
    public void update(double sumMoney, double sumCuoc){
        this.sumMoney = sumMoney;
        this.sumCuoc = sumCuoc;
    }
    double sumMoney = 0;
    double sumCuoc = 0;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public DayHistoryAdapter(List<CuocHistoryModel> contactList) {
        this.contactList = contactList;
    }


    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_cardview_header_new, parent, false);
            if (sumCuoc == 0 && sumCuoc == 0)
                itemView.setVisibility(View.GONE);
            return new DayHistoryHeaderViewHolder(itemView);
        } else {

            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_cardview_item_new, parent, false);
            return new DayHistoryViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayHistoryHeaderViewHolder) {
            DayHistoryHeaderViewHolder header = (DayHistoryHeaderViewHolder) holder;
            header.txtTotalMoney.setText(UtilView.getFormatNumble().format(sumMoney) + " đồng");
            header.txtTotalCuoc.setText(sumCuoc + " Cuốc");
        }
        else if (holder instanceof DayHistoryViewHolder) {
            CuocHistoryModel ci = contactList.get(position);
            DayHistoryViewHolder cContact = (DayHistoryViewHolder) holder;
            cContact.txtAccount.setText(ci.getAccount());
            cContact.txtStartTime.setText("Từ: " + UtilView.StringDateToTring(ci.getTimeBegin()));
            cContact.txtEndTime.setText("Đến: " + UtilView.StringDateToTring(ci.getTimeEnd()));
            // From and To must be non-null for every bound trip, since their addresses are read
            // directly.
            cContact.txtStartAddress.setText(ci.getFrom().getAddr());
            cContact.txtEndAddress.setText(ci.getTo().getAddr());
            // Distacne holds a number as text. Dividing by 1000 turns "2500" into 2.5 before
            // formatting.
            cContact.txtDistance.setText(UtilView.getFormatNumble1().format(Double.valueOf(ci.getDistacne()) / 1000) + " Km");
            cContact.txtNetMoney.setText(UtilView.getFormatNumble().format(ci.getMoney()) + " VND");
            // Only completed trips show a promotion. IsSubPercent chooses a percent sign or a VND
            // amount for MoneySellOff. The final total comes from UtilView.getPromotionMoney
            // applied to the whole record.
            if (ci.isComplete()) {
                // has complete, show it
                if (ci.isSubPercent()) {
                    cContact.txtPromotionMoney.setText("Khuyến mãi: -" + UtilView.getFormatNumble().format(ci.getMoneySellOff()) + "%");
                } else {
                    cContact.txtPromotionMoney.setText("Khuyến mãi: -" + UtilView.getFormatNumble().format(ci.getMoneySellOff()) + " VND");
                }
                cContact.txtFinalMoney.setText("Tổng cộng: " + UtilView.getFormatNumble().format(UtilView.getPromotionMoney(ci)) + " VND");
            } else {
                //has not complete, not show it
                cContact.txtPromotionMoney.setText("");
                cContact.txtFinalMoney.setText("Chưa hoàn thành");
            }


        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public  int getItemViewType(int position) {
        return TYPE_ITEM;
    }

}
