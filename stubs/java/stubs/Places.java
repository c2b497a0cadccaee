/*
 * Stand-in data: a small list of real Hungarian places (name, latitude, longitude) that the
 * geocoder and Maps web services stand-ins look names up in, in place of Google's place data.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    public static final class Place {
        public final String name;
        public final double latitude;
        public final double longitude;

        Place(String name, double latitude, double longitude) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private static List<Place> places;

    public static synchronized List<Place> all() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("/stubs/places.csv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] field = line.split(",");
                    places.add(new Place(field[0], Double.parseDouble(field[1]), Double.parseDouble(field[2])));
                }
            } catch (Exception e) {
                throw new IllegalStateException("stubs/places.csv is unreadable", e);
            }
        }
        return places;
    }

    /** The place of exactly this name, whatever its case, or null. */
    public static Place find(String name) {
        for (Place place : all()) {
            if (place.name.equalsIgnoreCase(name.trim()))
                return place;
        }
        return null;
    }

    /** The places whose names contain the text, whatever its case. */
    public static List<Place> containing(String text) {
        List<Place> found = new ArrayList<>();
        String lower = text.toLowerCase(Locale.ROOT);
        for (Place place : all()) {
            if (place.name.toLowerCase(Locale.ROOT).contains(lower))
                found.add(place);
        }
        return found;
    }
}
