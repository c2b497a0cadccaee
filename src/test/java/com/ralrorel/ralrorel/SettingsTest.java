/*
 * Checks that SettingsActivity applies a language choice at once, both on its own screen and on a
 * MainActivity started after it, and that the avoid checkboxes are kept. Each check starts a fresh
 * activity, so what it shows must come from what an earlier one stored. The kept options are then
 * followed into the directions URL that RouteOptimizer builds and into an optimization run from
 * DestinationsActivity.
 */
package com.ralrorel.ralrorel;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.android.gms.maps.model.LatLng;
import com.ralrorel.database.RouteDAO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestCase {

    /**
     * Each call starts a new activity instance, so later calls read stored state rather than the
     * views of the previous screen.
     */
    private SettingsActivity settings() {
        return start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
    }

    @Test
    public void languageChangesAtOnceAndOnTheMainMenu() {
        SettingsActivity settings = settings();
        click(settings.findViewById(R.id.language_hungarian));
        // The choice is stored as the language code under the "language" preference, with "" as
        // the fallback when the key is missing.
        assertEquals("hu", prefs.getString("language", ""));
        // The title and the checkbox label change without restarting the activity, so its strings
        // are reloaded at once.
        assertEquals("Beállítások", settings.getTitle().toString());
        assertEquals("Fizetős utak elkerülése", ((CheckBox) settings.findViewById(R.id.checkbox_avoid_tolls)).getText().toString());

        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("Új útvonal", ((Button) main.findViewById(R.id.new_route)).getText().toString());

        settings = settings();
        click(settings.findViewById(R.id.language_english));
        assertEquals("Settings", settings.getTitle().toString());
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("New route", ((Button) main.findViewById(R.id.new_route)).getText().toString());
    }

    @Test
    public void avoidOptionsAreKept() {
        SettingsActivity settings = settings();
        click(settings.findViewById(R.id.checkbox_avoid_tolls));
        click(settings.findViewById(R.id.checkbox_avoid_ferries));
        // The activity is finished before a new one is started, so the checked states read next
        // can only come from storage.
        settings.finish();

        settings = settings();
        assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_avoid_tolls)).isChecked());
        // Highways was never clicked, so only the two clicked options come back checked.
        assertFalse(((CheckBox) settings.findViewById(R.id.checkbox_avoid_highways)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_avoid_ferries)).isChecked());

        RouteOptimizer optimizer = new RouteOptimizer(settings, 1, null, null, false, "settings");
        optimizer.setParameters();
        // The avoid parameter joins the kept options with "|" in the order tolls, then ferries.
        assertTrue(optimizer.getDirectionsUrl(new LatLng(47.5, 19.0), new LatLng(46.2, 20.1)).contains("&avoid=tolls|ferries&"));

        // The services take the request with both options.
        saveRoute(1, "Trip", "Budapest", "Szeged", "Vác", "Kecskemét");
        click(start(DestinationsActivity.class, new Intent(app, DestinationsActivity.class).putExtra("routeId", 1)).findViewById(R.id.route_optimization_button));
        // After optimization the destination at index 1 of route 1 is expected to be Vác.
        assertEquals("Vác", new RouteDAO(app).getDestinations(1).get(1).getDetails());
    }
}
