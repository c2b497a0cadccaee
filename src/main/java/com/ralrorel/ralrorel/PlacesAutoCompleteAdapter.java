/*
 * Supplies address suggestions to an auto-complete text field from the Places Autocomplete web
 * service. The adapter's filter calls autocomplete with the typed text, and publishResults then
 * swaps resultList and notifies the view. getCount and getItem read only resultList, not
 * ArrayAdapter's own item list.
 */
package com.ralrorel.ralrorel;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Address suggestions of the Places Autocomplete web service for the typed text, in the given
 * language. The filter runs on its background thread, so the request is made there.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Replaced as a whole in publishResults and never changed in place.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private String language;

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId, String language) {
        super(context, textViewResourceId);
        this.language = language;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves the count at 0, which publishResults treats as having
                // no suggestions.
                if (constraint != null) {
                    ArrayList<String> suggestions = autocomplete(constraint.toString());
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty or failed answer clears the list and invalidates the view, so no old
                // suggestions stay on show.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> suggestions = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            // The base URL comes from "mapsApiUrl" in the preferences, falling back to
            // RouteOptimizer.MAPS_API_URL. The input is URL-encoded, so for example "a b" is sent
            // as "a+b".
            String url = getContext().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
                    .getString("mapsApiUrl", RouteOptimizer.MAPS_API_URL) + "place/autocomplete/json"
                    + "?input=" + URLEncoder.encode(input, "UTF-8") + "&language=" + language
                    + "&key=" + getContext().getString(R.string.places_api_key);
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            // "\\A" matches only the start of the input, so next() returns the whole response as
            // one token; an empty body throws, and the catch below handles that.
            String response = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JSONArray predictions = new JSONObject(response).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                suggestions.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            // Any failure leaves the suggestions gathered so far; the connection is closed in the
            // finally block either way.
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return suggestions;
    }
}
