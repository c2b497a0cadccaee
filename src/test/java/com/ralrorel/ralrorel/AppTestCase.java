package com.ralrorel.ralrorel;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.database.DataBaseHelper;
import com.ralrorel.database.RouteDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stubs.MapsWebServices;
import stubs.Places;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the start does: the Maps web services stand-in behind "mapsApiUrl", English,
 * AsyncTasks run in turn on the main thread, and a fresh database for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetDatabaseHelper();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("mapsApiUrl", MapsWebServices.url()).putString("language", "en").commit();
    }

    @After
    public void closeDatabase() throws Exception {
        resetDatabaseHelper();
    }

    private static void resetDatabaseHelper() throws Exception {
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null)
            ((DataBaseHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Presses the view as long as a long press takes, then lets it go. */
    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Types the text into the dialog's field, then presses Enter with the cursor at this place. */
    protected static String enterAt(Dialog dialog, int id, String text, int cursor) {
        TextView input = (TextView) dialog.findViewById(id);
        input.requestFocus();
        input.setText(text);
        input.getEditableText().insert(cursor, "\n");
        return input.getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** The row at this position of a list, laid out as the screen shows it. */
    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    /** Saves a route with these rows, the first being its origin. */
    protected void saveRoute(int routeId, String title, String... rows) {
        RouteDAO routeDAO = new RouteDAO(app);
        Route route = new Route();
        route.setId(routeId);
        route.setTitle(title);
        route.setOriginLatitude(1000000);
        route.setOriginLongitude(1000000);
        routeDAO.addNewRoute(route);
        for (int i = 0; i < rows.length; i++) {
            Destination destination = new Destination();
            destination.setId(routeId);
            destination.setNr(i + 1);
            destination.setDetails(rows[i]);
            routeDAO.addNewDestination(destination);
        }
    }

    /** Puts the phone at the named place of the stand-in's list. */
    protected void phoneAt(String name) {
        Places.Place place = Places.find(name);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place.latitude);
        location.setLongitude(place.longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }
}
