package com.milatia.weather.widget.radar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The country-code lookup of the first-run settings reads a plain body through HttpClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

    @Test
    public void downloadReadsBodyAndGivesNullWhenNothingAnswers() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pep/gcc", exchange -> {
            byte[] body = "GB\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        int port = server.getAddress().getPort();
        try {
            assertEquals("GB", new HttpClient().download("http://127.0.0.1:" + port + "/pep/gcc"));
        } finally {
            server.stop(0);
        }
        assertNull(new HttpClient().download("http://127.0.0.1:" + port + "/pep/gcc"));
    }
}
