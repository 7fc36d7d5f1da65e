/*
 * Performs a blocking HTTP GET and returns the response body as one string, or null when anything
 * fails. download opens the connection and hands the stream to readStream; its finally block
 * closes the stream and disconnects whether or not reading succeeded.
 */
package com.milatia.weather.widget.radar.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {


    public String download(String location) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String response = null;
        try {
            URL url = new URL(location);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            in = urlConnection.getInputStream();
            response = readStream(in);
            Log.d("response", response);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (urlConnection != null) urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * readLine drops line terminators, so a body "a\nb" comes back as "ab"; available() only sizes
     * the builder's initial capacity. Exceptions are printed and rethrown so that download's catch
     * turns them into a null result.
     */
    private String readStream(InputStream is) throws Exception {
        StringBuilder sb = new StringBuilder(is.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
