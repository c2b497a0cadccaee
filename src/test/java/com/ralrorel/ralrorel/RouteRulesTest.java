/*
 * Checks the rules behind row numbers and visited stops, using RouteDAO together with
 * NewRouteActivity and DestinationsActivity. It covers how the nr of each row follows deletions
 * and new rows. It also checks that visited and missed stops shape the list both screens work on
 * alike, and that only the first row may be emptied to stand for the phone's position.
 */
package com.ralrorel.ralrorel;

import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.ralrorel.database.RouteDAO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RouteRulesTest extends AppTestCase {

    /**
     * Collects the nr of each destination in list order, for comparing with expected numbers.
     */
    private static List<Integer> nrs(ArrayList<Destination> destinations) {
        List<Integer> nrs = new ArrayList<>();
        for (Destination destination : destinations)
            nrs.add(destination.getNr());
        return nrs;
    }

    @Test
    public void addNrsFollowDeletesAndNewRows() {
        saveRoute(1, "Trip", "Vác", "Eger", "Tata", "Pécs");
        RouteDAO routeDAO = new RouteDAO(app);
        // Removes the row at position 1, the one with nr 2; the rest keep their numbers, giving 1,
        // 3, 4.
        routeDAO.deleteRow(1, 1);
        assertEquals(Arrays.asList(1, 3, 4), nrs(routeDAO.getDestinations(1)));
        // Position 1 now holds nr 3.
        assertEquals(3, routeDAO.getAddNr(1, 1));
        // Removes the row with the highest nr, 4, leaving 1 and 3.
        routeDAO.deleteLastAddress(1);
        assertEquals(Arrays.asList(1, 3), nrs(routeDAO.getDestinations(1)));

        NewRouteActivity newRoute = start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", 1));
        // A new empty row takes the highest nr plus one. With nr 3 the highest this gives 3 + 1 =
        // 4. After nr 3 is raised to 7 it gives 8, and route 2, which has no rows, starts at 1.
        assertEquals(4, newRoute.setEmptyDestination().getNr());
        routeDAO.updateDestinationAddNr(1, 3, 7);
        assertEquals(8, newRoute.setEmptyDestination().getNr());
        saveRoute(2, "Empty");
        // Pointing the screen at route 2 makes the next empty row come from that route.
        newRoute.routeId = 2;
        assertEquals(1, newRoute.setEmptyDestination().getNr());
    }

    @Test
    public void visitedStopsBecomeTheStartAndMissedOnesDrop() {
        saveRoute(1, "Trip", "Vác", "Eger", "Tata", "Pécs", "Szeged");
        RouteDAO routeDAO = new RouteDAO(app);
        // nr 2, Eger, is visited and nr 4, Pécs, is missed.
        routeDAO.setDestinationVisited(1, 2, true);
        routeDAO.setDestinationMissed(1, 4, true);
        NewRouteActivity newRoute = start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", 1));
        DestinationsActivity destinations = start(DestinationsActivity.class, new Intent(app, DestinationsActivity.class).putExtra("routeId", 1));

        // Both screens apply the same rules and must agree.
        newRoute.clearVisitedDestinations();
        newRoute.clearVisitedDestinationNames();
        destinations.clearVisitedDestinations();
        destinations.clearVisitedDestinationNames();
        List<String> expected = Arrays.asList("Eger", "Tata", "Szeged");
        // Vác, before the visited stop, drops out and Eger stays as the start. The missed Pécs is
        // left out, and firstIsVisited records that the list begins at a visited stop.
        assertEquals(expected, newRoute.destinations);
        assertEquals(expected, destinations.destinations);
        assertEquals(Arrays.asList(2, 3, 5), nrs(newRoute.notVisitedDestinations));
        assertEquals(Arrays.asList(2, 3, 5), nrs(destinations.notVisitedDestinations));
        assertTrue(newRoute.firstIsVisited);
        assertTrue(destinations.firstIsVisited);

        // After the restart nothing is visited and Eger is only missed. Eger drops, Vác stays
        // first, and firstIsVisited is false.
        routeDAO.restartRoute(1);
        routeDAO.setDestinationMissed(1, 2, true);
        newRoute.updateView();
        destinations.updateView();
        // Lets the refreshed lists settle before the names are rebuilt.
        idle();
        newRoute.clearVisitedDestinationNames();
        destinations.clearVisitedDestinationNames();
        expected = Arrays.asList("Vác", "Tata", "Pécs", "Szeged");
        assertEquals(expected, newRoute.destinations);
        assertEquals(expected, destinations.destinations);
        assertFalse(newRoute.firstIsVisited);
        assertFalse(destinations.firstIsVisited);
    }

    @Test
    public void onlyTheFirstRowMayBeLeftEmptyForMyLocation() {
        phoneAt("Szeged");
        saveRoute(1, "Trip", "Vác", "Eger");
        RouteDAO routeDAO = new RouteDAO(app);
        routeDAO.deleteRow(1, 0);
        saveRouteRow(routeDAO, 1, 5, "Tata");
        DestinationsActivity destinations = start(DestinationsActivity.class, new Intent(app, DestinationsActivity.class).putExtra("routeId", 1));
        ListView list = (ListView) destinations.findViewById(R.id.route_destinations_list_view);

        // Emptying the second row is refused with an error, and its stored text stays Tata.
        click(row(list, 1).findViewById(R.id.update_delete_destination_button));
        type(dialog(), R.id.update_destination_details_input, "");
        click(dialog(), R.id.confirm_update_destination_dialog_button);
        assertEquals(string(R.string.no_address_error), toast());
        assertEquals("Tata", routeDAO.getDestinationDetailsByAddNr(1, 5));

        // The first row, now Eger with nr 2 since nr 1 was deleted, may be emptied. The dialog
        // closes and the stored origin becomes the phone's position.
        click(row(list, 0).findViewById(R.id.update_delete_destination_button));
        type(dialog(), R.id.update_destination_details_input, "");
        click(dialog(), R.id.confirm_update_destination_dialog_button);
        assertFalse(dialog().isShowing());
        assertEquals("", routeDAO.getDestinationDetailsByAddNr(1, 2));
        assertEquals(new LatLng(46.2530, 20.1414), routeDAO.getRouteOriginPoint(1));
        // The emptied first row is shown under the my-location title.
        assertEquals(string(R.string.my_location_title), text(row(list, 0), R.id.destination_title));
    }

    private static void saveRouteRow(RouteDAO routeDAO, int routeId, int nr, String details) {
        Destination destination = new Destination();
        // The route id goes in the destination's id field; nr 5 leaves a gap after nr 2.
        destination.setId(routeId);
        destination.setNr(nr);
        destination.setDetails(details);
        routeDAO.addNewDestination(destination);
    }
}
