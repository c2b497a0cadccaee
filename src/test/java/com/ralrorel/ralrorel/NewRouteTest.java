/*
 * Exercises the new-route screen. The tests type rows into the destination list, add and delete
 * rows from the menu, and check the save dialog's title rules and the map intent fired on
 * navigation. They also check that Back removes an untitled route, and how empty, visited and
 * recycled rows are stored. rows, typeRow and addRow are static so that the location, navigation
 * and optimization tests can reuse them.
 */
package com.ralrorel.ralrorel;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.database.RouteDAO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewRouteTest extends AppTestCase {

    /**
     * Set only by newRoute(int), so a test that reads it must call that helper first or assign it
     * itself.
     */
    private RouteDAO routeDAO;

    private NewRouteActivity newRoute(int routeId) {
        routeDAO = new RouteDAO(app);
        return start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", routeId));
    }

    static ListView rows(NewRouteActivity newRoute) {
        return (ListView) newRoute.findViewById(R.id.new_route_destination_list);
    }

    /** Types into a row and confirms it with Done on the keyboard. */
    static void typeRow(NewRouteActivity newRoute, int position, String text) {
        AutoCompleteTextView input = (AutoCompleteTextView) row(rows(newRoute), position).findViewById(R.id.new_route_destination_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Lets the work posted by the editor action run before the caller reads the list or the
        // database.
        idle();
    }

    @Test
    public void typeRowsAndSaveTheRouteWhenNavigationStarts() {
        NewRouteActivity newRoute = newRoute(1);
        // A new route opens with two rows, the departure and one stop.
        assertEquals(2, rows(newRoute).getCount());
        typeRow(newRoute, 0, "Vác");
        typeRow(newRoute, 1, "Eger");
        // Two rows added and one deleted leave three rows, so Tata lands in the third.
        shadowOf(newRoute).clickMenuItem(R.id.add_row);
        idle();
        shadowOf(newRoute).clickMenuItem(R.id.add_row);
        idle();
        shadowOf(newRoute).clickMenuItem(R.id.delete_row);
        idle();
        typeRow(newRoute, 2, "Tata");
        assertEquals(3, rows(newRoute).getCount());
        assertEquals("Tata", text(row(rows(newRoute), 2), R.id.new_route_destination_input));
        click(newRoute.findViewById(R.id.checkbox_back_to_origin));
        // Ticking back-to-origin is written to the database at once, before any save.
        assertTrue(routeDAO.getRoundtripData(1));

        click(newRoute.findViewById(R.id.start_navigation_button));
        assertTrue(dialog() instanceof SaveRouteDialog);
        click(dialog(), R.id.confirm_save_route_dialog_button);
        // The dialog rejects an empty title and a title with a leading space, and no activity
        // starts until a valid title is confirmed.
        assertEquals(string(R.string.no_title_error), toast());
        type(dialog(), R.id.save_route_title_input, " Trip");
        click(dialog(), R.id.confirm_save_route_dialog_button);
        assertEquals(string(R.string.title_starts_with_space_error), toast());
        assertNull(shadowOf(newRoute).getNextStartedActivity());
        type(dialog(), R.id.save_route_title_input, "Trip");
        click(dialog(), R.id.confirm_save_route_dialog_button);

        Intent map = shadowOf(newRoute).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The first row becomes the departure extra and is also the first entry of
        // destinationList.
        assertEquals("Vác", map.getStringExtra("departure"));
        ArrayList<String> expected = new ArrayList<>();
        expected.add("Vác");
        expected.add("Eger");
        expected.add("Tata");
        assertEquals(expected, map.getStringArrayListExtra("destinationList"));
        assertTrue(map.getBooleanExtra("roundtrip", false));
        assertEquals("Trip", routeDAO.getRouteTitle(1));
        // Back after a titled save keeps the route.
        newRoute.onBackPressed();
        assertEquals("Trip", routeDAO.getAllRouteNames().get(0).getTitle());
    }

    @Test
    public void backFromAnUnnamedRouteDeletesIt() {
        NewRouteActivity newRoute = newRoute(1);
        typeRow(newRoute, 0, "Vác");
        // Back on an untitled route finishes the screen and removes the route together with its
        // rows, leaving an address count of zero.
        newRoute.onBackPressed();
        assertTrue(newRoute.isFinishing());
        assertTrue(routeDAO.getAllRouteNames().isEmpty());
        assertEquals(0, routeDAO.getAddressNr(1));

        newRoute = newRoute(2);
        // Ticking save without giving a title leaves the title empty, and such a route is still
        // removed on Back.
        click(newRoute.findViewById(R.id.checkbox_save_new_route));
        assertEquals("", routeDAO.getRouteTitle(2));
        newRoute.onBackPressed();
        assertTrue(routeDAO.getAllRouteNames().isEmpty());
    }

    static void addRow(NewRouteActivity newRoute, String text) {
        shadowOf(newRoute).clickMenuItem(R.id.add_row);
        idle();
        typeRow(newRoute, rows(newRoute).getCount() - 1, text);
    }

    @Test
    public void emptyRowsAreLeftOutOfOptimizationAndNavigation() {
        NewRouteActivity newRoute = newRoute(1);
        typeRow(newRoute, 0, "Kaposvár");
        typeRow(newRoute, 1, "Szolnok");
        for (String stop : new String[]{"", "Veszprém", "Esztergom"})
            addRow(newRoute, stop);
        click(newRoute.findViewById(R.id.new_route_optimization_button));
        List<String> expected = Arrays.asList("Kaposvár", "Veszprém", "Esztergom", "Szolnok");
        // After optimization the empty row is gone from the stored rows, and the named ones are
        // reordered.
        assertEquals(expected, OptimizationTest.rows(app, 1));

        // An empty row added afterwards is likewise left out of the navigation list.
        addRow(newRoute, "");
        click(newRoute.findViewById(R.id.checkbox_save_new_route));
        click(newRoute.findViewById(R.id.start_navigation_button));
        assertEquals(expected, shadowOf(newRoute).getNextStartedActivity().getStringArrayListExtra("destinationList"));
    }

    @Test
    public void aRecycledRowTakesItsNewRow() {
        saveRoute(1, "Trip", "Vác", "Eger", "", "");
        // Marks nr 2, Eger in row 1, as visited.
        new RouteDAO(app).setDestinationVisited(1, 2, true);
        ListView rows = rows(newRoute(1));
        View visited = row(rows, 1), typed = rows.getChildAt(2);
        // Scrolling hands the views of the visited row and of the third row to the last row.
        rows.getAdapter().getView(3, visited, rows);
        // The view that showed a visited row becomes focusable again and gets the address-book
        // icon back, so the visited look does not carry over to the row it now shows.
        assertTrue(visited.findViewById(R.id.new_route_destination_input).isFocusable());
        ImageButton fromAddressBook = (ImageButton) visited.findViewById(R.id.new_route_list_from_address_button);
        assertEquals(R.drawable.button_address_list, shadowOf(fromAddressBook.getDrawable()).getCreatedFromResId());
        rows.getAdapter().getView(3, typed, rows);
        ((TextView) typed.findViewById(R.id.new_route_destination_input)).setText("Tata\n");
        // The text typed into the reused view is saved to the fourth row, not to the empty third
        // row the view showed before.
        idle();
        assertEquals(Arrays.asList("Vác", "Eger", "", "Tata"), OptimizationTest.rows(app, 1));
    }

    @Test
    public void optimizingAVisitedRouteStartsNothing() {
        saveRoute(1, "Trip", "Vác", "Eger");
        routeDAO = new RouteDAO(app);
        routeDAO.setDestinationVisited(1, 1, true);
        routeDAO.setDestinationVisited(1, 2, true);
        NewRouteActivity newRoute = start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", 1));
        // With every row visited, optimization stops at once with a message: no optimizer is made,
        // nothing is queued to start, and the round-trip box stays clickable.
        click(newRoute.findViewById(R.id.new_route_optimization_button));
        assertEquals(string(R.string.all_destinations_visited), toast());
        assertNull(newRoute.routeOptimizer);
        assertFalse(newRoute.optimizationReadyForStart);
        assertTrue(((CheckBox) newRoute.findViewById(R.id.checkbox_back_to_origin)).isClickable());
    }
}
