package com.milatia.weather.widget.radar.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.milatia.weather.widget.radar.MainActivity;
import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.database.Preference;
import com.milatia.weather.widget.radar.models.Location.Address;
import com.milatia.weather.widget.radar.models.Location.Geometry;
import com.milatia.weather.widget.radar.models.Location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the location service broadcasts reaches the home screen, which shows the saved places. */
@RunWith(RobolectricTestRunner.class)
public class LocationBroadcastTest {

    @Test
    public void locationBroadcastBuildsHomePages() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.pager);
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.85, 2.35)));
        Preference.saveAddress(context, paris);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pager.getAdapter());

        Robolectric.buildService(LocationService.class).get().onConnectionFailed(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(pager.getAdapter());
    }
}
