/*
 * Stand-in for the fused location provider of a phone's Play services app (a device that no
 * machine here has): LocationServices.FusedLocationApi answers from Android's LocationManager,
 * whose position a run sets with Robolectric's simulateLocation.
 */
package stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
public class ShadowFusedLocationApi {

    private static final Map<GoogleApiClient, List<android.location.LocationListener>> updates = new HashMap<>();

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        return locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * This stub ignores the LocationRequest and asks for every GPS fix with no time or distance
     * limit. It returns null, whereas the real FusedLocationApi returns a PendingResult.
     */
    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, forward, Looper.getMainLooper());
        if (!updates.containsKey(client))
            updates.put(client, new ArrayList<android.location.LocationListener>());
        updates.get(client).add(forward);
        return null;
    }

    static void stopUpdates(GoogleApiClient client) {
        List<android.location.LocationListener> listeners = updates.remove(client);
        if (listeners != null) {
            for (android.location.LocationListener listener : listeners)
                locationManager().removeUpdates(listener);
        }
    }
}
