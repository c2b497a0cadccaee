/*
 * Drives the main menu from the app's launch intent. It checks that each menu button starts its
 * own screen and that the about dialog opens and closes. It also checks that both Back and the
 * exit button go through the exit dialog, and that the activity finishes only on confirm.
 */
package com.ralrorel.ralrorel;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTestCase {

    @Test
    public void buttonsOpenTheirScreensAndExitAsksFirst() {
        MainActivity main = start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(string(R.string.app_name), main.getSupportActionBar().getTitle().toString());

        // The two arrays are paired by index, so button i must start screens[i]; keep their orders
        // in step when a button is added.
        int[] buttons = {R.id.new_route, R.id.favorite_routes, R.id.address_handler, R.id.map, R.id.settings};
        Class<?>[] screens = {NewRouteActivity.class, FavoriteRoutesActivity.class, AddressesActivity.class, MapActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main.findViewById(buttons[i]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        shadowOf(main).clickMenuItem(R.id.about);
        assertTrue(dialog() instanceof AboutDialog);
        click(dialog(), R.id.close_about_dialog_button);
        assertFalse(dialog().isShowing());

        // Back does not finish at once; it shows the exit dialog, and cancelling it leaves the
        // activity running.
        main.onBackPressed();
        assertTrue(dialog() instanceof ExitDialog);
        click(dialog(), R.id.cancel_exit_dialog_button);
        assertFalse(main.isFinishing());

        click(main.findViewById(R.id.exit));
        click(dialog(), R.id.confirm_exit_dialog_button);
        assertTrue(main.isFinishing());
    }
}
