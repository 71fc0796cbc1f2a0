/*
 * Shows a list of NavDrawerItem as drawer rows. RecyclerView asks onCreateViewHolder for a row
 * view, then onBindViewHolder copies one item's title and icon into that row.
 */
package it.mahd.taxidriver.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.mahd.taxidriver.R;

import java.util.List;

/**
 * The drawer's rows: an icon and its label.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    private final List<NavDrawerItem> data;
    private final LayoutInflater inflater;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show only after
     * the adapter is notified.
     */
    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are read against it.
        return new MyViewHolder(inflater.inflate(R.layout.nav_drawer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem item = data.get(position);
        holder.title.setText(item.getTitle());
        holder.icon.setImageResource(item.getImgId());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the two views once per row, so binding a recycled row needs no findViewById.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
