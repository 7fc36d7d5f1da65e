/*
 * A TextView that loads a font from the app's assets each time it is built from a layout and
 * applies it. If loading fails, the stack trace is printed and the default typeface stays.
 */
package com.milatia.weather.widget.radar.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewIos extends TextView {


    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    private void setType(Context context) {
        try {
            Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.otf");
            setTypeface(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
