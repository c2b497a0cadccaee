/*
 * The start. Robolectric is the app's host here: this starts the app as a phone's launcher does
 * (the manifest's launcher activity), with the stand-ins of stubs/ in place, the Maps web services
 * stand-in running and the phone at a place of its list. It writes a screenshot of the screen to
 * target/start.png and prints the texts that the screen shows.
 */
package com.ralrorel.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.MapsWebServices;
import stubs.Places;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the test inside a simulated Android environment built from the app's manifest;
 * NATIVE graphics mode makes draw produce real pixels for the screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs the test class through JUnit so it can be started as a plain program. Each failure's
     * trace is printed, and the exit code is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // commit writes at once, so the address is stored before the activity starts;
        // PlacesAutoCompleteAdapter reads this key.
        application.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("mapsApiUrl", MapsWebServices.url()).commit();
        Places.Place place = Places.find("Deák Ferenc tér");
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(place.latitude);
        position.setLongitude(place.longitude);
        // Gives the location manager this position, so the app sees the phone at the chosen place.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The activity class comes from the launch intent's component, so the start follows the
        // manifest rather than a fixed class; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks queued on the main looper, so posted work is done before the screenshot.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out,
        // which setup's visible step does.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        printTexts(screen);
    }

    /**
     * Walks the tree depth-first in child order; a hidden view skips its whole subtree, even
     * children that are visible themselves, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
