/*
 * A LinearLayout that inflates a layout with a title and a GridView and gives each string its own
 * button. The optional title is hidden when it is null or empty. Popover sizes it through setWidth
 * and setHeight, which resize the inner main layout, and registers itself through setPopover. A
 * tap on a button calls the item listener with the cell's position, then dismisses that Popover.
 * setThemeForItem must supply one background per item before the grid draws its cells.
 */
package com.fenritor.ui.popover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenritor.R;

import java.util.ArrayList;

public class PopoverGridLayout extends LinearLayout {
    private GridView mGridView = null;
    private AdapterView.OnItemClickListener mOnItemClickListener = null;
    private GridPopoverAdapter mAdapter = null;
    /**
     * Defaults to an empty array, so a null list in the list constructor yields a grid with no
     * cells.
     */
    private String mItems[] = new String[0];
    private StateListDrawable mItemBg[];
    private int mItemTextColor;
    private int mColNumber = 1;
    private String mTitle = null;

    private Context mContext;
    private Popover mPopover = null;

    private int mWidth = LayoutParams.MATCH_PARENT;
    private int mHeight = LayoutParams.WRAP_CONTENT;
    private LinearLayout mMainLayout;


    public PopoverGridLayout(Context context, String title, ArrayList<String> items, int col) {
        super(context);

        mContext = context;

        if (items != null) {
            mItems = new String[items.size()];
            items.toArray(mItems);
        }

        mColNumber = col;
        mTitle = title;

        setupView();
    }

    public PopoverGridLayout(Context context, String title, String[] items, int col) {
        super(context);

        mContext = context;
        // Unlike the list constructor, this one has no null check. The array is shared by
        // reference with the adapter, so later changes to it show up in the grid.
        mItems = items;
        mColNumber = col;
        mTitle = title;

        setupView();
    }

    public void setPopover(Popover popover) {
        mPopover = popover;
    }

    public void setHeight(int height) {
        mHeight = height;
        setLayoutParam();
    }

    public void setWidth(int width) {
        mWidth = width;
        setLayoutParam();
    }

    /**
     * Returns 1 when a non-empty title is set and 0 otherwise, as a count rather than a boolean.
     */
    public int hasTitle() {
        if (mTitle == null || mTitle.equalsIgnoreCase("")) {
            return 0;
        }

        return 1;
    }

    /**
     * mWidth defaults to MATCH_PARENT and mHeight to WRAP_CONTENT until Popover sets pixel sizes.
     */
    private void setLayoutParam() {
        mMainLayout.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
    }

    private void setupView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.popover_grid_layout, this);

        mMainLayout = (LinearLayout) findViewById(R.id.grid_popover_main_layout);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mAdapter = new GridPopoverAdapter(mItems);
        mGridView.setAdapter(mAdapter);
        mGridView.setNumColumns(mColNumber);

        TextView title = (TextView) findViewById(R.id.title);

        if (mTitle != null && !(mTitle.equalsIgnoreCase(""))) {
            title.setVisibility(View.VISIBLE);
            title.setText(mTitle);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    public GridView getGridView() {
        return mGridView;
    }

    public void setTitleColor(int color) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(color);
    }

    public void setThemeForItem(StateListDrawable[] bg, int textColor) {
        mItemBg = bg;
        mItemTextColor = textColor;
    }

    public void setOnGridItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public static void setBackground(View view, Drawable bg) {
        view.setBackground(bg);
    }

    /**
     * Clears each item drawable's callback and state before dropping the array and the listener,
     * so no drawable keeps a link back to the views.
     */
    public void clean() {
        int length = (mItemBg != null) ? mItemBg.length : 0;
        for (int i = 0; i < length; i++) {
            mItemBg[i].setCallback(null);
            mItemBg[i].setState(null);
        }

        mItemBg = null;
        mOnItemClickListener = null;
    }

    class GridPopoverAdapter extends BaseAdapter {
        String mItems[];

        public GridPopoverAdapter(String[] items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are never looked up through getItem; the position serves as the id and indexes
            // mItems directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their Button and are only retextured. New cells are created as
            // plain Buttons, which the cast below relies on.
            View v = convertView;

            if (v == null) {
                Button bt = new Button(mContext);
                v = bt;
            }

            // Every cell other than the first always gets its background. Position 0 gets it only
            // when its current background differs and the parent has no child at index 0 yet.
            if (position != 0) {
                setBackground(v, mItemBg[position]);
            } else {
                if (v.getBackground() != mItemBg[position] && parent.getChildAt(position) == null) {
                    setBackground(v, mItemBg[position]);
                }
            }

            Button holder = (Button) v;
            holder.setText((mItems[position]));
            holder.setTextColor(mItemTextColor);

            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The listener receives a null AdapterView, and the position is passed as
                        // both position and id.
                        mOnItemClickListener.onItemClick(null, v, position, position);
                    }
                    if (mPopover != null) {
                        mPopover.dismiss();
                    }
                }
            });
            // Only cells without layout params get a fixed height of 40 dp. For example, at a
            // density of 2.0 that is 80 px, filling the column width.
            if (v.getLayoutParams() == null) {
                final float scale = mContext.getResources().getDisplayMetrics().density;
                int pixels = (int) (40 * scale);
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pixels);
                v.setLayoutParams(p);
            }

            return v;
        }
    }

}
