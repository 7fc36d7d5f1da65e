/*
 * Shows the radar types as a list of tappable cards and highlights the one whose type matches the
 * selected type. Each bind picks the active or inactive icon, background and text colour, and
 * attaches a click handler that passes that row's RadarType to the listener. The adapter never
 * changes the selection itself. The owner must call setSelectedType after it accepts a choice, or
 * the highlight stays where it was.
 */
package com.milatia.weather.widget.radar.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.models.radar.RadarType;
import com.milatia.weather.widget.radar.radar.RadarTypeListener;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {

    private Context context;
    /**
     * The adapter keeps a reference to the caller's list, not its own copy, so getItemCount and
     * binding always read the caller's current contents.
     */
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    /**
     * Compared case-insensitively with each RadarType.type, so "Rain" and "rain" both match. A
     * null value matches no row, which leaves every card inactive.
     */
    private String selectedType;


    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener,String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType  =selectedType;
    }

    public void setSelectedType(String type){
        this.selectedType = type;
        // Rebinds every row, because both the newly selected card and the previously highlighted
        // one have to be redrawn.
        notifyDataSetChanged();
    }

    /**
     * Creates the view holder for a radar type item.
     *
     * @param viewGroup ViewGroup container for the item
     * @param viewType type of view to be inflated
     * @return viewHolder to be inflated
     */
    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RadarTypeViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View itemView = inflater.inflate(R.layout.item_menu_drop, viewGroup, false);
        viewHolder = new RadarTypeViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder viewHolder, int position) {
        viewHolder.configureViewHolder(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            container = itemView.findViewById(R.id.view_type_radar_item);
        }
        public
        void configureViewHolder(int position) {
            // The row object is captured as final so the click handler reports the type bound at
            // this moment, not the one at the position when the click happens.
            final RadarType radarType      = radarTypes.get(position);
            titleView.setText(radarType.title);
            if(radarType.type.equalsIgnoreCase(selectedType)){
                iconView.setImageResource(radarType.iconActive);
                container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
                titleView.setTextColor(context.getResources().getColor(R.color.black));
            }else{
                iconView.setImageResource(radarType.icon);
                container.setBackgroundResource(R.drawable.bg_item_drop_radar);
                titleView.setTextColor(context.getResources().getColor(R.color.white));
            }
            // A new listener replaces the old one on each bind, so a recycled view never reports
            // the type it showed before.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRadarTypeSelected(radarType);
                }
            });

        }

    }


}
