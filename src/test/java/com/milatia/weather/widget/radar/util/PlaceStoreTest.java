package com.milatia.weather.widget.radar.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.milatia.weather.widget.radar.Home;
import com.milatia.weather.widget.radar.database.ApplicationModules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The city lists home loads (famous cities, then the local cities of the IP lookup's country): a list
 * that ends in a separator and a blank last record keeps every city before it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceStoreTest {

    @Test
    public void citiesBeforeABlankLastRecordAreKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The appended text ends the list with a separator and a blank last record.
        String cities = WeatherUtils.readAssetFile(context, "BS_Cities") + "[dev]\n";
        PlaceStore.insertFamousCities(context, cities);
        PlaceStore.insertLocalCities(context, cities);
        // The inserts finish in the background, so the test waits until both lists hold rows.
        Home.idleUntil(() -> !ApplicationModules.getInstance().getFamousCities(context).isEmpty()
                && !ApplicationModules.getInstance().getLocalCities(context).isEmpty());
        // The blank record adds no city and drops none of the three before it.
        assertEquals(3, ApplicationModules.getInstance().getFamousCities(context).size());
        assertEquals("Nassau, Bahamas", ApplicationModules.getInstance().getLocalCities(context).get(0).address_name);
        assertEquals(3, ApplicationModules.getInstance().getLocalCities(context).size());
    }
}
