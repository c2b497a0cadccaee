package com.ralrorel.ralrorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.ralrorel.database.AddressDAO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressBookTest extends AppTestCase {

    private AddressesActivity addressBook(String from) {
        return start(AddressesActivity.class, new Intent(app, AddressesActivity.class).putExtra("from", from));
    }

    private ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.address_list_view);
    }

    private void addAddress(AddressesActivity book, String title, String details) {
        shadowOf(book).clickMenuItem(R.id.add_new_address);
        type(dialog(), R.id.new_address_title_input, title);
        type(dialog(), R.id.new_address_details_input, details);
        click(dialog(), R.id.save_new_address_dialog_button);
    }

    @Test
    public void addEditAndDeleteAddresses() {
        AddressesActivity book = addressBook("main");
        assertEquals(string(R.string.no_favorite_addresses), toast());

        addAddress(book, "Work", "Szeged");
        addAddress(book, "Home", "Budapest");
        assertEquals(2, list(book).getCount());
        assertEquals("Home", text(row(list(book), 0), R.id.address_title));

        click(row(list(book), 1));
        Dialog edit = dialog();
        assertTrue(edit instanceof UpdateAddressDialog);
        assertEquals("Work", text(edit.getWindow().getDecorView(), R.id.update_address_title_input));
        assertEquals("Szeged", text(edit.getWindow().getDecorView(), R.id.update_address_details_input));
        type(edit, R.id.update_address_details_input, "Pécs");
        click(edit, R.id.save_update_address_dialog_button);
        assertEquals("Pécs", text(row(list(book), 1), R.id.address_details));

        longPress(row(list(book), 0));
        assertTrue(dialog() instanceof DeleteAddressDialog);
        click(dialog(), R.id.cancel_delete_address_dialog_button);
        assertEquals(2, list(book).getCount());
        row(list(book), 0).performLongClick();
        click(dialog(), R.id.confirm_delete_address_dialog_button);
        assertEquals(1, list(book).getCount());
        assertEquals("Work", text(row(list(book), 0), R.id.address_title));
    }

    @Test
    public void searchByTitleOrAddress() {
        AddressDAO addressDAO = new AddressDAO(app);
        addressDAO.save(address("Home", "Budapest"));
        addressDAO.save(address("Work", "Szeged"));
        AddressesActivity book = addressBook("main");

        search(book, "ork", "");
        assertEquals(1, list(book).getCount());
        assertEquals("Work", text(row(list(book), 0), R.id.address_title));
        shadowOf(book).clickMenuItem(R.id.search_in_addresses);
        assertEquals("dapest", enterAt(dialog(), R.id.search_address_details_input, "dapest", 3));
        click(dialog(), R.id.search_address_button);
        assertEquals(1, list(book).getCount());
        assertEquals("Home", text(row(list(book), 0), R.id.address_title));
        search(book, "Garden", "");
        assertEquals(0, list(book).getCount());
        assertEquals(string(R.string.no_search_result), toast());

        search(book, "", "");
        assertEquals(string(R.string.no_search_data_error), toast());
        assertTrue(dialog().isShowing());
        type(dialog(), R.id.search_address_title_input, "Home");
        type(dialog(), R.id.search_address_details_input, "Budapest");
        click(dialog(), R.id.search_address_button);
        assertEquals(string(R.string.too_much_search_data_error), toast());
        click(dialog(), R.id.cancel_search_address_dialog_button);

        shadowOf(book).clickMenuItem(R.id.refresh_addresses);
        idle();
        assertEquals(2, list(book).getCount());
    }

    private void search(AddressesActivity book, String title, String details) {
        shadowOf(book).clickMenuItem(R.id.search_in_addresses);
        type(dialog(), R.id.search_address_title_input, title);
        type(dialog(), R.id.search_address_details_input, details);
        click(dialog(), R.id.search_address_button);
    }

    private static Address address(String title, String details) {
        Address address = new Address();
        address.setTitle(title);
        address.setDetails(details);
        return address;
    }

    @Test
    public void addressDialogsRefuseWhatIsMissing() {
        new AddressDAO(app).save(address("Home", "Budapest"));
        AddressesActivity book = addressBook("main");
        String[][] cases = {
                {"", "Szeged", string(R.string.no_title_error)},
                {" Work", "Szeged", string(R.string.title_starts_with_space_error)},
                {"Work", "", string(R.string.no_address_error)},
                {"Work", " Szeged", string(R.string.address_starts_with_space_error)}};
        for (String[] c : cases) {
            shadowOf(book).clickMenuItem(R.id.add_new_address);
            type(dialog(), R.id.new_address_title_input, c[0]);
            type(dialog(), R.id.new_address_details_input, c[1]);
            click(dialog(), R.id.save_new_address_dialog_button);
            assertEquals(c[2], toast());
            assertTrue(dialog().isShowing());
            click(dialog(), R.id.cancel_new_address_dialog_button);

            click(row(list(book), 0));
            type(dialog(), R.id.update_address_title_input, c[0]);
            type(dialog(), R.id.update_address_details_input, c[1]);
            click(dialog(), R.id.save_update_address_dialog_button);
            assertEquals(c[2], toast());
            assertTrue(dialog().isShowing());
            click(dialog(), R.id.cancel_update_address_dialog_button);
        }
        assertEquals(1, list(book).getCount());
        assertEquals("Budapest", new AddressDAO(app).getAllAddresses().get(0).getDetails());
    }

    @Test
    public void pickedAddressGoesBackToTheScreenThatAsked() {
        new AddressDAO(app).save(address("Home", "Budapest"));
        NewRouteActivity newRoute = start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", 1));
        ListView rows = (ListView) newRoute.findViewById(R.id.new_route_destination_list);
        click(row(rows, 1).findViewById(R.id.new_route_list_from_address_button));
        pickFirstAddress(newRoute);
        assertEquals("Budapest", text(row(rows, 1), R.id.new_route_destination_input));

        saveRoute(2, "Trip", "Szeged", "Pécs");
        DestinationsActivity destinations = start(DestinationsActivity.class, new Intent(app, DestinationsActivity.class).putExtra("routeId", 2));
        shadowOf(destinations).clickMenuItem(R.id.add_destination);
        click(dialog(), R.id.new_address_dialog_from_address_button);
        pickFirstAddress(destinations);
        assertTrue(dialog() instanceof NewDestinationDialog);
        assertEquals("Budapest", text(dialog().getWindow().getDecorView(), R.id.new_destination_details_input));
        click(dialog(), R.id.cancel_new_destination_dialog_button);

        click(row((ListView) destinations.findViewById(R.id.route_destinations_list_view), 1).findViewById(R.id.update_delete_destination_button));
        click(dialog(), R.id.update_destination_dialog_from_address_button);
        pickFirstAddress(destinations);
        assertTrue(dialog() instanceof UpdateDestinationDialog);
        assertEquals("Budapest", text(dialog().getWindow().getDecorView(), R.id.update_destination_details_input));
    }

    private void pickFirstAddress(Activity asker) {
        ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        AddressesActivity book = start(AddressesActivity.class, request.intent);
        click(row(list(book), 0));
        assertTrue(book.isFinishing());
        shadowOf(asker).receiveResult(request.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        idle();
    }
}
