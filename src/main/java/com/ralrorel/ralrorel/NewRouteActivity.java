/*
 * Builds a new route: it stores a route record for the id passed in the intent and keeps the
 * route's rows in a database through RouteDAO. It shows those rows in a list that a background
 * task reloads after each change. Edits from the menu, the checkboxes and the destination picker
 * are written to the database first and then shown by calling updateView, so the database, not the
 * in-memory lists, holds the current state. Before optimizing or navigating, blank rows are
 * removed and the pending stops are rebuilt, with the last visited stop becoming the new start. A
 * Play services location client supplies the current position, which can become the route's origin
 * and is passed to the optimizer.
 */
package com.ralrorel.ralrorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class NewRouteActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    final Context context = this;
    /**
     * All rows of the route as last loaded, with index 0 as the origin; replaced by every finished
     * GetRouteTask and by clearEmptyRows.
     */
    ArrayList<Destination> destinationList;
    /**
     * Start plus pending stops built by clearVisitedDestinations and handed to RouteOptimizer.
     */
    ArrayList<Destination> notVisitedDestinations;
    /**
     * The same selection as text, built by clearVisitedDestinationNames and sent to the map
     * screen.
     */
    ArrayList<String> destinations;
    Menu menu;
    ListView destinationListView;
    ImageButton startNavigation;
    ImageButton optimizeRoute;
    CheckBox backToOrigin;
    CheckBox saveRoute;

    ProgressBar progressBar;

    RouteDAO routeDAO;

    /**
     * Defaults to 0 when the intent carries no "routeId".
     */
    int routeId;
    /**
     * Holds the placeholder title while "save" is checked and "" otherwise; onClick compares it
     * with the stored title to decide whether the save dialog is still needed.
     */
    String routeTitle;

    NewRouteListAdapter newRouteListAdapter;
    RouteOptimizer routeOptimizer;
    private GetRouteTask getRouteTask;

    /**
     * Set by onClick and consumed by the next finished reload, so optimization only starts once
     * destinationList has been reloaded.
     */
    boolean optimizationReadyForStart;
    /**
     * True when the navigation start is a visited row; sent to MapActivity.
     */
    boolean firstIsVisited;
    /**
     * Lock state of the list; each reload applies it to the new adapter, so a list rebuilt during
     * optimization stays locked.
     */
    boolean enabled;

    public static final String PREFS_NAME = "Preferences";
    static SharedPreferences sharedPrefs;
    String language;

    /**
     * Latest fix, null until the fused provider reports one.
     */
    LatLng myLocation;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * In milliseconds: updates are requested about every 60 s but accepted as often as every 5 s.
     */
    private long UPDATE_INTERVAL = 60000;
    private long FASTEST_INTERVAL = 5000;
    /**
     * Request code used for both the Play services error dialog and the connection resolution
     * screen.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enabled = true;

        sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The saved language wins; without one, the device language is used.
        language = sharedPrefs.getString("language", Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // setConfiguration also inflates the layout, registers listeners and starts the location
        // client, so the views exist after this call.
        setConfiguration(locale);

        routeId = getIntent().getIntExtra("routeId", 0);
        routeTitle = getResources().getString(R.string.unsaved_route);
        optimizationReadyForStart = false;

        routeDAO = new RouteDAO(context);

        // 1000000 marks an origin without known coordinates
        Route newRoute = new Route();
        newRoute.setId(routeId);
        newRoute.setTitle(getResources().getString(R.string.unsaved_route));
        newRoute.setOriginLatitude(1000000);
        newRoute.setOriginLongitude(1000000);
        newRoute.setRoundtrip(false);

        // The route record is stored before any row exists; the first reload finds fewer than two
        // rows and adds the blank origin and stop.
        routeDAO.addNewRoute(newRoute);

    }

    /**
     * Applies the locale to the base context's resources before inflating, so the layout and title
     * are built in the chosen language.
     */
    public void setConfiguration(Locale locale) {
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.new_route);
        setTitle(R.string.new_route);
        findViewsById();
        setListeners();
        getMyLocation();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_route_menu, menu);
        // Kept for disableButtons and enableButtons, which look up items in it and need this
        // method to have run.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.delete_row:
                // Keeps at least the origin and one stop and never removes a visited last stop;
                // e.g. three rows with an unvisited last one drop to two, two rows stay two.
                if(destinationList.size() > 2 && !destinationList.get(destinationList.size()-1).isVisited()){
                    routeDAO.deleteLastAddress(routeId);
                    updateView();
                }
                handled = true;
                break;
            case R.id.add_row:
                // The new blank row is numbered after the last stored one and appears once the
                // reload finishes.
                Destination emptyDestination = setEmptyDestination();
                routeDAO.addNewDestination(emptyDestination);
                updateView();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void findViewsById(){
        destinationListView = (ListView) findViewById(R.id.new_route_destination_list);
        startNavigation = (ImageButton) findViewById(R.id.start_navigation_button);
        optimizeRoute = (ImageButton) findViewById(R.id.new_route_optimization_button);
        backToOrigin = (CheckBox) findViewById(R.id.checkbox_back_to_origin);
        saveRoute = (CheckBox) findViewById(R.id.checkbox_save_new_route);
        // Checked before setListeners attaches its listener, so this initial state writes nothing
        // to the database.
        saveRoute.setChecked(true);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    private void setListeners(){
        optimizeRoute.setOnClickListener(this);
        startNavigation.setOnClickListener(this);

        backToOrigin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the roundtrip flag at once.
                routeDAO.updateRoundtripRouteData(routeId, isChecked);
            }
        });

        saveRoute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches write the title at once; onBackPressed deletes a route whose title
                // is either the placeholder or empty.
                if(isChecked){
                    routeTitle = getResources().getString(R.string.unsaved_route);
                    routeDAO.updateRouteName(routeId, routeTitle);
                }else{
                    routeTitle = "";
                    routeDAO.updateRouteName(routeId, routeTitle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == optimizeRoute) {
            clearEmptyRows();
            clearVisitedDestinations();

            // Blank details on the first stop mean no stop has been entered.
            if(routeDAO.getDestinationDetails(routeId, 1).equals("")){
                Toast.makeText(context, R.string.no_destinations_error, Toast.LENGTH_SHORT).show();
            }else {
                if (notVisitedDestinations.size() == 1 && !backToOrigin.isChecked()) {
                    Toast.makeText(context, R.string.all_destinations_visited, Toast.LENGTH_SHORT).show();
                }
                // With two entries (start plus one stop) the order is fixed, so nothing is
                // optimized, nor with all stops visited. Any other count sets the flag, and the
                // reload started by updateView runs the optimizer once it finishes.
                else if (notVisitedDestinations.size() == 2) {
                    Toast.makeText(context, R.string.route_optimalized, Toast.LENGTH_SHORT).show();
                } else {
                    optimizationReadyForStart = true;
                }
            }
            // Runs in every case; when the flag was set, this reload's completion is what starts
            // the optimizer.
            updateView();
        }

        if(v == startNavigation) {
            clearEmptyRows();
            clearVisitedDestinationNames();

            if(routeDAO.getDestinationDetails(routeId, 1).equals("")){
                Toast.makeText(context, R.string.no_destinations_error, Toast.LENGTH_SHORT).show();
            }else if(destinations.size() == 1 && !backToOrigin.isChecked()){
                Toast.makeText(context, R.string.all_destinations_visited, Toast.LENGTH_SHORT).show();
            }else{
                // A stored title still equal to the placeholder means the route should be saved
                // but has no name yet, so the dialog is shown instead of navigating.
                if(saveRoute.isChecked() && routeDAO.getRouteTitle(routeId).equals(routeTitle)) {
                    SaveRouteDialog saveRouteDialog = new SaveRouteDialog(context, "NewRouteActivity", routeId);
                    saveRouteDialog.show();
                }else{
                    startNavigation();
                }
            }
        }
    }
    
    /**
     * Each call starts a new task; its results are applied in onPostExecute on the main thread, so
     * the lists change only after that, not when this returns.
     */
    public void updateView(){
        getRouteTask = new GetRouteTask();
        getRouteTask.execute((Void) null);
    }

    public void startNavigation(){
        // Only checks that a location provider is switched on, not that a fix exists.
        if(checkIfLocationAvailable()) {
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("from", "newRouteActivity");
            // The list holds the start and pending stops by name; "departure" is the origin row's
            // text even when a visited row has become the start.
            intent.putStringArrayListExtra("destinationList", destinations);
            intent.putExtra("departure", destinationList.get(0).getDetails());
            intent.putExtra("roundtrip", backToOrigin.isChecked());
            intent.putExtra("routeId", routeId);
            intent.putExtra("firstIsVisited", firstIsVisited);

            context.startActivity(intent);
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.gps_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Locks the UI, then gives RouteOptimizer the pending stops, the current fix (null until one
     * arrives) and the roundtrip flag; convertLocations starts its work.
     */
    public void startOptimization() {
        if(checkIfLocationAvailable()) {
            disableButtons();
            routeOptimizer = new RouteOptimizer(context, routeId, notVisitedDestinations, myLocation, backToOrigin.isChecked(), "newRouteActivity");
            routeOptimizer.convertLocations();
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.gps_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void setDestination(int position, String details){
        // position is the list index; getAddNr turns it into the row number that updateDestination
        // changes.
        routeDAO.updateDestination(routeId, routeDAO.getAddNr(routeId, position), details);
        // An empty origin means "start here", so the current fix is stored. A typed origin, or an
        // empty one before any fix, gets the unknown-coordinate marker instead.
        if(position == 0){
            if(details.equals("") && myLocation != null){
                routeDAO.updateOriginPointRouteData(routeId, myLocation.latitude, myLocation.longitude);
            }else{
                routeDAO.updateOriginPointRouteData(routeId, 1000000, 1000000);
            }
        }
        updateView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK carries the edited row's text and its list position, which
        // defaults to 0, the origin.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String details = data.getStringExtra("destination");
            int position = data.getIntExtra("position", 0);

            setDestination(position, details);
            updateView();
        }
    }

    /**
     * Builds a blank, unvisited, not-missed row whose id is the route id. Its number is 1 when the
     * route has no rows, else one more than the number at the last position; e.g. three rows whose
     * last is numbered 4 give 5.
     */
    public Destination setEmptyDestination(){
        Destination emptyDestination = new Destination();
        emptyDestination.setId(routeId);
        if(routeDAO.getAddressNr(routeId) == 0){
            emptyDestination.setNr(1);
        }else{
            emptyDestination.setNr(routeDAO.getAddNr(routeId, routeDAO.getAddressNr(routeId)-1)+1);
        }
        emptyDestination.setDetails("");
        emptyDestination.setVisited(false);
        emptyDestination.setMissed(false);
        return emptyDestination;
    }

    public void clearEmptyRows(){
        // Only acts on more than two rows, so an origin and one stop are kept even when blank.
        if(routeDAO.getAddressNr(routeId) > 2){
            // Counts down to 1, so index 0, the origin, is never checked or removed.
            for(int i = routeDAO.getAddressNr(routeId)-1; i >= 1; i--) {
                if(routeDAO.getDestinationDetails(routeId, i).equals("")){
                    routeDAO.deleteRow(routeId, i);
                }
            }
            // E.g. an origin with three blank stops leaves just the origin, so one blank stop is
            // added back to keep two rows.
            if(routeDAO.getAddressNr(routeId) < 2) {
                Destination emptyDestination = setEmptyDestination();
                routeDAO.addNewDestination(emptyDestination);
            }
            // The stop lists are built next, from the rows that remain.
            destinationList = routeDAO.getDestinations(routeId);
            updateView();
        }
    }

    public void clearVisitedDestinations(){
        notVisitedDestinations = new ArrayList<>();
        // Every later visited row overwrites slot 0, so the last visited row becomes the start;
        // unvisited, not-missed rows follow in order and missed rows are dropped. E.g. [A, B
        // visited, C missed, D] gives [B, D].
        notVisitedDestinations.add(0, destinationList.get(0));

        for(int i = 1; i < destinationList.size(); i++ ){
            if(destinationList.get(i).isVisited()){
                notVisitedDestinations.set(0, destinationList.get(i));
            }else if (!destinationList.get(i).isVisited() && !destinationList.get(i).isMissed()) {
                notVisitedDestinations.add(destinationList.get(i));
            }
        }
    }

    public void clearVisitedDestinationNames(){
        destinations = new ArrayList<>();
        destinations.add(0, destinationList.get(0).getDetails());

        // firstIsVisited ends true if the origin itself is visited or any later visited row takes
        // over the start.
        firstIsVisited = destinationList.get(0).isVisited();

        for(int i = 1; i< destinationList.size(); i++ ){
            if(destinationList.get(i).isVisited()){
                destinations.set(0, destinationList.get(i).getDetails());
                firstIsVisited = true;
            }else if (!destinationList.get(i).isVisited() && !destinationList.get(i).isMissed()) {
                destinations.add(destinationList.get(i).getDetails());
            }
        }
    }

    public void onBackPressed() {
        // A placeholder or empty title means the route was never named, so its record and rows are
        // deleted; a named route is kept. Either way the screen closes.
        if(routeDAO.getRouteTitle(routeId).equals(getResources().getString(R.string.unsaved_route)) || routeDAO.getRouteTitle(routeId).equals("")) {
            routeDAO.deleteRoute(routeId);
            routeDAO.deleteRouteDatas(routeId);
            finish();
        }else {
            finish();
        }
    }

    public class GetRouteTask extends AsyncTask<Void, Void, ArrayList<Destination>> {

        @Override
        protected ArrayList<Destination> doInBackground(Void... arg0) {
            // Runs off the main thread; onPostExecute then applies the rows, keeps the two-row
            // minimum and starts a pending optimization.
            return routeDAO.getDestinations(routeId);
        }

        @Override
        protected void onPostExecute(ArrayList<Destination> dl) {

            destinationList = dl;
            if(destinationList != null) {
                // The list is shown only when at least the origin and one stop exist.
                if(destinationList.size() > 1) {
                    newRouteListAdapter = new NewRouteListAdapter(context, destinationList);
                    destinationListView.setAdapter(newRouteListAdapter);
                    if(enabled){
                        newRouteListAdapter.setEnabled(true);
                    }else{
                        newRouteListAdapter.setEnabled(false);
                    }
                }else{
                    // With fewer than two rows, two blank rows are added and another reload shows
                    // them; e.g. a route with no rows gets rows numbered 1 and 2, and a route with
                    // one row ends up with three.
                    Destination emptyDestination = setEmptyDestination();
                    routeDAO.addNewDestination(emptyDestination);
                    Destination secondEmptyDestination = setEmptyDestination();
                    routeDAO.addNewDestination(secondEmptyDestination);
                    updateView();
                }
                destinationListView.setSelection(destinationListView.getBottom());
                if(optimizationReadyForStart){
                    startOptimization();
                    // Cleared right after startOptimization; the reload that disableButtons starts
                    // finishes later on the same main thread, sees false and does not start a
                    // second run.
                    optimizationReadyForStart = false;
                }
            }
        }
    }

    protected void onStart() {
        super.onStart();
        // Connecting and reloading on every start makes a return from another screen show the
        // stored state.
        connectClient();
        updateView();
    }

    @Override
    protected void onStop() {
        if(mGoogleApiClient != null) {
            // Pairs with the connect in onStart, so location updates end while the screen is
            // hidden.
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    public void getMyLocation() {
        // This activity receives the client's callbacks; connection results arrive later through
        // onConnected, which is where the request built below is used.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        if(mGoogleApiClient != null) {
            connectClient();
        }
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }

    protected void connectClient() {
        // No connection is tried when Play services is unavailable.
        if (isGooglePlayServicesAvailable() && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            // Play services' own error dialog is wrapped in a fragment so the fragment manager
            // shows it; with no dialog, only false is returned.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                errorFragment.show(getSupportFragmentManager(), "Location Updates");
            }
            return false;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Either precise or approximate permission is enough; without both, nothing is requested
        // and myLocation stays null.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation == null) {
                // No cached fix: updates are requested, and onLocationChanged fills myLocation
                // without writing the origin.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } else {
                myLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                // A cached fix is written at once as the route's origin coordinates.
                routeDAO.updateOriginPointRouteData(routeId, myLocation.latitude, myLocation.longitude);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the in-memory fix changes; setDestination and startOptimization read it later.
        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Any other suspend cause passes without a message.
        if (cause == CAUSE_SERVICE_DISCONNECTED) {
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
        } else if (cause == CAUSE_NETWORK_LOST) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * Stays null unless setDialog is called before show, since onCreateDialog returns it
         * unchanged.
         */
        private Dialog mDialog = null;

        public void setDialog(Dialog dialog){
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure opens Play services' resolution screen; any other failure shows a
        // message.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult((Activity) context, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.location_service_error, Toast.LENGTH_LONG).show();
        }

    }

    public boolean checkIfLocationAvailable(){
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            // A provider check that throws leaves its flag false, so it counts as disabled.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch(Exception ex) {}

        return (gps_enabled || network_enabled);
    }

    public void disableButtons(){
        // Setting enabled first makes lists rebuilt by later reloads locked too; the adapter and
        // menu must already exist, so this needs a finished reload and a created menu.
        enabled = false;
        progressBar.setVisibility(View.VISIBLE);
        newRouteListAdapter.setEnabled(false);
        startNavigation.setClickable(false);
        optimizeRoute.setClickable(false);
        backToOrigin.setClickable(false);
        saveRoute.setClickable(false);
        MenuItem deleteRow = menu.findItem(R.id.delete_row);
        deleteRow.setEnabled(false);
        MenuItem addRow = menu.findItem(R.id.add_row);
        addRow.setEnabled(false);
        updateView();
    }

    public void enableButtons(){
        // Reverses every lock set by disableButtons, hides the progress bar and reloads the rows
        // to show what is stored.
        enabled = true;
        newRouteListAdapter.setEnabled(true);
        startNavigation.setClickable(true);
        optimizeRoute.setClickable(true);
        backToOrigin.setClickable(true);
        saveRoute.setClickable(true);
        MenuItem deleteRow = menu.findItem(R.id.delete_row);
        deleteRow.setEnabled(true);
        MenuItem addRow = menu.findItem(R.id.add_row);
        addRow.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        updateView();
    }

    public void onDestroy() {
        super.onDestroy();
        if(routeOptimizer != null){
            // Stops the optimizer's work when the screen is destroyed.
            routeOptimizer.stopMethods();
        }
    }
}
