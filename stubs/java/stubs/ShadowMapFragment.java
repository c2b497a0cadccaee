/*
 * Stand-in for the map renderer of a phone's Play services app (a device that no machine here
 * has): MapFragment shows a plain light land-coloured area in the map's place, with nothing drawn
 * on it, and getMapAsync hands over, on the main thread, a GoogleMap drawn by MapRenderer.
 */
package stubs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MapFragment.class, isInAndroidSdk = false)
public class ShadowMapFragment {

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View land = new View(inflater.getContext());
        land.setBackgroundColor(0xFFE8EFD8);
        return land;
    }

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(MapRenderer.newMap());
            }
        });
    }
}
