/*
 * Turns each WidgetGuideItem into one inflated row: the item's padding becomes the row's left and
 * right padding, its minHeight the label's minimum height, and its label the text. The list is
 * kept by reference, and getItemCount reads its size on each call.
 */
package com.milatia.weather.widget.radar.widget_guide;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;

import java.util.List;

/**
 * Lists the home-screen widgets, each drawn to its widget's shape: as tall as the widget's minimum
 * height, and narrowed by its side padding.
 */
public class AppWidgetsAdapter extends RecyclerView.Adapter<AppWidgetsAdapter.ViewHolder> {
    private List<WidgetGuideItem> items;

    public AppWidgetsAdapter(List<WidgetGuideItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, while passing parent still
        // lets the row's layout params come from it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WidgetGuideItem item = items.get(position);
        // Top and bottom are read back from the view, so only the sides change. Setting both sides
        // on each bind also replaces padding that a recycled row kept from another item.
        holder.itemView.setPadding(item.padding, holder.itemView.getPaddingTop(), item.padding, holder.itemView.getPaddingBottom());
        // This is a minimum, so the label grows taller than item.minHeight if its text needs more
        // room.
        holder.labelText.setMinHeight(item.minHeight);
        holder.labelText.setText(item.label);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;

        ViewHolder(View itemView) {
            super(itemView);
            // The label is looked up once per holder and reused on every later bind of that row.
            labelText = itemView.findViewById(R.id.tv_app_widget_label);
        }
    }
}
