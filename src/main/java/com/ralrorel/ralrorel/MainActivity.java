/*
 * Main menu screen. On create and on every start it reads the saved language from the
 * "Preferences" store, makes it the default locale, and then re-inflates the layout and rewires
 * the six buttons. This lets a language stored elsewhere take effect on return. All button clicks
 * go to one onClick, which starts the matching activity; a new route first reserves the next route
 * id in preferences. Both the exit button and the back key show ExitDialog instead of closing
 * directly.
 */
package com.ralrorel.ralrorel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

/**
 * Main activity including main menu, exit and about buttons
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	final Context context = this;

	static SharedPreferences sharedPrefs;
	public static final String PREFS_NAME = "Preferences";
	String language;
	int routeId;

	private Button newRoute;
	private Button favoriteRoutes;
	private Button addressHandler;
	private Button map;
	private Button settings;
	private Button exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The field is static and reassigned here.
		sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// If no language has been saved yet, the device's current language is used.
		language = sharedPrefs.getString("language", Locale.getDefault().getLanguage());

		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		// setConfiguration also inflates the layout, so the buttons exist only after this call.
		setConfiguration(locale);
	}

	/**
	 * Sets the current locale of the application
	 * 
	 * @param locale
	 */
	public void setConfiguration(Locale locale) {

		Configuration config = new Configuration();
		config.locale = locale;
		// The resources are updated before setContentView so that the layout's strings resolve in
		// the chosen locale.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.icon_style);

		// Must follow setContentView. When it runs again from onStart, it binds fresh button
		// objects from the newly inflated layout.
		findViewsById();
		setListeners();
	}

	private void findViewsById() {

		newRoute = (Button) findViewById(R.id.new_route);
		favoriteRoutes = (Button) findViewById(R.id.favorite_routes);
		addressHandler = (Button) findViewById(R.id.address_handler);
		map = (Button) findViewById(R.id.map);
		settings = (Button) findViewById(R.id.settings);
		exit = (Button) findViewById(R.id.exit);
	}

	private void setListeners() {

		newRoute.setOnClickListener(this);
		favoriteRoutes.setOnClickListener(this);
		addressHandler.setOnClickListener(this);
		map.setOnClickListener(this);
		settings.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	/**
	 * OnClickListeners for each button
	 */
	public void onClick(View v) {

		/** New route */
		if (v == newRoute) {

			// Ids count up from the stored value, which defaults to 0. With nothing stored the
			// first route gets 1; with 4 stored the next route gets 5, and 5 is written back.
			routeId = sharedPrefs.getInt("routeId", 0) + 1;
			// The id is saved before the activity starts, so the counter advances even if that
			// route is later dropped.
			writeSharedPrefsInt("routeId", routeId);

			Intent intent = new Intent(context, NewRouteActivity.class);
			intent.putExtra("routeId", routeId);
			context.startActivity(intent);
		}

		/** Favorite routes */
		if (v == favoriteRoutes) {

			Intent intent = new Intent(context, FavoriteRoutesActivity.class);
			context.startActivity(intent);
		}

		/** Address handler */
		if (v == addressHandler) {

			Intent intent = new Intent(context, AddressesActivity.class);
			// The "main" value marks where the screen was opened from.
			intent.putExtra("from", "main");
			context.startActivity(intent);
		}

		/** Map */
		if (v == map) {

			Intent intent = new Intent(context, MapActivity.class);
			intent.putExtra("from", "main");
			context.startActivity(intent);
		}

		/** Settings */
		if (v == settings) {

			Intent intent = new Intent(context, SettingsActivity.class);
			context.startActivity(intent);
		}

		/** Exit */
		if (v == exit) {

			ExitDialog exitDialog = new ExitDialog(context);
			exitDialog.show();
		}
	}

	/**
	 * ActionBar menu creator
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * ActionBar menu item selection handler
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// ActionBar menu item "About" selection
		case R.id.about:
			AboutDialog aboutDialog = new AboutDialog(context);
			aboutDialog.show();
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

		// Repeats the locale setup from onCreate so that a language saved while another screen was
		// open is applied on return. On first launch this means the layout is inflated twice, once
		// in onCreate and once here.
		Locale locale = new Locale(sharedPrefs.getString("language", Locale.getDefault().getLanguage()));
		Locale.setDefault(locale);
		setConfiguration(locale);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key never closes the screen without the
		// confirmation dialog.
		ExitDialog exit = new ExitDialog(context);
		exit.show();
	}

	public void writeSharedPrefsInt(String key, int value) {

		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putInt(key, value);
		// commit writes synchronously, so the next read of "routeId" sees the new value.
		edit.commit();
	}
}
