/*
 * Fills a caller-chosen row layout with a label and its value for each pair. A row view is
 * inflated only when the list has none to recycle, and each call writes the item's two strings
 * into that row's txtTitle and txtValue.
 */
package it.mahd.taxidriver.util;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.mahd.taxidriver.R;

import java.util.List;

/**
 * Rows of a label and its value (txtTitle, txtValue) in the given row layout.
 */
public class InfoListviewAdapter extends ArrayAdapter<Pair<String, String>> {
    private final int layout;

    public InfoListviewAdapter(Context context, int layout, List<Pair<String, String>> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false, because the list adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // The layout must hold TextViews with ids txtTitle and txtValue; otherwise findViewById
        // returns null and setText throws.
        Pair<String, String> item = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(item.first);
        ((TextView) convertView.findViewById(R.id.txtValue)).setText(item.second);
        return convertView;
    }
}
