/*
 * Shows the phone's position on a Google map and, unless opened from the main menu, navigates a
 * stored route one stop at a time. onCreate reads the route from the intent extras, marks the
 * first row visited and registers a broadcast receiver. Once the map is ready,
 * startNextDestination picks the next unvisited stop from RouteDAO, posts an ongoing notification
 * and starts a RouteTask. The task geocodes the stops, downloads the way between them from the
 * Directions service, draws it and sets a proximity alert at the next stop. The receiver then
 * handles "ARRIVED", "CONTINUE NAVIGATION" and "FINISHED", while the phone's own position arrives
 * separately through a GoogleApiClient that is connected in onStart and disconnected in onStop.
 */
package com.ralrorel.ralrorel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ralrorel.database.RouteDAO;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The map: the phone's position in the map view stored by MapViewDialog. Opened from a route
 * screen it navigates the route stop by stop: the way on is drawn, a proximity alert waits at the
 * next stop for ProximityIntentReceiver, and an ongoing notification leads to
 * NavigationNotificationActivity.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Kept as a field so the anonymous listeners and the inner RouteTask can pass the activity
     * itself where a Context is needed.
     */
    final Context context = this;

    public static final String PREFS_NAME = "Preferences";
    /**
     * Static, so every instance shares it; it is set in onCreate before setMapView or anything
     * else reads it.
     */
    static SharedPreferences sharedPrefs;
    String language;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Desired update interval of 60000 ms, one minute; the fastest accepted interval below is 5000
     * ms, five seconds. Both go into the request built in getMyLocation.
     */
    private long UPDATE_INTERVAL = 60000;
    private long FASTEST_INTERVAL = 5000;
    /**
     * Request code handed to the Play services error dialog in connectClient.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * The stop counts as reached within this many metres.
     */
    private static final float PROXIMITY_RADIUS = 100;

    /**
     * Stays null until onMapReady, which is why showMyLocation checks it.
     */
    GoogleMap map;
    LatLng myLocation;
    RouteDAO routeDAO;
    LocationManager locationManager;
    /**
     * The pending broadcast of the current proximity alert, kept so the alert can be removed
     * before a new one is set and once an arrival is received.
     */
    PendingIntent proximityIntent;
    private BroadcastReceiver navigationReceiver;

    boolean navigating;
    int routeId;
    ArrayList<String> destinationList;
    String departure;
    boolean roundtrip;

    /**
     * Details of the next stop, its address number in RouteDAO and whether another stop follows
     * it; startNextDestination sets all three and copies them into the notification and proximity
     * intents.
     */
    String nextDestination;
    int nextAddNr;
    boolean hasNextDestination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The stored language wins; without one the device's language is used.
        language = sharedPrefs.getString("language", Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        routeDAO = new RouteDAO(context);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Opened from the main menu the map only shows the position; from a route screen it
        // navigates.
        navigating = !"main".equals(getIntent().getStringExtra("from"));
        if (navigating) {
            // Without the extra the route id falls back to 0.
            routeId = getIntent().getIntExtra("routeId", 0);
            destinationList = getIntent().getStringArrayListExtra("destinationList");
            departure = getIntent().getStringExtra("departure");
            roundtrip = getIntent().getBooleanExtra("roundtrip", false);
            // Starting the navigation visits the route's first row.
            if (!getIntent().getBooleanExtra("firstIsVisited", false))
                routeDAO.setDestinationVisited(routeId, routeDAO.getFirstAddressNr(routeId), true);
            // Registered here and unregistered in onDestroy, so the receiver lives exactly as long
            // as the activity.
            registerNavigationReceiver();
        }

        setConfiguration(locale);
    }

    public void setConfiguration(Locale locale) {
        Configuration config = new Configuration();
        config.locale = locale;
        // The configuration must be updated before setContentView, so that the layout and the
        // title are inflated with the chosen language's strings.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.map_activity);
        setTitle(R.string.map);
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(this);

        // Only builds the client and the request; the connection itself is made in onStart, which
        // runs after onCreate.
        getMyLocation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map_view) {
            // The dialog stores its choices in the preferences, and setMapView applies them when
            // the dialog is dismissed, whichever button closed it.
            MapViewDialog mapViewDialog = new MapViewDialog(context);
            mapViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setMapView();
                }
            });
            mapViewDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Turns on the map's own location layer; the camera is moved separately by showMyLocation.
        map.setMyLocationEnabled(true);
        setMapView();
        // Covers a position that arrived before the map was ready; positions arriving later are
        // shown by onLocationChanged.
        showMyLocation();
        // Navigation starts only here because RouteTask's onPostExecute draws on the map, which
        // must exist by then.
        if (navigating)
            startNextDestination(destinationList);
    }

    /**
     * Applies the map type and traffic layer that MapViewDialog stored.
     */
    public void setMapView() {
        // Any value other than "satellite" or "relief" gives the normal map; for example "relief"
        // gives the terrain map.
        String mapView = sharedPrefs.getString("mapView", "normal");
        if (mapView.equals("satellite"))
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else if (mapView.equals("relief"))
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        else
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(sharedPrefs.getBoolean("traffic", false));
    }

    private void showMyLocation() {
        // Zoom level 15, and only once both the map and a position are known.
        if (map != null && myLocation != null)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
    }

    /**
     * Leads on from stops[0], the current start, to the first stop not yet visited; when none is
     * left on a round trip, back to the departure.
     */
    public void startNextDestination(ArrayList<String> stops) {
        // A copy, so that appending the departure for a round trip leaves the caller's list, such
        // as destinationList, unchanged.
        ArrayList<String> points = new ArrayList<>(stops);
        // 0 means that every row of the route is already visited.
        nextAddNr = routeDAO.getFirstNotVisitedAddressNr(routeId);
        // Example: stops ["", "A", "B"] has size 3, so hasNextDestination is true; ["A", "B"] on a
        // one-way route gives false.
        if (nextAddNr != 0) {
            nextDestination = routeDAO.getDestinationDetailsByAddNr(routeId, nextAddNr);
            // Another stop follows when more than this one is left, or when the way back does.
            hasNextDestination = stops.size() > 2 || roundtrip;
        } else if (roundtrip) {
            // On a round trip with every stop visited, the way leads back: the number is the first
            // row's and the destination is the departure text.
            nextAddNr = routeDAO.getFirstAddressNr(routeId);
            nextDestination = departure;
            hasNextDestination = false;
        } else {
            // Nothing left and no way back: the screen closes, and onDestroy unregisters the
            // receiver.
            finish();
            return;
        }
        // The departure is appended so that the drawn way of a round trip ends where it began.
        if (roundtrip)
            points.add(departure);

        Intent notificationIntent = new Intent(context, NavigationNotificationActivity.class);
        notificationIntent.putExtra("actualRouteId", routeId);
        notificationIntent.putExtra("addNr", nextAddNr);
        notificationIntent.putExtra("hasNextDestination", hasNextDestination);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras with the new stop's on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setOngoing(true);
        builder.setContentTitle(getResources().getString(R.string.navigation_is_in_progress));
        // A stop with empty details is shown under the my_location_title text instead of a blank
        // line.
        builder.setContentText(nextDestination.equals("") ? getResources().getString(R.string.my_location_title) : nextDestination);
        builder.setSmallIcon(R.drawable.navigation);
        // Notification id 1 is used on every call, so each new stop replaces the previous
        // notification rather than adding another.
        builder.setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, builder.build());

        // Geocoding and downloading run on the task's background thread; drawing follows on the
        // main thread in onPostExecute.
        new RouteTask().execute(points);
    }

    private void registerNavigationReceiver() {
        navigationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getAction().equals("CONTINUE NAVIGATION")) {
                    // As the route screens give them: the last visited stop first, missed ones left out.
                    ArrayList<Destination> destinations = routeDAO.getDestinations(routeId);
                    ArrayList<String> stops = new ArrayList<>();
                    // Example: rows A visited, B visited, C open, D missed, E open give [B, C, E];
                    // the first row is taken even when it is missed.
                    stops.add(destinations.get(0).getDetails());
                    for (Destination destination : destinations.subList(1, destinations.size())) {
                        if (destination.isVisited())
                            stops.set(0, destination.getDetails());
                        else if (!destination.isMissed())
                            stops.add(destination.getDetails());
                    }
                    startNextDestination(stops);
                } else {
                    // ARRIVED and FINISHED: the alert has fired.
                    if (proximityIntent != null)
                        locationManager.removeProximityAlert(proximityIntent);
                    // "ARRIVED" only removes the alert; "FINISHED" also closes the screen.
                    if (intent.getAction().equals("FINISHED"))
                        finish();
                }
            }
        };
        // A broadcast carrying any of these three actions reaches the receiver; any other action
        // is never delivered, so the else branch sees only "ARRIVED" and "FINISHED".
        IntentFilter filter = new IntentFilter("ARRIVED");
        filter.addAction("CONTINUE NAVIGATION");
        filter.addAction("FINISHED");
        registerReceiver(navigationReceiver, filter);
    }

    /**
     * Finds the points of the stops, an empty one being the route's origin point, and the way
     * between them through the Directions web service; then draws it and sets the proximity alert
     * at the next stop.
     */
    private class RouteTask extends AsyncTask<ArrayList<String>, Void, List<LatLng>> {

        /**
         * Both are filled in doInBackground and read in onPostExecute; names.get(i) is the title
         * of the marker at stopPoints.get(i), so the two lists must keep the same indexes.
         */
        ArrayList<String> names;
        List<LatLng> stopPoints = new ArrayList<>();

        @Override
        protected List<LatLng> doInBackground(ArrayList<String>... stops) {
            names = stops[0];
            Geocoder geocoder = new Geocoder(context);
            // Used here only to build Directions URLs and download them, after setParameters has
            // been called.
            RouteOptimizer directions = new RouteOptimizer(context, routeId, null, null, roundtrip, "mapActivity");
            directions.setParameters();
            List<LatLng> way = new ArrayList<>();
            try {
                for (String name : names) {
                    if (name.equals("")) {
                        stopPoints.add(routeDAO.getRouteOriginPoint(routeId));
                    } else {
                        List<android.location.Address> found = geocoder.getFromLocationName(name, 1);
                        // At most one result is asked for; a name that is not found stores null,
                        // so the indexes still match names.
                        stopPoints.add(found.isEmpty() ? null : new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude()));
                    }
                }
                // Each pair of neighbouring points gives one leg; a leg with an unknown end is
                // skipped, and since all points form one polyline, the gap is drawn as a straight
                // segment.
                for (int i = 1; i < stopPoints.size(); i++) {
                    if (stopPoints.get(i - 1) == null || stopPoints.get(i) == null)
                        continue;
                    String data = directions.downloadUrl(directions.getDirectionsUrl(stopPoints.get(i - 1), stopPoints.get(i)));
                    for (List<HashMap<String, String>> route : new DirectionsJSONParser().parse(new JSONObject(data))) {
                        // The first entry holds the distance, the points follow.
                        for (HashMap<String, String> point : route.subList(1, route.size()))
                            way.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a geocoder, network or JSON error, ends the search; the way
                // gathered so far is still returned and drawn.
                e.printStackTrace();
            }
            return way;
        }

        @Override
        protected void onPostExecute(List<LatLng> way) {
            // The activity may have finished while the task ran, so nothing is drawn then.
            if (isFinishing())
                return;
            // Removes the markers and the way of the previous stop before the new ones are drawn.
            map.clear();
            // Starts at 1, so the start point gets no marker.
            for (int i = 1; i < stopPoints.size(); i++) {
                if (stopPoints.get(i) != null)
                    map.addMarker(new MarkerOptions().position(stopPoints.get(i)).title(names.get(i)));
            }
            map.addPolyline(new PolylineOptions().addAll(way));

            // Only one alert exists at a time; the old one goes before the new one is set.
            if (proximityIntent != null)
                locationManager.removeProximityAlert(proximityIntent);
            // The alert goes to points[1], the stop right after the start; when that stop was not
            // found, no alert is set.
            if (stopPoints.size() > 1 && stopPoints.get(1) != null) {
                Intent intent = new Intent(context, ProximityIntentReceiver.class);
                intent.putExtra("destination", nextDestination);
                intent.putExtra("actualRouteId", routeId);
                intent.putExtra("addNr", nextAddNr);
                intent.putExtra("hasNextDestination", hasNextDestination);
                proximityIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Radius of 100 metres; an expiration of -1 means that the alert never expires.
                locationManager.addProximityAlert(stopPoints.get(1).latitude, stopPoints.get(1).longitude, PROXIMITY_RADIUS, -1, proximityIntent);
            } else {
                Toast.makeText(context, getResources().getString(R.string.no_location_found_error) + " " + nextDestination, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop keeps the location client connected
        // only while the screen is visible.
        connectClient();
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (navigationReceiver != null)
            unregisterReceiver(navigationReceiver);
        super.onDestroy();
    }

    public void getMyLocation() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }

    protected void connectClient() {
        // Without working Play services the client is not connected, and an error dialog is shown
        // instead.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS)
            mGoogleApiClient.connect();
        else
            GoogleApiAvailability.getInstance().showErrorDialogFragment(this, resultCode, CONNECTION_FAILURE_RESOLUTION_REQUEST);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A known last location is used at once, and then no updates are requested; updates are
        // asked for only when none is known.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (lastLocation == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new position moves the camera to it, if the map is ready.
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        showMyLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(context, R.string.location_service_error, Toast.LENGTH_LONG).show();
    }
}
