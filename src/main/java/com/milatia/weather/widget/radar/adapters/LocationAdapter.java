/*
 * Shows saved Address entries in item_location rows and works in two modes. In normal mode each
 * row shows a delete button, and tapping the row passes its position to the OnItemActionListener.
 * In select mode the button is hidden, and tapping a row toggles its formatted address in
 * selectedAddresses; selected rows are drawn with a highlight colour. Deleting always goes through
 * the confirmDelete dialog, which removes every selected address in select mode or the single row
 * otherwise, and both paths then call OnDataChangedListener.onDataChanged.
 */
package com.milatia.weather.widget.radar.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.weather.callbacks.OnItemActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows saved addresses as a list; in select mode rows toggle by formatted address, otherwise each
 * row shows a delete button and clicks go to the OnItemActionListener.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, held by reference; deleteAddress
     * removes entries from it directly.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private OnItemActionListener listener;
    private OnDataChangedListener callback;
    private boolean selectMode = false;
    /**
     * Holds formatted address strings, not positions, so rows whose formatted address is the same
     * text select and deselect together.
     */
    private List<String> selectedAddresses = new ArrayList<>();

    public LocationAdapter(Context context,
                           ArrayList<Address> addresses,
                           boolean selectMode,
                           OnItemActionListener listener,
                           OnDataChangedListener callback) {
        super();
        this.context = context;
        this.addresses = addresses;
        this.selectMode = selectMode;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Returns the live list, not a copy, so callers see later toggles and any change they make
     * affects the highlighting.
     */
    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list reference; a later setSelectMode or deleteSelected then clears this same
     * list object.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Every mode switch clears the selection and redraws all rows, so the backgrounds and delete
     * buttons match the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        this.selectedAddresses.clear();
        this.notifyDataSetChanged();
    }

    public boolean isNothingSelected() {
        return this.selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        LocationViewHolder viewHolder = new LocationViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        // Reset first because holders are recycled; without it, a row reused from a selected
        // address would keep the highlight.
        holder.rootLayout.setBackgroundColor(Color.TRANSPARENT); //default background color
        if (selectMode) {
            holder.deleteButton.setVisibility(View.GONE);

            // Membership is tested with List.contains, which compares the formatted address
            // strings with equals.
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#81BEF7")); //already selected
            }

        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());

        //delete an address
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is only visible in normal mode. confirmDelete still reads selectMode
                // again when the user confirms.
                confirmDelete(position);
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at click time, not at bind time.
                if (selectMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    // listener is called without a null check, so clicks in normal mode need a
                    // non-null OnItemActionListener.
                    listener.onItemAction(v, position, false);
                }
            }
        });

    }

    /**
     * Removes the address if present and adds it otherwise, so tapping the same row twice leaves
     * the selection as it was. All rows are redrawn because the highlight depends on membership.
     */
    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }

        this.notifyDataSetChanged();
    }


    /**
     * Only the positive button deletes. The choice between deleteSelected and deleteAddress is
     * made on confirm from the current selectMode, so position is not used in select mode.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set title dialog
        alertDialogBuilder.setTitle(R.string.dialog_delete_address);
        // set pesan dari dialog
        alertDialogBuilder.setMessage(R.string.dialog_msg_delete_address)
                .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (selectMode) {
                            deleteSelected();
                        } else {
                            deleteAddress(position);
                        }

                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> doNothing(dialog, which));
        //show alertdialog
        alertDialogBuilder.show();
    }

    /**
     * Removes each selected address from storage by its formatted string and then clears the
     * selection. The local addresses list is not changed here, so onDataChanged is the only signal
     * that the stored data changed. An empty selection removes nothing but still fires the
     * callback.
     */
    private void deleteSelected() {
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }

        selectedAddresses.clear();
        callback.onDataChanged();
    }

    /**
     * Cancel only dismisses the dialog, which an AlertDialog button does on its own.
     */
    private static void doNothing(DialogInterface dialog, int which) {}

    /**
     * Removes the row from the in-memory list and passes the same index to
     * Preference.removeDataBase.
     */
    private void deleteAddress(int index) {
        try {
            addresses.remove(index);
            Preference.removeDataBase(context, index);
            // notifyItemRemoved animates the removal. notifyItemRangeChanged then rebinds the rows
            // from index onward so their click listeners capture their new positions; for example,
            // deleting index 1 of 4 rebinds the former rows 2 and 3 as 1 and 2.
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, addresses.size());
            this.callback.onDataChanged();
        } catch (Exception ex) {
            // An exception thrown at any step is printed, and the steps after it, including the
            // callback, are skipped.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout rootLayout;

        public LocationViewHolder(View itemView) {
            super(itemView);

            addressText = (TextView) itemView.findViewById(R.id.tvInfoLocation);
            deleteButton = (ImageView) itemView.findViewById(R.id.ivDelete);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_location);
        }

    }

    /**
     * Called after either delete path finishes, so the owner can react to the change.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
