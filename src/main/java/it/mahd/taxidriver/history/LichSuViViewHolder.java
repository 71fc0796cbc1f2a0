/*
 * Caches the TextViews of one history row, looked up once by id when the holder is built, so
 * binding never searches the view tree again.
 */
package it.mahd.taxidriver.history;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;

public class LichSuViViewHolder extends RecyclerView.ViewHolder {
    /**
     * Fields are protected so the adapter in the same package can set them directly.
     */
    protected TextView txtTime;
    protected TextView txtPhone;
    protected TextView txtThayDoi;
    protected TextView txtMoney;
    protected TextView txtPromotionMoney;
    protected TextView txtNoiDung;

    public LichSuViViewHolder(View view) {
        super(view);
        this.txtTime = (TextView) view.findViewById(R.id.txtTimeViTien);
        this.txtPhone = (TextView) view.findViewById(R.id.txt_phone_history);
        this.txtThayDoi = (TextView) view.findViewById(R.id.txtThayDoi);

        this.txtMoney = (TextView) view.findViewById(R.id.txt_money_vitien);
        this.txtPromotionMoney = (TextView) view.findViewById(R.id.txt_promotion_history);
        // If an id is absent from the inflated layout, findViewById returns null and so does the
        // field.
        this.txtNoiDung = view.findViewById(R.id.txt_noidung);
    }
}
