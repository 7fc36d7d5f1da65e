package com.milatia.weather.widget.radar;

/**
 * Attribute arrays for obtainStyledAttributes, in the order their views read them by index.
 */
public final class Styles {

    /**
     * Index i of each array is the index obtainStyledAttributes returns that attribute at;
     * inserting or reordering entries shifts every reader's indices.
     */
    public static final class Styleable {
        /**
         * Read by CirclePageIndicator: 0 orientation, 1 background, 2 centered, 3 fillColor,
         * 4 pageColor, 5 radius, 6 snap, 7 strokeColor, 8 strokeWidth.
         */
        public static final int[] CirclePageIndicator = {
                android.R.attr.orientation,
                android.R.attr.background,
                R.attr.vpiCentered,
                R.attr.vpiFillColor,
                R.attr.vpiPageColor,
                R.attr.vpiRadius,
                R.attr.vpiSnap,
                R.attr.vpiStrokeColor,
                R.attr.vpiStrokeWidth
        };
    }
}
