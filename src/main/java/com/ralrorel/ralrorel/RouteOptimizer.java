package com.ralrorel.ralrorel;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.ralrorel.database.RouteDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Computes distances between every pair of points with the Directions service, one request at a
 * time, then tries every visiting order with the first point fixed and writes the shortest order
 * back to the route. Requests chain through shared fields, so only one may be in flight.
 */
public class RouteOptimizer{
	
	//A célpontok közti távolságokat egy mátrix tárolja, amit a Google Maps Directions
	//szolgáltatás válaszaiból tölt fel, majd a célpontok indexeinek permutálásával
	//keresi meg a legrövidebb sorrendet.
	
	//A feltölteni kívánt mátrix.
	ArrayList<ArrayList<Double>> distanceMatrix;
	//A paraméter jelrendszerek.
	String navigationParameters, languageParameters;
	String language;
	//A mátrix soronkénti számlálójához használatos érték.
	int rowCounter;
	//A mátrix oszlopainak számlálásához használatos érték.
	int columnCounter;
	//Algoritmus használata közben jelen lévő távolság érték.
	double thisDistance;
	//Algoritmus használata közben jelen lévő legkisebb távolság érték.
	double minimumDistance;
	//Legrövidebb út(vonal).
	ArrayList<Integer> bestPath;
	
	public static final String PREFS_NAME = "Preferences";
	//The base address of the Maps web services, unless the "mapsApiUrl" preference names another.
	public static final String MAPS_API_URL = "https://maps.googleapis.com/maps/api/";
	static SharedPreferences sharedPrefs;
	
	RouteDAO routeDAO;
	
	boolean roundtrip;
	
	Context context;
	String parentActivity;
	int routeId;
	
	ArrayList<Destination> destinationList;
	private ArrayList<LatLng> distanceCounterList;
	
	double latitude, longitude;
	
	LatLng myLocation, latLng;
	
	//A címek listája.
	List<android.location.Address> addresses;
	
	Geocoder geocoder;
	
	GeocoderTask geocoderTask;
	DownloadTask downloadTask;
	ParserTask parserTask;
	PathFinderTask pathFinderTask;
	
	//JSON objektum a web szolgálattól beérkező válasz adatok feldolgozására.
	JSONObject jObject;
	//Folyam a letöltéshez.
	InputStream iStream = null;
	//Egy kapcsolat előállítására szolgáló objektum az Internet eszközön keresztül.
	HttpURLConnection urlConnection = null;
	//Az útvonal objektum.
	URL url2;
	//BufferedReader, ami a háttérszolgálat válaszának olvasására használt.
	BufferedReader br = null;
	//A beolvasott útirány szöveges váza.
	String line = "", data="", str_origin="", str_destination="", sensor="sensor=false", output="json",
			parameters="", url="";
	//Adatgyűjtő.
	StringBuffer sb;

	//Az útirány.
	List<List<HashMap<String, String>>> routes;
	//A permutálandó indexek listája.
	ArrayList<Integer> permList;
	//A Directions válasz feldolgozója.
	DirectionsJSONParser parser = new DirectionsJSONParser();
	List<HashMap<String, String>> path;
	HashMap<String, String> point;
	double distValue;
	String locName;
	
	public RouteOptimizer(Context context, int routeId, ArrayList<Destination> destinationList, LatLng myLocation, boolean roundtrip, String parentActivity){
		this.context = context;
		this.routeId = routeId;
		this.destinationList = destinationList;		
		this.myLocation = myLocation;
		this.roundtrip = roundtrip;
		this.parentActivity = parentActivity;
		
		routeDAO = new RouteDAO(context);
		//Példányosítás.
		geocoder = new Geocoder(context);
	}	
	
