// Replacement of the maker's library, standing in for Play services' location client: fixes come
// from the framework LocationManager (GPS and network providers) and go to the added listeners on
// the main looper; the current address comes from android.location.Geocoder (the coordinates as
// text where it has no answer); distances from DistanceMatrixHandler; place predictions and
// details from the replacement server (PLACES_URL, sent as a WebRequest).
package com.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.addressfetching.AddressFetchModel;
import com.addressfetching.AddressResultReceiver;
import com.addressfetching.LocationModelFull;
import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleApiClientHelper implements android.location.LocationListener {

    static final String PLACES_URL = "http://places.example/places/";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final LocationRequest mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000)
            .setFastestInterval(2000);
    private final List<LocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private Location lastLocation;

    public GoogleApiClientHelper(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts the updates from every provider the device has; without location permission none
     * starts and the helper stays unconnected.
     */
    public void connect() {
        if (connected) return;
        for (String provider : PROVIDERS) {
            try {
                // Updates here arrive at most every 2000 ms (the request's fastest interval) from
                // both providers, with no minimum distance; the request's 5000 ms interval and its
                // high-accuracy priority are not used, unlike Play services, where a location
                // request applies both of them.
                locationManager.requestLocationUpdates(provider, mLocationRequest.getFastestInterval(), 0, this, Looper.getMainLooper());
                connected = true;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
    }

    public void disconnect() {
        locationManager.removeUpdates(this);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public LocationRequest getmLocationRequest() {
        return mLocationRequest;
    }

    public void addLocationListener(LocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * The latest fix, or the providers' last known one; null when there is none.
     */
    private Location getCurrentLocation() {
        if (lastLocation != null) return lastLocation;
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) return location;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    /**
     * Fails when there is no current location; otherwise geocodes it off the main thread.
     */
    public void fetchCurrentAddress(final AddressResultReceiver receiver) {
        final Location location = getCurrentLocation();
        if (location == null) {
            send(receiver, false, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AddressFetchModel model = new AddressFetchModel(getLocationModel(location), null);
                // Answered on the main looper, as a ResultReceiver with a Handler would be (Robolectric's sends at once).
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        send(receiver, true, model);
                    }
                });
            }
        }).start();
    }

    private LocationModelFull.LocationModel getLocationModel(Location location) {
        LocationModelFull.LocationModel model = new LocationModelFull.LocationModel();
        model.setLatitude(location.getLatitude());
        model.setLongitude(location.getLongitude());
        model.setFulladdress(String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()));
        try {
            List<Address> addresses = Geocoder.isPresent()
                    ? new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1)
                    : null;
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                List<String> lines = new ArrayList<>();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) lines.add(address.getAddressLine(i));
                if (!lines.isEmpty()) model.setFulladdress(TextUtils.join(", ", lines));
                model.setCountry(address.getCountryCode());
            }
        } catch (IOException | IllegalArgumentException ignored) {
        }
        return model;
    }

    public void callDistanceMatrix(Location origin, Location destination, final AddressResultReceiver receiver) {
        LatLng[] origins = {new LatLng(origin.getLatitude(), origin.getLongitude())};
        LatLng[] destinations = {new LatLng(destination.getLatitude(), destination.getLongitude())};
        new DistanceMatrixHandler(context).getDistanceAndTime(origins, destinations, new DistanceMatrixHandler.DistanceMatrixListener() {
            @Override
            public void onDistanceMatrixRequestStart() {
            }

            @Override
            public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> models) {
                boolean found = models != null && !models.isEmpty();
                send(receiver, found, found ? new AddressFetchModel(null, models.get(0)) : null);
            }
        });
    }

    private void send(AddressResultReceiver receiver, boolean success, AddressFetchModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(AddressResultReceiver.KEY_RESULT, model);
        receiver.send(success ? AddressResultReceiver.SUCCESS_RESULT : AddressResultReceiver.FAILURE_RESULT, bundle);
    }

    //----------------------------------- places (replacement server) -----------------------------------

    /**
     * Place predictions for the text; null on failure. Called back on the main looper.
     */
    public void getAutocompletePredictions(String input, PlacesListener listener) {
        getPlaces("autocomplete?input=" + encode(input), listener);
    }

    /**
     * The place with its coordinates and address; null on failure. Called back on the main looper.
     */
    public void getPlaceDetails(String placeId, PlacesListener listener) {
        getPlaces("details?place_id=" + encode(placeId), listener);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void getPlaces(String path, final PlacesListener listener) {
        new WebRequest(0, PLACES_URL + path).send(context, new WebServiceResponseListener() {
            @Override
            public void onWebRequestCall(WebRequest webRequest) {
            }

            @Override
            public void onWebRequestResponse(WebRequest webRequest) {
                JsonObject body = webRequest.isSuccess() ? webRequest.getResponsePojo(JsonObject.class) : null;
                listener.onPlacesResult(body == null ? null : body.get("data"));
            }
        });
    }

    public interface PlacesListener {
        void onPlacesResult(JsonElement data);
    }
}
