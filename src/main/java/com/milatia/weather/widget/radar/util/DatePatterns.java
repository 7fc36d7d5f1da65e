package com.milatia.weather.widget.radar.util;

/**
 * The date patterns the app knows. They are the device's own date order choices, written as the
 * device writes them, so a system date text can be matched back to one of them.
 */
public class DatePatterns {
    /**
     * patterns is this same array object, so editing an entry here changes both.
     */
    public static final String[] FORMATS = new String[]{"MM-dd-yyyy", "dd-MM-yyyy", "yyyy-MM-dd"};

    /**
     * The patterns the system date text is matched against are the ones the date-format dialog
     * offers, so a detected pattern shows as selected there.
     */
    public static final String[] patterns = FORMATS;
}
