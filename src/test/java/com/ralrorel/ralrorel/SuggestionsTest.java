/*
 * Checks place suggestions in four inputs: the rows of NewRouteActivity, the new-address dialog of
 * AddressesActivity, and the add and update dialogs of DestinationsActivity. The suggest helper
 * types text and polls the input's adapter, because the suggestions are fetched on the filter's
 * thread and only show up later. In the new-route row the test also picks a suggestion and checks
 * that it is stored in the database and shown back in the row.
 */
package com.ralrorel.ralrorel;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrorel.database.RouteDAO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SuggestionsTest extends AppTestCase {

    /**
     * Expected suggestions for any casing of "buda". Order matters, because assertEquals compares
     * whole lists.
     */
    private static final List<String> BUDA = Arrays.asList("Budapest", "Budapest Keleti pályaudvar",
            "Budapest Nyugati pályaudvar", "Budapest Déli pályaudvar", "Budai Vár", "Óbuda", "Budaörs");

    /** Types the text and waits for the suggestions, which are fetched on the filter's thread. */
    private static List<String> suggest(AutoCompleteTextView input, String text, boolean any) throws InterruptedException {
        input.setText(text);
        List<String> suggestions = new ArrayList<>();
        // With any set to true, this polls until the adapter holds at least one item, up to 250
        // rounds of 20 ms (about 5 seconds). If time runs out, the empty list is returned.
        for (int i = 0; i < 250 && suggestions.isEmpty() == any; i++) {
            Thread.sleep(20);
            // Filter results are published on the main thread, so the adapter is read only after
            // pending main-thread work has run.
            idle();
            ListAdapter adapter = input.getAdapter();
            // The list is refilled each round, so it holds only the adapter's latest items and
            // never a mix of two rounds.
            suggestions.clear();
            for (int j = 0; j < adapter.getCount(); j++)
                suggestions.add((String) adapter.getItem(j));
        }
        return suggestions;
    }

    @Test
    public void newRouteRowSuggestsAndStoresThePickedPlace() throws Exception {
        NewRouteActivity newRoute = start(NewRouteActivity.class, new Intent(app, NewRouteActivity.class).putExtra("routeId", 1));
        ListView rows = NewRouteTest.rows(newRoute);
        AutoCompleteTextView input = (AutoCompleteTextView) row(rows, 1).findViewById(R.id.new_route_destination_input);
        List<String> suggestions = suggest(input, "buda", true);
        assertEquals(BUDA, suggestions);

        input.setText(suggestions.get(6));
        // Position 6 is BUDA's last entry, Budaörs. The text is set first, as picking from the
        // drop-down would do, and null is passed for the parent and view.
        input.getOnItemClickListener().onItemClick(null, null, 6, 0);
        idle();
        // The pick is stored as the details of destination 1 of route 1, the same index as the row
        // that was typed into.
        assertEquals("Budaörs", new RouteDAO(app).getDestinationDetails(1, 1));
        assertEquals("Budaörs", text(row(rows, 1), R.id.new_route_destination_input));

        assertEquals(0, suggest(input, "Atlantis", false).size());
    }

    @Test
    public void addressAndDestinationDialogsSuggestPlaces() throws Exception {
        AddressesActivity book = start(AddressesActivity.class, new Intent(app, AddressesActivity.class).putExtra("from", "main"));
        shadowOf(book).clickMenuItem(R.id.add_new_address);
        // "Buda" gives the same seven names as "buda", so matching ignores case.
        assertEquals(BUDA, suggest((AutoCompleteTextView) dialog().findViewById(R.id.new_address_details_input), "Buda", true));

        saveRoute(1, "Trip", "Vác", "Eger");
        DestinationsActivity destinations = start(DestinationsActivity.class, new Intent(app, DestinationsActivity.class).putExtra("routeId", 1));
        shadowOf(destinations).clickMenuItem(R.id.add_destination);
        // Upper-case "BUDA" gives the same list again.
        assertEquals(BUDA, suggest((AutoCompleteTextView) dialog().findViewById(R.id.new_destination_details_input), "BUDA", true));
        // The add dialog is cancelled, so the update dialog opened next is the one the following
        // lookups find.
        click(dialog(), R.id.cancel_new_destination_dialog_button);

        click(row((ListView) destinations.findViewById(R.id.route_destinations_list_view), 1).findViewById(R.id.update_delete_destination_button));
        AutoCompleteTextView input = (AutoCompleteTextView) dialog().findViewById(R.id.update_destination_details_input);
        // "szeg" gives only Szeged, so suggestions are limited to names that contain the typed
        // text.
        assertEquals(Arrays.asList("Szeged"), suggest(input, "szeg", true));
    }
}
