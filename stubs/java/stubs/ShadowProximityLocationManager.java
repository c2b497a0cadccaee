/*
 * Stand-in for the proximity alerts of a phone's location service, which Robolectric's
 * LocationManager lacks: a position set with simulateLocation that enters an alert's circle
 * fires its PendingIntent with "entering" true, as LocationManager does.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Records proximity alerts and, for each position given to simulateLocation, sends an alert's
 * intent whenever being inside its circle changes; expiration is ignored in this stub, unlike
 * LocationManager, which drops an alert after it expires.
 */
@Implements(LocationManager.class)
public class ShadowProximityLocationManager extends ShadowLocationManager {

    private static class Alert {
        Location center;
        float radius;
        PendingIntent intent;
        boolean inside;
    }

    private final List<Alert> alerts = new ArrayList<>();

    @Implementation
    protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        Alert alert = new Alert();
        alert.center = new Location("alert");
        alert.center.setLatitude(latitude);
        alert.center.setLongitude(longitude);
        alert.radius = radius;
        alert.intent = intent;
        alerts.add(alert);
    }

    @Implementation
    protected void removeProximityAlert(PendingIntent intent) {
        for (Alert alert : new ArrayList<>(alerts)) {
            if (alert.intent.equals(intent))
                alerts.remove(alert);
        }
    }

    @Override
    public void simulateLocation(String provider, Location... locations) {
        super.simulateLocation(provider, locations);
        for (Location location : locations) {
            for (Alert alert : new ArrayList<>(alerts)) {
                boolean inside = location.distanceTo(alert.center) <= alert.radius;
                if (inside != alert.inside) {
                    alert.inside = inside;
                    try {
                        alert.intent.send(RuntimeEnvironment.getApplication(), 0,
                                new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, inside));
                    } catch (PendingIntent.CanceledException e) {
                        alerts.remove(alert);
                    }
                }
            }
        }
    }
}
