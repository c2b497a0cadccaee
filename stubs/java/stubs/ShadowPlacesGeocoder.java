/*
 * Stand-in for the phone's geocoder (a device service that no machine here has): under
 * Robolectric, Geocoder.getFromLocationName(String, int) looks the name up in the place list of
 * Places, whatever its case. An unknown name gives no result.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        Places.Place place = Places.find(locationName);
        if (place != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setFeatureName(place.name);
            address.setLatitude(place.latitude);
            address.setLongitude(place.longitude);
            addresses.add(address);
        }
        return addresses;
    }
}
