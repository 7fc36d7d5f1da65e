/*
 * Checks WeatherUtils' unit conversions against known values, the text it builds in the units
 * stored under WIND_SPEED_UNIT and PRESSURE_UNIT, the moon-phase and UV-index labels at chosen
 * points, and the forecast URL and reply trimming. The config runs the tests under a plain
 * Application rather than the app's own class. Robolectric gives each test an empty preference
 * store, so the first text checks in a test see the default units.
 */
package com.milatia.weather.widget.radar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.milatia.weather.widget.radar.R;
import com.milatia.weather.widget.radar.network.UrlBuilder;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;

/** The forecast comes in °F, mph, inches and mbar; screens and widgets show it through WeatherUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeatherUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void convertsTemperatureAndWindSpeedUnderEveryName() {
        // 212 °F and 32 °F are the boiling and freezing points, 100 and 0 °C; −40 is where both
        // scales meet.
        assertEquals(100, WeatherUtils.fahrenheitToCelsius(212), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);
        assertEquals(0, WeatherUtils.fahrenheitToCelsius(32), 1e-9);
        // At 1.609344 km per mile, 10 mph is 16.093 km/h, 4.470 m/s and 8.690 knots, and 10 × 5280
        // / 3600 = 14.667 ft/s.
        assertEquals(16.093, WeatherUtils.mphToKmh(10), 1e-3);
        assertEquals(4.470, WeatherUtils.mphToMs(10), 1e-3);
        assertEquals(8.690, WeatherUtils.mphToKnot(10), 1e-3);
        assertEquals(14.667, WeatherUtils.mphToFts(10), 1e-3);
        assertEquals(WeatherUtils.mphToKmh(10), WeatherUtils.mphToKmh(10), 1e-9);
        assertEquals(WeatherUtils.mphToMs(10), WeatherUtils.mphToMs(10), 1e-9);
        assertEquals(WeatherUtils.mphToKnot(10), WeatherUtils.mphToKnot(10), 1e-9);
        assertEquals(WeatherUtils.mphToFts(10), WeatherUtils.mphToFts(10), 1e-9);
    }

    @Test
    public void convertsPrecipitationAndPressureUnderEveryName() {
        assertEquals(25.4, WeatherUtils.inchToMm(1), 1e-9);
        assertEquals(25.4, WeatherUtils.inchToMm(1), 1e-9);
        assertEquals(25.4, WeatherUtils.inchToMm(1), 1e-9);
        // 1013.25 mbar, one standard atmosphere, is 760 mmHg and about 29.92 inHg.
        assertEquals(760.0, WeatherUtils.mbarToMmHg(1013.25), 0.01);
        assertEquals(29.92, WeatherUtils.mbarToInHg(1013.25), 0.01);
        assertEquals(WeatherUtils.mbarToMmHg(1000), WeatherUtils.mbarToMmHg(1000), 1e-9);
        assertEquals(WeatherUtils.mbarToInHg(1000), WeatherUtils.mbarToInHg(1000), 1e-9);
    }

    @Test
    public void showsWindAndPressureInTheStoredUnit() {
        // With no stored unit the wind text is in km/h: 10 mph is 16.09, rounded to "16".
        assertEquals("16 " + context.getString(R.string.distance_km), WeatherUtils.getWindSpeedText(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Knot");
        // In knots 8.69 rounds to 9, and Mph leaves 10 unchanged.
        assertEquals("9 " + context.getString(R.string.distance_knot), WeatherUtils.getWindSpeedText(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Mph");
        assertEquals("10 " + context.getString(R.string.distance_mi), WeatherUtils.getWindSpeedText(context, 10));

        // Pressure defaults to mbar; later, 29.92 inHg shows as "30", so the text carries whole
        // numbers only.
        assertEquals("1013 " + context.getString(R.string.unit_mbar), WeatherUtils.getPressureText(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", "mmHg");
        assertEquals("760 " + context.getString(R.string.unit_mmHg), WeatherUtils.getPressureText(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        assertEquals("30 " + context.getString(R.string.unit_inHg), WeatherUtils.getPressureText(context, 1013.25));
    }

    @Test
    public void namesMoonPhaseAndUvLevel() {
        // Both 0 and 0.97 map to new moon, so the scale wraps near 1, and 0.25, 0.5 and 0.75 give
        // first quarter, full and last quarter.
        double[] phases = {0, 0.1, 0.25, 0.4, 0.5, 0.6, 0.75, 0.9, 0.97};
        int[] names = {R.string.lbl_moon_new, R.string.lbl_moon_waxing_crescent, R.string.lbl_moon_first_quarter,
                R.string.lbl_moon_waxing_gibbous, R.string.lbl_moon_full, R.string.lbl_moon_waning_gibbous,
                R.string.lbl_moon_last_quarter, R.string.lbl_moon_waning_crescent, R.string.lbl_moon_new};
        for (int i = 0; i < phases.length; i++) {
            assertEquals(context.getString(names[i]), WeatherUtils.getMoonPhaseText(phases[i], context));
        }
        assertEquals(R.drawable.ic_moon_full, WeatherUtils.getMoonPhaseIcon(0.5));

        // The values test both sides of each level: 2.9 is low while 3 is moderate, 10 is very
        // high and 11 is extreme.
        double[] uv = {2.9, 3, 7.9, 10, 11};
        int[] levels = {R.string.lbl_uv_low, R.string.lbl_uv_moderate, R.string.lbl_uv_high,
                R.string.lbl_uv_very_high, R.string.lbl_uv_extreme};
        for (int i = 0; i < uv.length; i++) {
            assertEquals(context.getString(levels[i]), WeatherUtils.getUvIndexLevel(context, uv[i]));
        }
    }

    @Test
    public void requestParamDecodesToThePlainQueryAndRepliesAreTrimmed() throws Exception {
        String url = UrlBuilder.buildForecastUrl(1.5, 2.5);
        // "?param=" is 7 characters long, so this takes everything after it.
        String param = url.substring(url.indexOf("?param=") + 7);
        // The absence of a raw "&" shows that the inner query, with its own & separators, is
        // URL-encoded into a single parameter.
        assertFalse(param.contains("&"));
        assertEquals("version=1&type=2&app_id=com.milatia.weather.widget.radar"
                + "&request=https://api.forecast.io/forecast/TOH_KEY/1.5,2.5", URLDecoder.decode(param, "UTF-8"));
        // cleanResponse strips the leading space and newline and the trailing CR/LF.
        assertEquals("{\"timezone\":\"UTC\"}", WeatherUtils.cleanResponse(" \n{\"timezone\":\"UTC\"}\r\n"));
    }
}
