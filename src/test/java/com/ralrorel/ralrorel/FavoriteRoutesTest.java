package com.ralrorel.ralrorel;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.database.RouteDAO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoriteRoutesTest extends AppTestCase {

    private FavoriteRoutesActivity favorites() {
        return start(FavoriteRoutesActivity.class, new Intent(app, FavoriteRoutesActivity.class));
    }

    private static ListView list(FavoriteRoutesActivity favorites) {
        return (ListView) favorites.findViewById(R.id.route_list_view);
    }

    @Test
    public void listsRoutesWithTheirAddressCount() {
        favorites();
        assertEquals(string(R.string.no_favorite_routes), toast());

        saveRoute(1, "Trip", "Szeged", "Pécs", "Eger");
        saveRoute(2, "Editing in progress", "Vác", "Tata");
        FavoriteRoutesActivity favorites = favorites();
        assertEquals(2, list(favorites).getCount());
        TextView unsaved = (TextView) row(list(favorites), 0).findViewById(R.id.route_title);
        assertEquals("<" + string(R.string.unsaved_route) + ">", unsaved.getText().toString());
        assertEquals(Color.RED, unsaved.getCurrentTextColor());
        assertEquals("Trip", text(row(list(favorites), 1), R.id.route_title));
        assertEquals(string(R.string.number_of_addresses) + " 2", text(row(list(favorites), 1), R.id.route_info));
    }

    @Test
    public void searchRenameDeleteAndOpenARoute() {
        saveRoute(1, "Balaton trip", "Siófok", "Tata");
        saveRoute(2, "Work", "Vác", "Eger");
        FavoriteRoutesActivity favorites = favorites();

        shadowOf(favorites).clickMenuItem(R.id.search_in_routes);
        click(dialog(), R.id.search_route_button);
        assertEquals(string(R.string.no_search_data_error), toast());
        type(dialog(), R.id.search_route_title_input, "laton");
        click(dialog(), R.id.search_route_button);
        assertEquals(1, list(favorites).getCount());
        assertEquals("Balaton trip", text(row(list(favorites), 0), R.id.route_title));
        shadowOf(favorites).clickMenuItem(R.id.search_in_routes);
        type(dialog(), R.id.search_route_title_input, "Garden");
        click(dialog(), R.id.search_route_button);
        assertEquals(0, list(favorites).getCount());
        assertEquals(string(R.string.no_search_result), toast());
        shadowOf(favorites).clickMenuItem(R.id.refresh_routes);
        idle();
        assertEquals(2, list(favorites).getCount());

        click(row(list(favorites), 1).findViewById(R.id.update_delete_route_title_button));
        type(dialog(), R.id.update_route_title_input, "");
        click(dialog(), R.id.confirm_update_route_dialog_button);
        assertEquals(string(R.string.no_title_error), toast());
        type(dialog(), R.id.update_route_title_input, "Commute");
        click(dialog(), R.id.confirm_update_route_dialog_button);
        assertEquals("Commute", text(row(list(favorites), 1), R.id.route_title));

        longPress(row(list(favorites), 0).findViewById(R.id.update_delete_route_title_button));
        assertTrue(dialog() instanceof DeleteRouteDialog);
        click(dialog(), R.id.confirm_delete_address_dialog_button);
        assertEquals(1, list(favorites).getCount());
        RouteDAO routeDAO = new RouteDAO(app);
        assertEquals(0, routeDAO.getAddressNr(1));
        assertEquals("", routeDAO.getRouteTitle(1));

        click(row(list(favorites), 0).findViewById(R.id.route_details_button));
        Intent details = shadowOf(favorites).getNextStartedActivity();
        assertEquals(DestinationsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("routeId", 0));
        assertTrue(start(DestinationsActivity.class, details).getTitle().toString().equals("Commute"));
    }
}
