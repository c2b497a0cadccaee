/*
 * Checks how an empty first row of a new route stands for the phone's position. Each test opens
 * NewRouteActivity for route 1 and reads the stored origin back through RouteDAO. Between them the
 * tests cover a position known before the screen starts, no position at all, and a position that
 * arrives only after start.
 */
package com.ralrorel.ralrorel;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ralrorel.database.RouteDAO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyLocationTest extends AppTestCase {

    private static final LatLng SZEGED = new LatLng(46.2530, 20.1414);

    private NewRouteActivity newRoute() {
        return start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", 1));
    }

    @Test
    public void emptyOriginIsThePhonesPositionAndOptimizationStartsThere() {
        phoneAt("Szeged");
        NewRouteActivity newRoute = newRoute();
        RouteDAO routeDAO = new RouteDAO(app);
        // The first row is filled and then cleared, so the origin saved is the one for a cleared
        // row.
        NewRouteTest.typeRow(newRoute, 0, "Vác");
        NewRouteTest.typeRow(newRoute, 0, "");
        assertEquals(SZEGED, routeDAO.getRouteOriginPoint(1));
        TextView origin = (TextView) row(NewRouteTest.rows(newRoute), 0).findViewById(R.id.new_route_destination_input);
        assertEquals(string(R.string.my_location_title), origin.getHint().toString());

        NewRouteTest.typeRow(newRoute, 1, "Vác");
        // Each stop gets its own row: add a row, let the list settle, then type into the new last
        // row.
        for (String stop : new String[]{"Budapest", "Kecskemét"}) {
            shadowOf(newRoute).clickMenuItem(R.id.add_row);
            idle();
            NewRouteTest.typeRow(newRoute, NewRouteTest.rows(newRoute).getCount() - 1, stop);
        }
        click(newRoute.findViewById(R.id.new_route_optimization_button));
        List<String> rows = new ArrayList<>();
        for (Destination destination : routeDAO.getDestinations(1))
            rows.add(destination.getDetails());
        // The empty origin stays in front and keeps its empty text, while only the three named
        // stops are reordered behind it.
        assertEquals(Arrays.asList("", "Kecskemét", "Budapest", "Vác"), rows);
    }

    @Test
    public void beforeAnyFixTheEmptyOriginIsUnknownAndNotOptimized() {
        NewRouteActivity newRoute = newRoute();
        NewRouteTest.typeRow(newRoute, 0, "");
        // With no position yet, the stored origin is this fixed pair rather than a place.
        assertEquals(new LatLng(1000000, 1000000), new RouteDAO(app).getRouteOriginPoint(1));
        NewRouteTest.typeRow(newRoute, 1, "Vác");
        NewRouteTest.addRow(newRoute, "Eger");
        click(newRoute.findViewById(R.id.new_route_optimization_button));
        // Optimization gives up with a message, and the button is clickable again for a later try.
        assertEquals(string(R.string.optimization_not_possible), toast());
        assertTrue(newRoute.findViewById(R.id.new_route_optimization_button).isClickable());
    }

    @Test
    public void firstLocationUpdateSetsThePosition() {
        NewRouteActivity newRoute = newRoute();
        // The phone is placed only after the screen has started, so the origin must come from a
        // later location update.
        phoneAt("Szeged");
        NewRouteTest.typeRow(newRoute, 0, "");
        assertEquals(SZEGED, new RouteDAO(app).getRouteOriginPoint(1));
    }
}
