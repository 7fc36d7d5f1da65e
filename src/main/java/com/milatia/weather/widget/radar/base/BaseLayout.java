/*
 * FrameLayout base for custom views. When it is created from a BaseActivity context, it keeps that
 * activity and calls the activity's onViewAttached hook; from any other context getBaseActivity
 * returns null.
 */
package com.milatia.weather.widget.radar.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseLayout extends FrameLayout implements LayoutView {

    private BaseActivity baseActivity;

    public BaseLayout(Context context) {
        super(context);
        initBaseActivity(context);
    }

    private void initBaseActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onViewAttached();
        }
    }

    protected abstract void initViews();

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }
}