	//Az egyes címekhez tartozó hosszúsági és szélességi koordináták megkeresésére szolgál.
	public void convertLocations() {
		//Limitált címszám.
		if (destinationList.size() < 11) {
			// Each point takes its destination's index; a null one has no coordinates yet.
			distanceCounterList = new ArrayList<LatLng>(Collections.<LatLng>nCopies(destinationList.size(), null));
			columnCounter = destinationList.size();
			for (int i = 0; i < destinationList.size(); i++) {
				String dest = destinationList.get(i).getDetails();
				// A destination with empty details stands for the current location and needs no
				// geocoding, so it is not counted as pending.
				if (dest.equals("")) {
					distanceCounterList.set(i, myLocation);
					columnCounter--;
				}
				else {
					geocoderTask = new GeocoderTask();
					geocoderTask.index = i;
					geocoderTask.execute(dest);
				}
			}
		}
		//If there are more than 10 locations, the optimization is not offered.
		else {
			hideProgressBar();
			Toast.makeText(context, context.getResources().getString(R.string.optimalization_unavailable), Toast.LENGTH_LONG).show();
		}
	}

	//Létrehozza a nullákkal feltöltött távolság mátrixot, majd elindítja a kitöltését.
	public void buildDistanceMatrix(){
		// Builds an n×n matrix of zeros; the diagonal stays zero because a point's distance to
		// itself is never requested.
		distanceMatrix = new ArrayList<ArrayList<Double>>();
		for (int i = 0; i < distanceCounterList.size(); i++) {
			distanceMatrix.add(new ArrayList<Double>());
			for (int j = 0; j < distanceCounterList.size(); j++) {
				distanceMatrix.get(i).add(0.0);
			}
		}
		setParameters();
		rowCounter = 0;
		// The walk starts at cell (0,1), the first cell above the diagonal.
		columnCounter = 1;
		fillUpperDistanceMatrix();
	}
	
	//Feltölti a távolság mátrixot a fölső háromszög felében.
	public void fillUpperDistanceMatrix() {
		// One request per cell above the diagonal, n(n-1)/2 in total (5 points: 10 requests).
		// ParserTask calls this again for the next cell.
		url = getDirectionsUrl(distanceCounterList.get(rowCounter), distanceCounterList.get(columnCounter));
		downloadTask = new DownloadTask();
		downloadTask.execute(url);
	}
	
	/**
	 * Mirrors the upper triangle into the lower one, treating A→B and B→A as the same distance,
	 * which halves the number of requests.
	 */
	public void fillLowerDistanceMatrix() {
		for (int i = 1; i < distanceMatrix.size(); i++) {
			for (int j = 0; j < i; j++){
				distanceMatrix.get(i).set(j, distanceMatrix.get(j).get(i));
			}
		}
		pathFinderTask = new PathFinderTask();
		pathFinderTask.execute();
	}
	
	public void changeOrder(){
		ArrayList<Destination> notVisitedDestinations=routeDAO.getNotVisitedDestinations(routeId);
		for (int i = 1; i < bestPath.size(); i++){
			// Compares, for each position after the fixed start, the stored destination number
			// with the one the best path puts there.
			int oldAddNr = notVisitedDestinations.get(i).getNr();
			int newAddNr = destinationList.get(bestPath.get(i)).getNr();
			if (oldAddNr != newAddNr){
				//set new indexes.
				int newIndex = bestPath.get(i);
				int oldIndex = 0;
				// Searches destinationList from index 1 for the entry currently holding oldAddNr;
				// the loop ends as soon as it is found.
				for (int j = 1; oldIndex <= 0; j++){
					if (destinationList.get(j).getNr() == oldAddNr)
						oldIndex = j;
				}
				reorderDestinations(oldIndex, newIndex, oldAddNr, newAddNr);
			}
		}
		hideProgressBar();
		Toast.makeText(context, R.string.route_optimalized, Toast.LENGTH_SHORT).show();
	}
	
