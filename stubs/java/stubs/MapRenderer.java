/*
 * Stand-in for the map renderer of a phone's Play services app (a device that no machine here
 * has): it draws nothing, but keeps what the app sets on its GoogleMap (map type, traffic, the
 * my-location layer, the camera, markers and polylines) for a run to read back.
 */
package stubs;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class MapRenderer implements InvocationHandler {

    /** The renderer of the map handed over last. */
    public static MapRenderer last;

    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public boolean trafficEnabled;
    public boolean myLocationEnabled;
    public LatLng cameraTarget;
    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();

    /** A GoogleMap drawn by a new renderer. */
    public static GoogleMap newMap() {
        last = new MapRenderer();
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, last));
        return new GoogleMap(proxy(IGoogleMapDelegate.class, last));
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(MapRenderer.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "setMapType": mapType = (Integer) args[0]; return null;
            case "setTrafficEnabled": trafficEnabled = (Boolean) args[0]; return null;
            case "setMyLocationEnabled": myLocationEnabled = (Boolean) args[0]; return null;
            case "clear": markers.clear(); polylines.clear(); return null;
            case "addMarker": markers.add((MarkerOptions) args[0]); break;
            case "addPolyline": polylines.add((PolylineOptions) args[0]); break;
            case "newLatLngZoom": return ObjectWrapper.wrap(args[0]);
            case "moveCamera":
                cameraTarget = (LatLng) ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]);
                return null;
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "MapRenderer " + method.getDeclaringClass().getSimpleName();
        }
        // Whatever else is asked: the plain answer of its type; a delegate of its own for an object.
        Class<?> type = method.getReturnType();
        if (type.isInterface())
            return proxy(type, this);
        if (type == boolean.class)
            return false;
        if (type == int.class)
            return 0;
        if (type == float.class)
            return 0f;
        if (type == double.class)
            return 0d;
        return null;
    }
}
