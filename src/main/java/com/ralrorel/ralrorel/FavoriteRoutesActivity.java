package com.ralrorel.ralrorel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrorel.database.RouteDAO;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity showing Favorite routes
 */
public class FavoriteRoutesActivity extends AppCompatActivity {

	final Context context = this;

	/**
	 * Static and shared by all instances; every onCreate reassigns it.
	 */
	static SharedPreferences sharedPrefs;
	public static final String PREFS_NAME = "Preferences";
	String language;

	RouteDAO routeDAO;

	ListView routeListView;
	FavoriteRoutesAdapter favoriteRoutesAdapter;

	private GetRoutesTask getRoutesTask;
	private SearchRouteTask searchRouteTask;

	String searchedRouteTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Falls back to the device language when no language has been stored.
		language = sharedPrefs.getString("language", Locale.getDefault().getLanguage());

		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		setConfiguration(locale);

		// Must follow setConfiguration, which sets the content view; before that this lookup finds
		// nothing.
		routeListView = (ListView) findViewById(R.id.route_list_view);

		routeDAO = new RouteDAO(context);

		// Retrieving routes from local database
		getRoutesTask = new GetRoutesTask();
		getRoutesTask.execute((Void) null);
	}

	/**
	 * Sets the current locale of the application
	 * 
	 * @param locale
	 */
	public void setConfiguration(Locale locale) {

		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		// The layout is inflated only after the locale update, so its strings resolve in the
		// chosen language.
		setContentView(R.layout.route_list);
		setTitle(R.string.favorite_routes);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.route_list_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.refresh_routes:
			updateView();
			break;

		case R.id.search_in_routes:
			// Reset before each search, so dismissing the dialog without a title shows the full
			// list again.
			searchedRouteTitle = "";
			SearchRouteDialog searchDialog = new SearchRouteDialog(context);
			searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// An empty title reloads every route; any other title runs the filtered
					// search.
					if (searchedRouteTitle.equals("")) {
						updateView();
					}

					else {
						searchView();
					}
				}
			});
			searchDialog.show();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void updateView() {

		// A fresh task is needed on each call, because an AsyncTask instance can execute only
		// once.
		getRoutesTask = new GetRoutesTask();
		getRoutesTask.execute((Void) null);
	}

	public void searchView() {

		searchRouteTask = new SearchRouteTask();
		searchRouteTask.execute((Void) null);
	}

	/**
	 * The search dialog's dismiss listener reads this field, so it must be set before the dialog
	 * closes.
	 */
	public void setSearchedRouteTitle(String routeTitle) {
		searchedRouteTitle = routeTitle;
	}

	public void deleteNotUsedRoute(int routeId) {
		// Removes the route row and then its data rows, then reloads the list.
		routeDAO.deleteRoute(routeId);
		routeDAO.deleteRouteDatas(routeId);
		updateView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 2 is the code the adapter uses to open DestinationsActivity. The result
		// code is ignored.
		if (requestCode == 2) {
			updateView();
		}
	}

	public class GetRoutesTask extends AsyncTask<Void, Void, ArrayList<Route>> {

		@Override
		protected ArrayList<Route> doInBackground(Void... params) {

			// Get all route titles from local database
			return routeDAO.getAllRouteNames();
		}

		@Override
		protected void onPostExecute(final ArrayList<Route> routeList) {

			// A null result leaves whatever adapter is already shown.
			if (routeList != null) {

				// If there are any route titles
				if (routeList.size() != 0) {

					// Create a new FavoriteRouteAdapter where items will be the
					// route titles
					favoriteRoutesAdapter = new FavoriteRoutesAdapter(context, routeList);
					routeListView.setAdapter(favoriteRoutesAdapter);
				}

				// If there are no route titles
				else {

					// An empty list still gets an adapter, so rows from an earlier load are
					// cleared.
					favoriteRoutesAdapter = new FavoriteRoutesAdapter(context, routeList);
					routeListView.setAdapter(favoriteRoutesAdapter);

					// Display information to user that there's no favorite
					// route in local database
					Toast.makeText(context, R.string.no_favorite_routes, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public class SearchRouteTask extends AsyncTask<Void, Void, ArrayList<Route>> {

		@Override
		protected ArrayList<Route> doInBackground(Void... params) {

			// Get the route titles matching the searched title from local database
			return routeDAO.getSearchedRoutes(searchedRouteTitle);
		}

		@Override
		protected void onPostExecute(final ArrayList<Route> routeList) {

			if (routeList != null) {

				// If there are any route titles
				if (routeList.size() != 0) {

					// Create a new FavoriteRouteAdapter where items will be the
					// route titles
					favoriteRoutesAdapter = new FavoriteRoutesAdapter(context, routeList);
					routeListView.setAdapter(favoriteRoutesAdapter);
				}

				// If there are no route titles
				else {

					favoriteRoutesAdapter = new FavoriteRoutesAdapter(context, routeList);
					routeListView.setAdapter(favoriteRoutesAdapter);

					// Display information to user that the search gave no
					// result
					Toast.makeText(context, R.string.no_search_result, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
