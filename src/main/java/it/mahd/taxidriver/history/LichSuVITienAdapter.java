/*
 * Shows LichSuViModel records as RecyclerView rows: onCreateViewHolder inflates lichsu_vi_item
 * into a LichSuViViewHolder, and onBindViewHolder copies the record at each position into that
 * holder's text views.
 */
package it.mahd.taxidriver.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.LichSuViModel;
import it.mahd.taxidriver.util.UtilView;

import java.util.List;

public class LichSuVITienAdapter extends RecyclerView.Adapter<LichSuViViewHolder> {
    private List<LichSuViModel> contactList;

    /**
     * Keeps the caller's list by reference, so later edits to it change getItemCount and binding;
     * a null list makes getItemCount throw.
     */
    public LichSuVITienAdapter(List<LichSuViModel> contactList) {
        this.contactList = contactList;
    }


    @Override
    public LichSuViViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lichsu_vi_item, parent, false);

        return new LichSuViViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LichSuViViewHolder holder, int position) {
        LichSuViModel p = contactList.get(position);
        holder.txtTime.setText(UtilView.StringDateToTring(p.getTime()));
        // Both amounts go through the shared UtilView formatter and get a " VND" suffix.
        holder.txtThayDoi.setText(UtilView.getFormatNumble().format(p.getSoThayDoi()) + " VND");
        p.getSoThayDoi();
        holder.txtMoney.setText(UtilView.getFormatNumble().format(p.getSoDuConLai()) + " VND");

        holder.txtNoiDung.setText(p.getGhiChu());
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }
}