	public void reorderDestinations(int oldIndex, int newIndex, int oldAddNr, int newAddNr) {
		//replace destinationlist items.
		
		//Update in DB.
		int temporaryAddNr = 1000000;
		routeDAO.updateDestinationAddNr(routeId, newAddNr, temporaryAddNr);
		routeDAO.updateDestinationAddNr(routeId, oldAddNr, newAddNr);
		routeDAO.updateDestinationAddNr(routeId, temporaryAddNr, oldAddNr);
		//Set DestinationList
		destinationList.get(oldIndex).setNr(newAddNr);
		destinationList.get(newIndex).setNr(oldAddNr);
	}
	
	//Paraméterek beállítása.
	public void setParameters() {
		//Restoring preferences
		sharedPrefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		//Navigaiton preferences
		navigationParameters= "";
		// Sets an avoid parameter from the three flags, joining the chosen ones with "|" in the
		// order tolls, highways, ferries. With none set, the parameter is left out.
		if (sharedPrefs.getBoolean("avoidTolls", false)){
			if (sharedPrefs.getBoolean("avoidHighways", false)){
				if (sharedPrefs.getBoolean("avoidFerries", false)){
					navigationParameters = "&avoid=tolls|highways|ferries";
				}
				else {
					navigationParameters = "&avoid=tolls|highways";
				}
			}
			else {
				if (sharedPrefs.getBoolean("avoidFerries", false)){
					navigationParameters = "&avoid=tolls|ferries";
				}
				else {
					navigationParameters = "&avoid=tolls";
				}
			}
		}
		else{
			if (sharedPrefs.getBoolean("avoidHighways", false)){
				if (sharedPrefs.getBoolean("avoidFerries", false)){
					navigationParameters = "&avoid=highways|ferries";
				}
				else {
					navigationParameters = "&avoid=highways";
				}
			}
			else{
				if (sharedPrefs.getBoolean("avoidFerries", false)){
					navigationParameters = "&avoid=ferries";
				}
				else {
					navigationParameters = "";
				}
			}
		}
		//Language preferences		
		languageParameters = "";
		String defLocale;
		// The device language only sets the default; a stored "language" preference overrides it.
		// A stored value other than hu or en adds no language parameter.
		if (Locale.getDefault().getLanguage().equals("hu") || Locale.getDefault().getLanguage().equals("HU"))
			defLocale = "hu";
		else
			defLocale = "en";
		if (sharedPrefs.getString("language", defLocale).equals("hu") ){
			languageParameters = "&language=hu";
		}
		else if (sharedPrefs.getString("language", defLocale).equals("en") ){
			languageParameters = "&language=en";
		}
		
	}
	
	//Az útvonal URL-jét állítja be.
	String getDirectionsUrl(LatLng o, LatLng d){
		//Origin
		str_origin = "origin="+o.latitude+","+o.longitude;
		//Destination
		str_destination = "destination="+d.latitude+","+d.longitude;
		//Paraméter-készlet.
		parameters = str_origin+"&"+str_destination+"&"+sensor+navigationParameters+languageParameters;
		//Paraméter-készlet kibontása az összes feltöltött adattal.
		url = sharedPrefs.getString("mapsApiUrl", MAPS_API_URL)+"directions/"+output+"?"+parameters;
		return url;
	}

	//Letölt egy URL-től válaszként kapott, fájlt.
	String downloadUrl(String strUrl) throws IOException{	
		// Exceptions during connect and read are caught here, so the declared IOException can only
		// come from the closes in finally. A failed request returns no data, not the last response.
		try{
			url2 = new URL(strUrl);
			//Create an http connection to communicate with url
			urlConnection = (HttpURLConnection) url2.openConnection();
			//Connect to url
			urlConnection.connect();
			//Reading data from url
			iStream = urlConnection.getInputStream();
			br = new BufferedReader(new InputStreamReader(iStream));
			sb = new StringBuffer();		
			//Read data from url
			while( ( line = br.readLine()) != null ) {
                sb.append(line);
            }
			data = sb.toString();
		}catch(Exception e){
			data = "";
			e.printStackTrace();
		}finally{
	        iStream.close();
			br.close();
	        urlConnection.disconnect();
		}
		return data;
	}


