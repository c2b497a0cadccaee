package com.ralrorel.ralrorel;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.ralrorel.database.RouteDAO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DestinationsTest extends AppTestCase {

    private DestinationsActivity destinations(int routeId) {
        return start(DestinationsActivity.class, new Intent(app, DestinationsActivity.class).putExtra("routeId", routeId).putExtra("title", "Trip"));
    }

    private static ListView list(DestinationsActivity destinations) {
        return (ListView) destinations.findViewById(R.id.route_destinations_list_view);
    }

    private static String stops(DestinationsActivity destinations) {
        StringBuilder stops = new StringBuilder();
        for (int i = 0; i < list(destinations).getCount(); i++)
            stops.append(i == 0 ? "" : ",").append(text(row(list(destinations), i), R.id.destination_title));
        return stops.toString();
    }

    @Test
    public void marksAndRestart() {
        saveRoute(1, "Trip", "Vác", "Eger", "Tata");
        RouteDAO routeDAO = new RouteDAO(app);
        routeDAO.setDestinationVisited(1, 1, true);
        routeDAO.setDestinationVisited(1, 2, true);
        routeDAO.setDestinationMissed(1, 3, true);
        DestinationsActivity destinations = destinations(1);
        assertEquals(View.VISIBLE, row(list(destinations), 1).findViewById(R.id.visited_tick).getVisibility());
        assertEquals(View.GONE, row(list(destinations), 1).findViewById(R.id.missed_cross).getVisibility());
        assertEquals(View.VISIBLE, row(list(destinations), 2).findViewById(R.id.missed_cross).getVisibility());
        assertEquals(View.GONE, row(list(destinations), 2).findViewById(R.id.visited_tick).getVisibility());

        View restart = destinations.findViewById(R.id.start_again);
        assertEquals(View.VISIBLE, restart.getVisibility());
        click(restart);
        assertEquals(View.GONE, restart.getVisibility());
        assertEquals(View.GONE, row(list(destinations), 1).findViewById(R.id.visited_tick).getVisibility());
        assertEquals(1, routeDAO.getFirstNotVisitedAddressNr(1));
    }

    @Test
    public void addEditDeleteAndMoveStops() {
        saveRoute(1, "Trip", "Vác", "Eger");
        DestinationsActivity destinations = destinations(1);
        row(list(destinations), 1).findViewById(R.id.update_delete_destination_button).performLongClick();
        idle();
        assertEquals(string(R.string.delete_not_possible), toast());

        shadowOf(destinations).clickMenuItem(R.id.add_destination);
        click(dialog(), R.id.save_new_destination_dialog_button);
        assertEquals(string(R.string.no_address_error), toast());
        type(dialog(), R.id.new_destination_details_input, "Tata");
        click(dialog(), R.id.save_new_destination_dialog_button);
        assertEquals("Vác,Eger,Tata", stops(destinations));

        click(row(list(destinations), 1).findViewById(R.id.update_delete_destination_button));
        assertEquals("Szeged", enterAt(dialog(), R.id.update_destination_details_input, "Szeged", 2));
        click(dialog(), R.id.confirm_update_destination_dialog_button);
        assertEquals("Vác,Szeged,Tata", stops(destinations));

        click(row(list(destinations), 1).findViewById(R.id.down_button));
        assertEquals("Vác,Tata,Szeged", stops(destinations));
        click(row(list(destinations), 2).findViewById(R.id.up_button));
        click(row(list(destinations), 1).findViewById(R.id.up_button));
        assertEquals("Szeged,Vác,Tata", stops(destinations));

        longPress(row(list(destinations), 1).findViewById(R.id.update_delete_destination_button));
        assertTrue(dialog() instanceof DeleteDestinationDialog);
        click(dialog(), R.id.confirm_delete_address_dialog_button);
        assertEquals("Szeged,Tata", stops(destinations));
    }

    @Test
    public void onlyDeletingTheFirstRowForgetsTheOriginPoint() {
        saveRoute(1, "Trip", "", "Vác", "Eger");
        RouteDAO routeDAO = new RouteDAO(app);
        routeDAO.updateOriginPointRouteData(1, 47.4979, 19.0402);
        DestinationsActivity destinations = destinations(1);
        row(list(destinations), 0).findViewById(R.id.update_delete_destination_button).performLongClick();
        click(dialog(), R.id.cancel_delete_address_dialog_button);
        assertEquals(new LatLng(47.4979, 19.0402), routeDAO.getRouteOriginPoint(1));

        row(list(destinations), 0).findViewById(R.id.update_delete_destination_button).performLongClick();
        click(dialog(), R.id.confirm_delete_address_dialog_button);
        assertEquals("Vác,Eger", stops(destinations));
        assertEquals(new LatLng(1000000, 1000000), routeDAO.getRouteOriginPoint(1));
    }

    @Test
    public void aRecycledRowShowsAndDoesWhatItsNewStopAllows() {
        saveRoute(1, "Trip", "Vác", "Eger", "Tata");
        new RouteDAO(app).setDestinationVisited(1, 1, true);
        ListView list = list(destinations(1));
        View visited = row(list, 0), pending = list.getChildAt(1);
        // Scrolling hands the visited first row's view to the last row, and the second row's to the first.
        list.getAdapter().getView(2, visited, list);
        assertEquals(View.VISIBLE, visited.findViewById(R.id.up_button).getVisibility());
        assertNull(visited.findViewById(R.id.update_delete_destination_button).getBackground());
        list.getAdapter().getView(0, pending, list);
        click(pending.findViewById(R.id.update_delete_destination_button));
        assertNull(dialog());
    }

    @Test
    public void roundTripIsKeptAfterLeaving() {
        saveRoute(1, "Trip", "Vác", "Eger");
        DestinationsActivity destinations = destinations(1);
        click(destinations.findViewById(R.id.checkbox_back_to_origin));
        destinations.finish();
        assertTrue(((CheckBox) destinations(1).findViewById(R.id.checkbox_back_to_origin)).isChecked());
    }
}
