package com.milatia.weather.widget.radar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.milatia.weather.widget.radar.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The country-code lookup of the first-run settings reads a plain body through HttpClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

    @Test
    public void downloadReadsBodyAndGivesNullWhenNothingAnswers() throws Exception {
        // with the setting on the stand-in, it answers the country code of the city it treats as
        // this machine's location
        StandIn.start();
        // StandIn.start() is called first so the server answering this request is running before
        // download asks it for the country code.
        assertEquals("GB", new HttpClient().download(UrlBuilder.onServer("http://gsp1.apple.com/pep/gcc")));
        // The return value of StandIn.start() is used as the base address; a path with no answer
        // there gives null from download, not an exception.
        assertNull(new HttpClient().download(StandIn.start() + "/pep/none"));
    }
}