	//A háttérszálon futó, útmeghatározás.
	private class DownloadTask extends AsyncTask<String, Void, String>{		
		@Override
		protected String doInBackground(String... url) {
			//For storing data from web service
			try{
				data = downloadUrl(url[0]);
			}catch(Exception e){				
				e.printStackTrace();
			}
			return data;
		}		
		//Az útvonal megtalálása végén, a válasz objektum feldolgozása pontokkal.
		@Override
		protected void onPostExecute(String result) {			
			// Starts parsing only after the download finishes, keeping one step of the request
			// chain at a time.
			super.onPostExecute(result);			
			//Fetch route distanceValue.
			parserTask = new ParserTask();			
			//Invokes the thread for parsing the JSON data.
			parserTask.execute(result);
		}
	}
	
	//A háttérszál, ami feldolgozza a megtalált útba eső pontokat.
	private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>{
		
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(
				String... jsonData) {
			try{
				jObject = new JSONObject(jsonData[0]);
				//Forwarding the route.
				routes = parser.parse(jObject);
			}catch(Exception e){
				routes = null;
				e.printStackTrace();
			}
			return routes;
		}
	
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			// A failed request leaves the cell without a distance, so the optimization stops.
			if (result == null) {
				hideProgressBar();
				Toast.makeText(context, context.getResources().getString(R.string.optimization_not_possible), Toast.LENGTH_LONG).show();
				return;
			}
			// Takes distanceValue from the first point of each route; with several routes the last
			// one wins, and with none the cell gets 0.
			distValue = 0;
			//Traversing all routes.
			for(int i=0;i<result.size();i++){
				path = result.get(i);			
				//Traversing all points on route.
				for(int j=0;j<path.size();j++){
					if(j == 0){
						point = path.get(j);
						String distance = point.get("distanceValue");
						distValue = Double.parseDouble(distance);
					}
				}						
			}
			distanceMatrix.get(rowCounter).set(columnCounter, distValue);
			columnCounter++;
			// Advances to the next cell above the diagonal. Example with 3 points: (0,1), (0,2),
			// (1,2). When rowCounter reaches size-1, that row has no cells above the diagonal, so
			// the matrix is complete.
			if(columnCounter < distanceMatrix.get(rowCounter).size()){
				fillUpperDistanceMatrix();
			}
			else {
				rowCounter++;
				if(rowCounter < distanceMatrix.size()-1) {
					columnCounter = rowCounter+1;
					fillUpperDistanceMatrix();
				}
				else {
					fillLowerDistanceMatrix();
				}
			}
		}
	}
	
	//The permutation algorithm.
	private class PathFinderTask extends AsyncTask<String, Integer, Boolean> {	
		@Override
		protected void onPreExecute() {
			permList = new ArrayList<Integer>();
			for (int i = 0; i < destinationList.size(); i++){
				permList.add(i);
			}
			//Initial shortest path: the original order.
			minimumDistance = 0;
			bestPath = new ArrayList<Integer>(permList);
			for (int i = 0; i < (bestPath.size()-1); i++) {				
				minimumDistance += distanceMatrix.get(bestPath.get(i)).get(bestPath.get(i+1));
			}
			// On a round trip the cost also includes the return from the last point to index 0.
			if (roundtrip) {
				minimumDistance += distanceMatrix.get(bestPath.get(bestPath.size()-1)).get(0);
			}
		}
		
		//Executing the path finding tasks in background.
		@Override 
		protected Boolean doInBackground(String... data){
			//Permute the points by looking for the shortest path.
			permute(1, permList);
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean b){
			super.onPostExecute(b);
			changeOrder();
			hideProgressBar();
		}
	}	
	//Permutate the elements.
	private void permute(int k, ArrayList<Integer> temp) {
        int n = temp.size();
		
        // At this depth permList holds a complete ordering, and its path sum is computed.
        if (n == k + 1) {
        	thisDistance = 0;
			for (int i = 0; i < permList.size()-1; i++) {
				thisDistance += distanceMatrix.get(permList.get(i)).get(permList.get(i+1));
			}
			if (roundtrip) {
				thisDistance += distanceMatrix.get(permList.get(permList.size()-1)).get(0);				
			}
			if (thisDistance < minimumDistance) {
				minimumDistance = thisDistance;
				// Copied because permList keeps being rearranged by later swaps.
				bestPath = new ArrayList<Integer>(permList);
			}
        }
        else {
            for(int i = k; i < n; ++i) {
                int t = temp.get(i);
                temp.set(i, temp.get(k));
                temp.set(k, t);
                permute(k + 1, temp);
                // Swapped back, so the next i starts from the same order.
                temp.set(k, temp.get(i));
                temp.set(i, t);
            }
        }
    }
	
	/**
	 * Casts the context according to the parentActivity string; any other value does nothing.
	 */
	private void hideProgressBar(){
		if (parentActivity.equals("newRouteActivity")){
			((NewRouteActivity) context).enableButtons();
		}
		else if (parentActivity.equals("destinationsActivity")){
			((DestinationsActivity) context).enableButtons();
		}
	}
	
	/**
	 * A cancelled AsyncTask does not run onPostExecute, so cancelling the running task stops the
	 * chain of follow-up tasks.
	 */
	public void stopMethods(){
		if (geocoderTask != null)
			geocoderTask.cancel(true);
		if (downloadTask != null)
			downloadTask.cancel(true);
		if (parserTask != null)
			parserTask.cancel(true);
		if (pathFinderTask != null)
			pathFinderTask.cancel(true);
	}
	
	//A háttérszálon működő, koordináták meghatározása a címből.
	private class GeocoderTask extends AsyncTask<String, Void, List<android.location.Address>>{
		//Each task keeps its own name: the next task's lookup may run before this one reports.
		String locName;
		//The index of its destination, where its point goes.
		int index;
		 
        @Override
        protected List<android.location.Address> doInBackground(String... locationName) {
            try {
                //Getting a maximum of 1 Address that matches the input text.
            	locName = locationName[0];
            	// Asks for at most one match per address.
            	addresses = geocoder.getFromLocationName(locName, 1);
            } catch (IOException e) {
                //A failed lookup finds nothing, not the last lookup's place.
                addresses = null;
                e.printStackTrace();
            }
            return addresses;
        }

        @Override        
        protected void onPostExecute(List<android.location.Address> addresses) {
             
            if(addresses!=null && addresses.size()!=0){
                //Adding the found coordinates to the list.
                for(int i=0;i<addresses.size();i++){
                    android.location.Address address = addresses.get(i);
                     
                    latitude = address.getLatitude();
                    longitude = address.getLongitude();
                    latLng = new LatLng(latitude, longitude);
                    distanceCounterList.set(index, latLng);
                }
            }
            else{
                Toast.makeText(context, context.getResources().getString(R.string.no_location_found_error) + " " + locName + ". " + context.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
            // Counts a finished lookup whether or not it found anything; the matrix is built only
            // after the last one, and only if every destination got coordinates.
            columnCounter--;
            if (columnCounter == 0){
            	if (!distanceCounterList.contains(null)){
                    // For a round trip, the route's origin is appended as an extra point after the
                    // destinations.
                    if (roundtrip)
                    	distanceCounterList.add(routeDAO.getRouteOriginPoint(routeId));
                    buildDistanceMatrix();
            	}
            	else{
        			hideProgressBar();
            		Toast.makeText(context, context.getResources().getString(R.string.optimization_not_possible), Toast.LENGTH_LONG).show();
            	}
            }
        }
    } 
}
