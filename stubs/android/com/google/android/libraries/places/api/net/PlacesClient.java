/*
 * Plain stand-in for the Places SDK's PlacesClient (Google Places can't be reached from this
 * project; no key is needed). Lookups are done with the framework Geocoder on a background thread
 * and the results come back as play-services Tasks whose listeners run on the main thread.
 * Simplified signatures: findAutocompletePredictions(query) and fetchPlace(placeId). A place id is
 * "geo:<latitude>,<longitude>"; fetchPlace answers from the addresses it already found, else it
 * looks the coordinates up again. All clients share one Geocoder (getGeocoder), so a Robolectric
 * test can give it addresses through ShadowGeocoder.
 */
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PlacesClient {

    private static final int MAX_RESULTS = 5;
    private static final long TIMEOUT_SECONDS = 30;
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();
    private static Geocoder sGeocoder;

    private final Geocoder mGeocoder;
    private final Map<String, Address> mFound = new ConcurrentHashMap<>();

    public PlacesClient(Context context) {
        this.mGeocoder = getGeocoder(context);
    }

    /** The framework Geocoder every client does its lookups with. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (sGeocoder == null) {
            sGeocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        }
        return sGeocoder;
    }

    public Task<List<AutocompletePrediction>> findAutocompletePredictions(final String query) {
        return Tasks.call(sExecutor, () -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            List<Address> addresses = byName(query);
            if (addresses != null) {
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    String placeId = "geo:" + address.getLatitude() + "," + address.getLongitude();
                    mFound.put(placeId, address);
                    predictions.add(new AutocompletePrediction(placeId, addressLine(address), query));
                }
            }
            return predictions;
        });
    }

    public Task<Place> fetchPlace(final String placeId) {
        return Tasks.call(sExecutor, () -> {
            Address address = mFound.get(placeId);
            if (address == null) {
                address = lookUp(placeId);
            }
            return new Place(addressLine(address),
                    new LatLng(address.getLatitude(), address.getLongitude()),
                    new AddressComponents(components(address)));
        });
    }

    /** Addresses matching the text; API 33+ has only the listener form of this lookup. */
    private List<Address> byName(String query) throws IOException, InterruptedException {
        if (Build.VERSION.SDK_INT < 33) {
            return mGeocoder.getFromLocationName(query, MAX_RESULTS);
        }
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<List<Address>> found = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();
        mGeocoder.getFromLocationName(query, MAX_RESULTS, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.set(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                error.set(errorMessage == null ? "geocoder error" : errorMessage);
                done.countDown();
            }
        });
        if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            throw new IOException("geocoder timed out");
        }
        if (error.get() != null) {
            throw new IOException(error.get());
        }
        return found.get();
    }

    private Address lookUp(String placeId) throws IOException {
        String[] latLng = placeId.startsWith("geo:") ? placeId.substring(4).split(",") : new String[0];
        if (latLng.length != 2) {
            throw new IllegalArgumentException("Unknown place id: " + placeId);
        }
        double latitude = Double.parseDouble(latLng[0]);
        double longitude = Double.parseDouble(latLng[1]);
        List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
        Address address = addresses == null || addresses.isEmpty() ? new Address(Locale.getDefault()) : addresses.get(0);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private static String addressLine(Address address) {
        if (address.getMaxAddressLineIndex() >= 0) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (line.length() > 0) {
                    line.append(", ");
                }
                line.append(address.getAddressLine(i));
            }
            return line.toString();
        }
        StringBuilder line = new StringBuilder();
        for (String part : new String[]{address.getFeatureName(), address.getLocality(), address.getAdminArea(), address.getCountryName()}) {
            if (part != null && !part.isEmpty() && line.indexOf(part) < 0) {
                if (line.length() > 0) {
                    line.append(", ");
                }
                line.append(part);
            }
        }
        return line.length() > 0 ? line.toString() : address.getLatitude() + ", " + address.getLongitude();
    }

    private static List<AddressComponent> components(Address address) {
        List<AddressComponent> components = new ArrayList<>();
        add(components, address.getLocality(), "locality", "political");
        add(components, address.getAdminArea(), "administrative_area_level_1", "political");
        add(components, address.getPostalCode(), "postal_code");
        add(components, address.getCountryName(), "country", "political");
        return components;
    }

    private static void add(List<AddressComponent> components, String name, String... types) {
        if (name != null && !name.isEmpty()) {
            components.add(new AddressComponent(name, Arrays.asList(types)));
        }
    }
}
