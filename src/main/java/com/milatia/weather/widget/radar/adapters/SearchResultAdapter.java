/*
 * Feeds a list of Address search results to a BaseAdapter, one item_search_location row per
 * address showing its formatted address. getView reuses recycled row views through a
 * SearchResultViewHolder stored in the view's tag. Each bind sets a click listener that reports
 * the row's position to the OnItemActionListener.
 */
package com.milatia.weather.widget.radar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.weather.callbacks.OnItemActionListener;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> addresses;
    private OnItemActionListener listener;
    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id refers to whatever address is at that position.
        return position;
    }

    public SearchResultAdapter(Context context, ArrayList<Address> addresses,
                               OnItemActionListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder;
        // A null convertView means there is no recycled row: one is inflated, its views are looked
        // up once, and the holder is kept in the tag. Otherwise the stored holder is reused.
        if (convertView == null) {
            holder = new SearchResultViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout attributes on the XML root are not applied.
            convertView = inflater.inflate(R.layout.item_search_location, null);
            holder.addressText = (TextView) convertView
                    .findViewById(R.id.tv_info_location_search);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }

        Address addressItem = addresses.get(position);
        holder.addressText.setText(addressItem.getFormatted_address());
        // Set on every call because a recycled row would otherwise report the position it was
        // first bound to.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is called without a null check, so it must be non-null for clicks to
                // work.
                listener.onItemAction(v, position, false);
            }
        });
        return convertView;
    }

    public class SearchResultViewHolder {
        TextView addressText;
        LinearLayout itemLayout;
    }
}
