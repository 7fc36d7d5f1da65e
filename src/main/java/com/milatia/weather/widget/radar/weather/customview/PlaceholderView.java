package com.milatia.weather.widget.radar.weather.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The picture a list screen shows in place of its list when it has nothing to list. It stays
 * hidden until showPlaceholder is called.
 */
public class PlaceholderView extends AppCompatImageView {

    public PlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picture is set before the view is shown. Nothing in this class hides it again.
     */
    public void showPlaceholder(int drawableRes) {
        setImageResource(drawableRes);
        setVisibility(VISIBLE);
    }
}
