/*
 * Checks route optimization from the new-route screen and from a saved route's destinations
 * screen, reading the stored order back through RouteDAO. Besides plain reordering it covers a
 * round trip, an address that cannot be found, failing Directions responses and a route with too
 * many rows. The failing responses come from a local HTTP server. It also checks the JSON parser
 * that turns a Directions response into points and a summed distance. The failure cases check that
 * the stored order was left alone.
 */
package com.ralrorel.ralrorel;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ralrorel.database.RouteDAO;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptimizationTest extends AppTestCase {

    /**
     * Details of the stored rows in stored order; NewRouteTest uses it as well.
     */
    static List<String> rows(Application app, int routeId) {
        List<String> rows = new ArrayList<>();
        for (Destination destination : new RouteDAO(app).getDestinations(routeId))
            rows.add(destination.getDetails());
        return rows;
    }

    private DestinationsActivity optimizeSaved(int routeId) {
        DestinationsActivity destinations = start(DestinationsActivity.class, new Intent(app, DestinationsActivity.class).putExtra("routeId", routeId));
        click(destinations.findViewById(R.id.route_optimization_button));
        return destinations;
    }

    @Test
    public void newRouteIsReorderedIntoTheShortestOrder() {
        NewRouteActivity newRoute = start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", 1));
        NewRouteTest.typeRow(newRoute, 0, "Budapest");
        NewRouteTest.typeRow(newRoute, 1, "Szeged");
        for (String stop : new String[]{"Vác", "Kecskemét"})
            NewRouteTest.addRow(newRoute, stop);
        View optimize = newRoute.findViewById(R.id.new_route_optimization_button);
        click(optimize);
        // Budapest stays first and the other stops are reordered to Vác, Kecskemét, Szeged.
        assertEquals(Arrays.asList("Budapest", "Vác", "Kecskemét", "Szeged"), rows(app, 1));
        assertEquals(string(R.string.route_optimalized), toast());
        // A clickable button and a hidden progress bar show that the optimization has fully
        // finished.
        assertTrue(optimize.isClickable());
        assertEquals(View.GONE, newRoute.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void savedRouteIsReorderedIntoTheShortestOrder() {
        saveRoute(1, "Trip", "Budapest", "Szeged", "Vác", "Kecskemét");
        DestinationsActivity destinations = optimizeSaved(1);
        assertEquals(Arrays.asList("Budapest", "Vác", "Kecskemét", "Szeged"), rows(app, 1));
        assertEquals(string(R.string.route_optimalized), toast());
        assertTrue(destinations.findViewById(R.id.route_optimization_button).isClickable());
    }

    @Test
    public void roundTripCountsTheWayBack() {
        // Without the way back the shortest order would be Érd, Gödöllő, Vác.
        saveRoute(1, "Round trip", "Budapest", "Vác", "Gödöllő", "Érd");
        new RouteDAO(app).updateRoundtripRouteData(1, true);
        optimizeSaved(1);
        // Counting the way back to Budapest puts Gödöllő before Vác.
        assertEquals(Arrays.asList("Budapest", "Gödöllő", "Vác", "Érd"), rows(app, 1));
    }

    @Test
    public void unknownStopKeepsTheOrder() {
        saveRoute(1, "Trip", "Budapest", "Szeged", "Atlantis", "Vác");
        optimizeSaved(1);
        // showedToast looks through every toast shown, so the not-found message is found even
        // though a later toast says that optimization is not possible.
        assertTrue(ShadowToast.showedToast(string(R.string.no_location_found_error) + " Atlantis. " + string(R.string.try_again)));
        assertEquals(string(R.string.optimization_not_possible), toast());
        assertEquals(Arrays.asList("Budapest", "Szeged", "Atlantis", "Vác"), rows(app, 1));
    }

    @Test
    public void aFailedDirectionsRequestStopsTheOptimization() throws Exception {
        saveRoute(1, "Trip", "Budapest", "Szeged", "Vác", "Kecskemét");
        // The first request fails, then only a later one.
        for (final int answered : new int[]{0, 1}) {
            ShadowToast.reset();
            // A one-element array lets the handler lambda count the requests.
            final int[] requests = {0};
            // Port 0 lets the system pick a free port, which is read back when the URL is built.
            HttpServer directions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            directions.createContext("/", exchange -> {
                byte[] oneKilometre = "{\"routes\":[{\"legs\":[{\"distance\":{\"value\":1000},\"steps\":[]}]}]}".getBytes();
                // Request n, counted from 0, gets 200 only while n < answered. With answered 0 the
                // first request gets 500; with answered 1 the first gets 200 and the second gets
                // 500. The one-kilometre body is sent either way.
                exchange.sendResponseHeaders(requests[0]++ < answered ? 200 : 500, oneKilometre.length);
                exchange.getResponseBody().write(oneKilometre);
                exchange.close();
            });
            directions.start();
            // Points the Directions requests at the local server for this round.
            prefs.edit().putString("mapsApiUrl", "http://127.0.0.1:" + directions.getAddress().getPort() + "/").commit();
            DestinationsActivity destinations = optimizeSaved(1);
            // The server is stopped before the assertions, so the result checked below comes from
            // requests made while the click ran.
            directions.stop(0);
            assertEquals(string(R.string.optimization_not_possible), toast());
            assertEquals(Arrays.asList("Budapest", "Szeged", "Vác", "Kecskemét"), rows(app, 1));
            assertTrue(destinations.findViewById(R.id.route_optimization_button).isClickable());
        }
    }

    @Test
    public void elevenRowsAreTooMany() {
        // Eleven rows are more than optimization will take, so it refuses with a message and row 1
        // stays Vác.
        saveRoute(1, "Trip", "Budapest", "Vác", "Eger", "Tata", "Pécs", "Győr", "Sopron", "Szeged", "Siófok", "Érd", "Miskolc");
        DestinationsActivity destinations = optimizeSaved(1);
        assertEquals(string(R.string.optimalization_unavailable), toast());
        assertEquals("Vác", rows(app, 1).get(1));
        assertTrue(destinations.findViewById(R.id.route_optimization_button).isClickable());
    }

    @Test
    public void parserSumsTheLegsAndDecodesThePoints() throws Exception {
        JSONObject response = new JSONObject("{\"routes\":[{\"legs\":["
                + "{\"distance\":{\"value\":1000},\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}]},"
                + "{\"distance\":{\"value\":2500},\"steps\":[{\"polyline\":{\"points\":\"_mqNvxq`@\"}}]}]}]}");
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(response);
        // One route comes back. Its first entry holds the summed distance, 1000 + 2500 = 3500, and
        // the three decoded points follow it at indexes 1 to 3.
        assertEquals(1, routes.size());
        List<HashMap<String, String>> route = routes.get(0);
        assertEquals("3500", route.get(0).get("distanceValue"));
        assertEquals(4, route.size());
        assertEquals(38.5, Double.parseDouble(route.get(1).get("lat")), 1e-9);
        assertEquals(-120.2, Double.parseDouble(route.get(1).get("lng")), 1e-9);
        assertEquals(40.7, Double.parseDouble(route.get(2).get("lat")), 1e-9);
        assertEquals(-120.95, Double.parseDouble(route.get(2).get("lng")), 1e-9);
        assertEquals(2.552, Double.parseDouble(route.get(3).get("lat")), 1e-9);
        assertEquals(-5.503, Double.parseDouble(route.get(3).get("lng")), 1e-9);
    }
}
