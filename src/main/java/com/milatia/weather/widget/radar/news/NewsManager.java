package com.milatia.weather.widget.radar.news;

import android.content.Context;

/**
 * First-run setup of today's weather news.
 */
public class NewsManager {

    /**
     * A new install gets the news turned on; MainActivity then asks for the overlay permission the
     * news needs, and turns it off again after that is refused twice.
     */
    public static void onFirstInstall(Context context) {
        // setNewsEnabled also schedules the first news and posts the status event.
        NewsInitializer.setNewsEnabled(context, true);
    }
}
