/*
 * Tests the map and navigation, with the map drawn by the MapRenderer stub, whose latest instance
 * records camera, map type, traffic, markers and polylines. Routes are typed or saved, and
 * navigation is started from NewRouteActivity or DestinationsActivity. The MapActivity intent
 * those screens fire is then started by hand. Moving the phone with phoneAt drives arrivals, and
 * the notification with id 1 is read for its title, text and sub text. Its content intent opens
 * the arrival or navigation screen.
 */
package com.ralrorel.ralrorel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.ralrorel.database.RouteDAO;

import org.junit.Test;

import stubs.MapRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestCase {

    private Notification notification() {
        // Navigation keeps posting under id 1, so each call sees the current state; the result is
        // null once navigation is put off.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void mapShowsThePositionInTheChosenView() {
        phoneAt("Szeged");
        MapActivity map = start(MapActivity.class, new Intent(app, MapActivity.class).putExtra("from", "main"));
        // last is the renderer of the most recently created map, so it is read again after every
        // new start.
        MapRenderer renderer = MapRenderer.last;
        assertEquals(new LatLng(46.2530, 20.1414), renderer.cameraTarget);
        assertTrue(renderer.myLocationEnabled);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, renderer.mapType);

        shadowOf(map).clickMenuItem(R.id.map_view);
        click(dialog(), R.id.dialog_radio_satellite);
        click(dialog(), R.id.dialog_checkbox_traffic);
        click(dialog(), R.id.close_map_view_dialog_button);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, renderer.mapType);
        assertTrue(renderer.trafficEnabled);

        // A fresh map keeps the satellite view and traffic chosen before, so the choice outlives
        // the first screen.
        start(MapActivity.class, new Intent(app, MapActivity.class).putExtra("from", "main"));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MapRenderer.last.mapType);
        assertTrue(MapRenderer.last.trafficEnabled);
    }

    private MapActivity navigate(int routeId) {
        // Robolectric records started activities instead of launching them, so the intent fired by
        // the start button is started here by hand.
        DestinationsActivity destinations = start(DestinationsActivity.class, new Intent(app, DestinationsActivity.class).putExtra("routeId", routeId));
        click(destinations.findViewById(R.id.start_navigation_button));
        return start(MapActivity.class, shadowOf(destinations).getNextStartedActivity());
    }

    /**
     * The first marker names the stop being navigated to; points is the size of the first
     * polyline.
     */
    private void assertNavigatingTo(String stop, int points) {
        assertEquals(stop, MapRenderer.last.markers.get(0).getTitle());
        assertEquals(points, MapRenderer.last.polylines.get(0).getPoints().size());
        assertEquals(string(R.string.navigation_is_in_progress), notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(stop, notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void navigationStartsFromNewRouteAndRouteDestinations() {
        phoneAt("Budapest");
        NewRouteActivity newRoute = start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", 2));
        NewRouteTest.typeRow(newRoute, 0, "Budapest");
        NewRouteTest.typeRow(newRoute, 1, "Eger");
        click(newRoute.findViewById(R.id.checkbox_save_new_route));
        // With the save box ticked, starting navigation fires the map intent without the save
        // dialog.
        click(newRoute.findViewById(R.id.start_navigation_button));
        start(MapActivity.class, shadowOf(newRoute).getNextStartedActivity());
        // The departure row counts as visited once navigation starts, so the map leads to Eger
        // with a two-point line.
        assertTrue(new RouteDAO(app).getDestinations(2).get(0).isVisited());
        assertNavigatingTo("Eger", 2);

        saveRoute(1, "Trip", "Budapest", "Vác", "Eger");
        navigate(1);
        assertTrue(new RouteDAO(app).getDestinations(1).get(0).isVisited());
        // Budapest is the departure, so only Vác and Eger get markers.
        assertEquals(2, MapRenderer.last.markers.size());
        assertNavigatingTo("Vác", 4);
    }

    private Intent opened(Notification notification) {
        // The saved intent is what tapping the notification would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Navigation from Budapest through Vác to Eger. */
    private MapActivity navigateTrip(String title) {
        phoneAt("Budapest");
        saveRoute(1, title, "Budapest", "Vác", "Eger");
        return navigate(1);
    }

    private ArrivedNotificationActivity arriveAtTheFirstStop() {
        // Moving the phone onto the stop raises the arrival notification opened here.
        phoneAt("Vác");
        return start(ArrivedNotificationActivity.class, opened(notification()));
    }

    private void assertBackOnTheMainMenu(Activity screen, MapActivity map) {
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.isFinishing());
    }

    @Test
    public void arrivingAndContinuingToTheLastStop() {
        MapActivity map = navigateTrip("Trip");
        ArrivedNotificationActivity arrived = arriveAtTheFirstStop();
        // Row 1, Vác, is marked visited on arrival, and the arrival screen shows the current place
        // and the next stop.
        assertTrue(new RouteDAO(app).getDestinations(1).get(1).isVisited());
        assertEquals(string(R.string.you_arrived_in), notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vác", text(arrived.getWindow().getDecorView(), R.id.actual_position));
        assertEquals("Eger", text(arrived.getWindow().getDecorView(), R.id.next_destination));
        click(arrived.findViewById(R.id.continue_navigation));
        assertTrue(arrived.isFinishing());
        assertNavigatingTo("Eger", 2);

        // Reaching the last stop marks it visited, reports the end in the sub text and closes the
        // map.
        phoneAt("Eger");
        assertTrue(new RouteDAO(app).getDestinations(1).get(2).isVisited());
        assertEquals(string(R.string.navigation_finished), notification().extras.getString(Notification.EXTRA_SUB_TEXT));
        assertTrue(map.isFinishing());
    }

    @Test
    public void continueLaterOnANamedRouteReturnsToTheMainMenu() {
        MapActivity map = navigateTrip("Trip");
        ArrivedNotificationActivity arrived = arriveAtTheFirstStop();
        // The drop option is hidden for a route that has a title.
        assertEquals(View.GONE, arrived.findViewById(R.id.drop_route).getVisibility());
        click(arrived.findViewById(R.id.continue_later));
        assertBackOnTheMainMenu(arrived, map);
    }

    @Test
    public void continueLaterOnAnUnnamedRouteAsksForANameFirst() {
        MapActivity map = navigateTrip("");
        ArrivedNotificationActivity arrived = arriveAtTheFirstStop();
        click(arrived.findViewById(R.id.continue_later));
        // An untitled route asks for a name first, and the map stays open until the name is
        // confirmed.
        assertTrue(dialog() instanceof SaveRouteDialog);
        assertFalse(map.isFinishing());
        type(dialog(), R.id.save_route_title_input, "Trip");
        click(dialog(), R.id.confirm_save_route_dialog_button);
        assertEquals("Trip", new RouteDAO(app).getRouteTitle(1));
        assertBackOnTheMainMenu(arrived, map);
    }

    @Test
    public void droppingTheRouteClosesTheMap() {
        MapActivity map = navigateTrip("");
        ArrivedNotificationActivity arrived = arriveAtTheFirstStop();
        click(arrived.findViewById(R.id.drop_route));
        // The delete dialog's confirm button is what agrees to dropping the route.
        click(dialog(), R.id.confirm_delete_address_dialog_button);
        assertBackOnTheMainMenu(arrived, map);
    }

    @Test
    public void skipAndContinueLaterFromTheNavigationNotification() {
        MapActivity map = navigateTrip("Trip");
        NavigationNotificationActivity navigation = start(NavigationNotificationActivity.class, opened(notification()));
        assertEquals("Vác", text(navigation.getWindow().getDecorView(), R.id.navigation_to));
        click(navigation.findViewById(R.id.skip_destination));
        click(dialog(), R.id.confirm_delete_address_dialog_button);
        // Skipping marks Vác missed rather than visited and moves navigation on to Eger.
        assertTrue(new RouteDAO(app).getDestinations(1).get(1).isMissed());
        assertTrue(navigation.isFinishing());
        assertNavigatingTo("Eger", 2);
        // The way on starts at the last stop reached.
        assertEquals(new LatLng(47.4979, 19.0402), MapRenderer.last.polylines.get(0).getPoints().get(0));

        navigation = start(NavigationNotificationActivity.class, opened(notification()));
        // Eger is the last stop, so there is nothing to skip and the button is hidden.
        assertEquals(View.GONE, navigation.findViewById(R.id.skip_destination).getVisibility());
        click(navigation.findViewById(R.id.continue_navigation_later));
        // Continuing later removes the navigation notification.
        assertNull(notification());
        assertBackOnTheMainMenu(navigation, map);
    }

    @Test
    public void roundTripLeadsBackToTheDeparture() {
        phoneAt("Budapest");
        // The departure row is left empty, so the origin pair is stored directly and round trip is
        // switched on.
        saveRoute(1, "Trip", "", "Vác");
        RouteDAO routeDAO = new RouteDAO(app);
        routeDAO.updateOriginPointRouteData(1, 47.4979, 19.0402);
        routeDAO.updateRoundtripRouteData(1, true);
        MapActivity map = navigate(1);
        assertNavigatingTo("Vác", 4);
        phoneAt("Vác");
        ArrivedNotificationActivity arrived = start(ArrivedNotificationActivity.class, opened(notification()));
        click(arrived.findViewById(R.id.continue_navigation));
        // On a round trip the map stays open after the last named stop, and the next target shown
        // is the phone's own location title.
        assertFalse(map.isFinishing());
        assertEquals(string(R.string.my_location_title), notification().extras.getString(Notification.EXTRA_TEXT));
        phoneAt("Budapest");
        // Coming back to the departure ends navigation and closes the map.
        assertEquals(string(R.string.navigation_finished), notification().extras.getString(Notification.EXTRA_SUB_TEXT));
        assertTrue(map.isFinishing());
    }
}
