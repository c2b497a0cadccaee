/*
 * Shows the stored destinations of one route, chosen by the "routeId" intent extra, and starts
 * either route optimization or map navigation from them. GetDestinationsTask reads the rows from
 * RouteDAO on a background thread and binds a fresh DestinationsAdapter. updateView reruns that
 * load after restarts, dialog dismissals, enabling or disabling the controls, and each onStart. In
 * parallel, a GoogleApiClient connection fills myLocation from the last known fix or from periodic
 * updates. Before each action, the loaded rows are cut down to the last visited point plus the
 * destinations still pending.
 */
package com.ralrorel.ralrorel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.ralrorel.database.RouteDAO;

import java.util.ArrayList;
import java.util.Locale;

public class DestinationsActivity extends AppCompatActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Request code for the Play services error dialog and for startResolutionForResult;
     * onActivityResult handles only codes 1 and 2, so a result for this code matches no case.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Interval in milliseconds for mLocationRequest, which is used only when onConnected finds no
     * last known location.
     */
    private long UPDATE_INTERVAL = 60000;  // 60 seconds
    private long FASTEST_INTERVAL = 5000; // 5 seconds

    int routeId;
    private GetDestinationsTask getDestinationsTask;
    ArrayList<Destination> destinationList;
    String activityTitle;
    ArrayList<String> destinations;
    ArrayList<Destination> notVisitedDestinations;
    RouteDAO routeDAO;
    ListView destinationsListView;
    DestinationsAdapter destinationsAdapter;
    CheckBox backToOrigin;
    /**
     * Stays null until onConnected or onLocationChanged sets it; startOptimization passes it to
     * RouteOptimizer as it stands, and setMyLocation reads it directly.
     */
    LatLng myLocation;
    ImageButton startNavigation;
    ImageButton optimizeRoute;
    final Context context = this;
    RouteOptimizer routeOptimizer;
    /**
     * Mirrors disableButtons/enableButtons; every load builds a new adapter, so onPostExecute
     * copies this flag into it.
     */
    boolean enabled;
    Button restart;

    ProgressBar progressBar;
    Menu menu;

    public static final String PREFS_NAME = "Preferences";
    static SharedPreferences sharedPrefs;
    String language;

    /**
     * Set by clearVisitedDestinationNames and passed to MapActivity.
     */
    boolean firstIsVisited;
    /**
     * Kept by startUpdateDialog so a request code 2 result can reopen the update dialog for the
     * same destination.
     */
    Destination updatableDestination;

    // called when activity starts
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enabled = true;

        // get preferred language
        sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Falls back to the device language when no "language" preference is stored.
        language = sharedPrefs.getString("language", Locale.getDefault().getLanguage());
        Locale locale  = new Locale(language);
        Locale.setDefault(locale);

        routeDAO = new RouteDAO(context);
        // Defaults to 0 when the intent has no "routeId" extra.
        routeId = this.getIntent().getIntExtra("routeId", 0);

        // Must run before the load below, because onPostExecute writes to the views that
        // setConfiguration finds.
        setConfiguration(locale);

        getDestinationsTask =  new GetDestinationsTask();
        getDestinationsTask.execute((Void)null);
    }

    // finish initializing activity
    public void setConfiguration(Locale locale){
        // set activity language
        Configuration config = new Configuration();
        // The locale is applied before setContentView, so the layout inflates with strings in the
        // chosen language.
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // connect the view template
        setContentView(R.layout.route_destinations_list);

        // find views by id and set title for activity
        activityTitle = this.getIntent().getStringExtra("title");
        this.setTitle(activityTitle);
        findViewsById();
        setListeners();

        // set up Google Location Service
        getMyLocation();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.destinations_menu, menu);

        this.menu = menu;
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.add_destination:
                // An empty string opens the new-destination dialog with no address filled in.
                startNewDialog("");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // connect buttons to view items
    public void findViewsById(){
        destinationsListView = (ListView) findViewById(R.id.route_destinations_list_view);
        startNavigation = (ImageButton) findViewById(R.id.start_navigation_button);
        optimizeRoute = (ImageButton) findViewById(R.id.route_optimization_button);
        backToOrigin = (CheckBox) findViewById(R.id.checkbox_back_to_origin);
        // The stored round-trip flag is applied before setListeners attaches the change listener,
        // so this initial setChecked does not write back to RouteDAO.
        backToOrigin.setChecked(routeDAO.getRoundtripData(routeId));

        restart = (Button) findViewById(R.id.start_again);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Hidden until disableButtons shows it during optimization.
        progressBar.setVisibility(View.GONE);
    }

    private void setListeners(){
        optimizeRoute.setOnClickListener(this);
        startNavigation.setOnClickListener(this);
        backToOrigin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, so the value survives the reload in onStart.
                routeDAO.updateRoundtripRouteData(routeId, isChecked);
            }
        });
        restart.setOnClickListener(this);
    }

    // handles button operations
    @Override
    public void onClick(View v) {
        if(v == optimizeRoute){
            // notVisitedDestinations always holds the start point at index 0, so a size of 1 means
            // no stop is left and a size of 2 means a single stop whose order is already fixed.
            // For example, [origin, A visited, B, C missed] becomes [A, B], size 2, and shows the
            // "optimized" toast without running the optimizer; this size-2 branch does not look at
            // the round-trip box.
            clearVisitedDestinations();
            // With round trip checked and only the start left, optimization still runs so the
            // route can return to the origin.
            if(notVisitedDestinations.size() == 1 && !backToOrigin.isChecked()){
                Toast.makeText(context, R.string.all_destinations_visited, Toast.LENGTH_SHORT).show();
            }
            else if(notVisitedDestinations.size() == 2){
                Toast.makeText(context, R.string.route_optimalized, Toast.LENGTH_SHORT).show();
            }
            else{
                startOptimization();
            }
        }
        if( v == startNavigation) {
            // destinations follows the same rule as above: index 0 is the start point and the rest
            // are pending stops, so a size of 1 with no round trip means nothing is left to
            // navigate.
            clearVisitedDestinationNames();
            if (destinations.size() == 1 && !backToOrigin.isChecked()) {
                Toast.makeText(context, R.string.all_destinations_visited, Toast.LENGTH_SHORT).show();
            } else {
                startNavigation();
            }
        }
        if(v == restart){
            // Resets the route's progress in the database, then reloads so the ticks and crosses
            // disappear.
            routeDAO.restartRoute(routeId);
            updateView();
        }
    }

    // starts turn-by-turn navigation with a given address list
    public void startNavigation(){
        // Checks only that a GPS or network provider is enabled; myLocation is not needed here.
        if(checkIfLocationAvailable()){
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("from", "destinationsActivity");
            intent.putStringArrayListExtra("destinationList", destinations);
            // The departure always comes from row 0, even when destinations[0] has been replaced
            // by the last visited stop; MapActivity receives both, together with firstIsVisited.
            intent.putExtra("departure", destinationList.get(0).getDetails());
            intent.putExtra("roundtrip", backToOrigin.isChecked());
            intent.putExtra("routeId", routeId);
            intent.putExtra("firstIsVisited", firstIsVisited);
            context.startActivity(intent);
        }
        else{
            Toast.makeText(context, context.getResources().getString(R.string.gps_error), Toast.LENGTH_SHORT).show();
        }
    }

    // starts route optimization for a given address list
    public void startOptimization(){
            if(checkIfLocationAvailable()) {
                // Locks the controls and shows the progress bar until enableButtons runs.
                disableButtons();
                routeOptimizer = new RouteOptimizer(context, routeId, notVisitedDestinations, myLocation, backToOrigin.isChecked(), "destinationsActivity");
                routeOptimizer.convertLocations();
            }
            else{
                Toast.makeText(context, context.getResources().getString(R.string.gps_error), Toast.LENGTH_SHORT).show();
            }
    }

    // updates address list
    public void updateView(){
        getDestinationsTask =  new GetDestinationsTask();
        getDestinationsTask.execute((Void)null);
    }

    // stores the user's current location as the route's origin point
    public void setMyLocation(){

        // Precondition: myLocation must already be set, or this dereference throws.
        routeDAO.updateOriginPointRouteData(routeId, myLocation.latitude, myLocation.longitude);
    }

    // builds the list of destinations still to optimize, starting from the last visited one
    public void clearVisitedDestinations(){
        // Precondition: destinationList must be loaded and non-empty. Index 0 starts as row 0
        // whatever its state. Each visited row then overwrites index 0, so it ends as the last
        // visited row in list order. Pending rows are appended and missed rows are dropped.
        // Example: [O, A visited, B visited, C, D missed, E] gives [B, C, E].
        notVisitedDestinations = new ArrayList<Destination>();
        notVisitedDestinations.add(0,destinationList.get(0));
        for(int i = 1; i < destinationList.size(); i++){
            if(destinationList.get(i).isVisited()){
                notVisitedDestinations.set(0,destinationList.get(i));
            }
            else if(!destinationList.get(i).isVisited() && !destinationList.get(i).isMissed()){
                notVisitedDestinations.add(destinationList.get(i));
            }
        }
    }

    // updates destination list used for map activity
    public void clearVisitedDestinationNames(){
        // Same selection as clearVisitedDestinations, applied to the address strings.
        destinations = new ArrayList<String>();
        destinations.add(0,destinationList.get(0).getDetails());
        // Ends true if row 0 or any later row is visited.
        firstIsVisited = destinationList.get(0).isVisited();
        for(int i = 1; i < destinationList.size(); i++){
            if(destinationList.get(i).isVisited()){
                destinations.set(0,destinationList.get(i).getDetails());
                firstIsVisited = true;
            }
            else if(!destinationList.get(i).isVisited() && !destinationList.get(i).isMissed()){
                destinations.add(destinationList.get(i).getDetails());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The load here runs every time the activity becomes visible; on first launch it follows
        // the load already started in onCreate.
        connectClient();
        updateView();
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    // stops a running route optimization when the activity is destroyed
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(routeOptimizer != null)
            routeOptimizer.stopMethods();
    }

    /**
     * updateView creates a new instance each time because an AsyncTask can be executed only once.
     * onPostExecute runs on the UI thread.
     */
    public class GetDestinationsTask extends AsyncTask<Void, Void, ArrayList<Destination>> {

        @Override
        protected ArrayList<Destination> doInBackground(Void... params) {
            return routeDAO.getDestinations(routeId);
        }

        @Override
        protected void onPostExecute(ArrayList<Destination> dl) {
            destinationList = dl;
            // A new adapter replaces the old one on every load, which drops the old adapter's
            // enabled state; hence the copy of the enabled flag below.
            destinationsAdapter = new DestinationsAdapter(context, dl);
            destinationsListView.setAdapter(destinationsAdapter);
            if(enabled){
                destinationsAdapter.setEnabled(true);
            }
            else{
                destinationsAdapter.setEnabled(false);
            }
            // Assumes the route has at least one row. The restart button is shown only once row 0
            // is marked visited.
            if(destinationList.get(0).isVisited()){
                restart.setVisibility(View.VISIBLE);
            }
            else{
                restart.setVisibility(View.GONE);
            }

        }
    }

    public void getMyLocation(){
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if(mGoogleApiClient != null)
            connectClient();

        // The request is built after connect() is called but is still in place before onConnected
        // runs, because the connection completes asynchronously and its callback is delivered
        // later on the main thread.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the previous position.
        myLocation = new LatLng(location.getLatitude(),location.getLongitude());

    }

    protected void connectClient() {
        // When Play services is unavailable, the check shows its error dialog and no connection is
        // attempted.
        if (isGooglePlayServicesAvailable() && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (ConnectionResult.SUCCESS  == resultCode) {
            return true;

        } else {
            // Get the error dialog from Google Play services
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode,
                    CONNECTION_FAILURE_RESOLUTION_REQUEST);

            // When Play services offers no dialog for the error code, the method just returns
            // false.
            if (errorDialog != null) {
                // Create a new DialogFragment for the error dialog
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                errorFragment.show(getSupportFragmentManager(), "Location Updates");
            }

            return false;
        }
    }

    /**
     * Wraps the Play services error dialog so the support fragment manager can show it;
     * onCreateDialog returns whatever setDialog stored.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;
        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        int hasFineLocationPermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocationPermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Either permission is enough. With neither, nothing is requested and myLocation keeps its
        // previous value.
        if(hasFineLocationPermission == PackageManager.PERMISSION_GRANTED || hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED) {

            Location location = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            // With no cached fix, periodic updates are requested and delivered to
            // onLocationChanged.
            if (location == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient,
                        mLocationRequest,
                        this);
            } else {
                myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Suspension causes other than these two are ignored.
        if (cause == CAUSE_SERVICE_DISCONNECTED) {
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
        } else if (cause == CAUSE_NETWORK_LOST) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    // Called when connection fails
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only errors that have a resolution start the resolving activity; all others show a
        // toast.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        (Activity)context,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.location_service_error, Toast.LENGTH_LONG).show();
        }
    }

    public boolean checkIfLocationAvailable(){
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            // Each provider check is wrapped on its own, so an exception counts as that provider
            // being disabled without affecting the other check.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}
        return (gps_enabled || network_enabled);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        // Code 1 reopens the new-destination dialog prefilled with the returned "destination"
        // extra. Code 2 reopens the update dialog for updatableDestination. Canceled results are
        // ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK){
                    startNewDialog(data.getStringExtra("destination"));
                }
                break;

            case 2:
                if (resultCode == RESULT_OK){
                    startUpdateDialog(updatableDestination, data.getStringExtra("destination"));
                }
                break;
        }
    }

    private void startNewDialog(String addressDetails){
        // The address number passed in comes from routeDAO.getAddNr with the route's address count
        // minus one.
        NewDestinationDialog newDestinationDialog = new NewDestinationDialog(context, routeId, routeDAO.getRouteTitle(routeId), routeDAO.getAddNr(routeId, routeDAO.getAddressNr(routeId) - 1), addressDetails);
        // Dismissal reloads the list whether the dialog saved or was cancelled.
        newDestinationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateView();
            }
        });
        newDestinationDialog.show();

    }

    public void startUpdateDialog(Destination destination, String addressDetails){
        updatableDestination = destination;
        UpdateDestinationDialog updateDestinationDialog = new UpdateDestinationDialog(context, updatableDestination, addressDetails);
        updateDestinationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateView();
            }
        });
        updateDestinationDialog.show();

    }

    /**
     * Precondition: menu and destinationsAdapter must already exist, or the calls below throw.
     * enabled is cleared before the reload at the end, so the new adapter also comes up disabled.
     */
    public void disableButtons(){

        enabled = false;
        progressBar.setVisibility(View.VISIBLE);
        destinationsAdapter.setEnabled(false);
        startNavigation.setClickable(false);
        optimizeRoute.setClickable(false);
        backToOrigin.setClickable(false);
        restart.setClickable(false);
        MenuItem item = menu.findItem(R.id.add_destination);
        item.setEnabled(false);
        // Rebinding the rows lets the adapter's disabled branch mark each row unclickable.
        updateView();
    }

    public void enableButtons(){
        // The flag is set before the reload so the rebuilt rows get their listeners back.
        enabled = true;
        destinationsAdapter.setEnabled(true);
        startNavigation.setClickable(true);
        optimizeRoute.setClickable(true);
        backToOrigin.setClickable(true);
        restart.setClickable(true);
        MenuItem item = menu.findItem(R.id.add_destination);
        item.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        updateView();
    }
}
