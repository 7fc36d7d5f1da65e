package com.milatia.weather.widget.radar;

import java.io.IOException;

import standin.StandInServer;

/**
 * Starts the stand-in server of stubs/standin once per JVM, with London as this machine's location,
 * and points the app at it (system property weather.server, read by network/UrlBuilder.onServer).
 */
public final class StandIn {

    private static StandInServer server;

    public static synchronized String start() throws IOException {
        // synchronized with the null check keeps one server per JVM; later calls return the same
        // URL.
        if (server == null) {
            server = StandInServer.start("London");
            System.setProperty("weather.server", server.url());
        }
        return server.url();
    }
}
