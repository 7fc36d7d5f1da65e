package com.milatia.weather.widget.radar.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.milatia.weather.widget.radar.models.GeoPlace;
import com.milatia.weather.widget.radar.util.PlaceStore;
import com.milatia.weather.widget.radar.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends JobIntentService {


    /**
     * The receiver where results are forwarded from this service.
     */
    protected ResultReceiver resultReceiver;



    /**
     * Enqueues the work under job id 141; enqueue failures are printed and swallowed.
     */
    public static void startFetch(Context context, Intent work) {
        try {
            enqueueWork(context, FetchAddressIntentService.class, 141, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the enqueued work: reverse geocodes the location passed in the intent
     * and sends the resulting address to the receiver.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // A missing location makes the coordinate reads throw, which ends in the outer catch
            // and the "No address found" result.
            Location location = intent.getParcelableExtra(
                    "com.milatia.weather.widget.radar.LOCATION_DATA_EXTRA");


            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());


                // Get the receiver passed to this service through an extra.

                resultReceiver = intent.getParcelableExtra("com.milatia.weather.widget.radar.RECEIVER");

                // Attempt to get a reverse geocoding response through the geocoder.

                List<Address> addresses = null;

                try {
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(),
                            location.getLongitude(),
                            // one result is enough here
                            1);
                } catch (IOException | IllegalArgumentException ioException) {

                    // If the geocoder is not available, or an invalid
                    // latitude is passed in, the cached address is tried below
                }

                // Coordinates are rounded to at most four decimals, for example 12.345678 becomes
                // "12.3457", so nearby fixes share one cache entry.
                DecimalFormat decimalFormat = new DecimalFormat("#.####");


                // Handle case where no address is found.
                if (addresses == null || addresses.size() == 0) {

                    lookupCachedPlace(location);

                } else {
                    // We have a match.
                    // First, lets transfer the addressList into a more suitable list of address lines.
                    Address address = addresses.get(0);
                    ArrayList addressFragments = new ArrayList<>();


                    try {
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception e) {
                    }


                    // The short address name is made of the last two address lines.
                    int size = addressFragments.size();

                    ArrayList shortAddressList = new ArrayList<>();
                    // The short name is filled when there are at least two fragments; with fewer it
                    // stays an empty string.
                    if (size >= 2) {

                        shortAddressList.add(addressFragments.get(size - 2));
                        shortAddressList.add(addressFragments.get(size - 1));
                    }


                    String fullAddressName = TextUtils.join(", ", addressFragments);


                    String shortAddressName = TextUtils.join(", ", shortAddressList);


                    // Check if the user wants to display the full address.
                    if (!WeatherUtils.isFullAddressEnabled(this)) {
                        // Result code 0 marks success; the short or full text is chosen by the
                        // user's setting.
                        sendResult(0, shortAddressName);
                    } else {
                        sendResult(0, fullAddressName);
                    }


                    // Then lets save this place.
                    GeoPlace place = new GeoPlace();
                    // These keys must be formatted exactly as in lookupCachedPlace, or saved
                    // places will never be found.
                    place.latitude = decimalFormat.format(location.getLatitude());
                    place.longitude = decimalFormat.format(location.getLongitude());
                    place.full_address_name = fullAddressName;
                    place.short_address_name = shortAddressName;


                    // Save the place to our cache.
                    PlaceStore.savePlace(this, place);

                }

            } catch (Exception exception) {


                // If something goes wrong, fall back to the cached address.
                lookupCachedPlace(location);
            }


        } catch (Exception e) {
            // Reached when even the fallback fails, for example with no location extra.
            sendResult(1, "No address found");
        }

    }

    /**
     * Lookup the cache and if something is found for the specified location, send it to the receiver.
     *
     * @param location The location to conduct a lookup on.
     */
    private void lookupCachedPlace(Location location) {
        // Same four-decimal format used when saving, so lookup keys match.
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        GeoPlace place = PlaceStore.getSavedPlace(this, decimalFormat.format(location.getLatitude()), decimalFormat.format(location.getLongitude()));


        if (place != null) {

            // Check if the user wants to display the full address or not.

            if (!WeatherUtils.isFullAddressEnabled(this)) {
                sendResult(0, place.short_address_name);
            } else {
                sendResult(0, place.full_address_name);
            }

        } else {
            // No address in cache, send an error message to the receiver
            sendResult(1, "No address found");
        }
    }


    /**
     * Send a message back to the receiver
     *
     * @param resultCode 0 if successful or 1 has failed
     * @param message    The address found or error message if something is wrong
     */
    private void sendResult(int resultCode, String message) {
        // resultCode 0 means success and 1 failure; the text goes under the RESULT_DATA_KEY extra.
        Bundle bundle = new Bundle();
        bundle.putString("com.milatia.weather.widget.radar.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
