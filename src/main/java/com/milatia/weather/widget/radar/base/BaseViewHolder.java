/*
 * RecyclerView holder base: bind stores the given position and then calls the subclass's onBind to
 * fill the row.
 */
package com.milatia.weather.widget.radar.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
        this.position = position;
        onBind();
    }


    protected abstract void onBind();
}
