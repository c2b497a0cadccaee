/*
 * Stand-in for Google's Maps web services, which no machine here reaches: an HTTP server on
 * 127.0.0.1 serving
 *   directions/json?origin=lat,lng&destination=lat,lng - one route of one leg, its distance in
 *     metres by great circle, a duration, and one step whose encoded polyline joins the points;
 *   place/autocomplete/json?input=text - the places of Places whose names contain the text.
 * The app reaches it through its "mapsApiUrl" preference, set to url(). The server takes the
 * request as the app sends it, a "|" in the query (avoid=tolls|highways) included.
 */
package stubs;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public final class MapsWebServices {

    private static final double EARTH_RADIUS = 6371000;
    /** Metres a second, for the duration: 50 km/h. */
    private static final double SPEED = 50 / 3.6;

    private static NanoHTTPD server;

    /** Starts the server once; its base address, ending in a slash. */
    public static synchronized String url() throws IOException {
        if (server == null) {
            server = new NanoHTTPD("127.0.0.1", 0) {
                @Override
                public Response serve(IHTTPSession session) {
                    Map<String, String> query = session.getParms();
                    String json;
                    if (session.getUri().equals("/directions/json"))
                        json = directions(point(query.get("origin")), point(query.get("destination")));
                    else if (session.getUri().equals("/place/autocomplete/json"))
                        json = autocomplete(query.get("input"));
                    else
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                    return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", json);
                }
            };
            server.start();
        }
        return "http://127.0.0.1:" + server.getListeningPort() + "/";
    }

    static String directions(double[] origin, double[] destination) {
        long metres = Math.round(distance(origin, destination));
        String polyline = encode(origin, new double[]{0, 0}) + encode(destination, origin);
        return String.format(Locale.ROOT, "{\"status\":\"OK\",\"routes\":[{\"legs\":[{"
                + "\"distance\":{\"value\":%d,\"text\":\"%.1f km\"},"
                + "\"duration\":{\"value\":%d,\"text\":\"%d mins\"},"
                + "\"steps\":[{\"distance\":{\"value\":%d},\"polyline\":{\"points\":\"%s\"}}]}]}]}",
                metres, metres / 1000.0, Math.round(metres / SPEED), Math.round(metres / SPEED / 60),
                metres, polyline.replace("\\", "\\\\"));
    }

    static String autocomplete(String input) {
        StringBuilder predictions = new StringBuilder();
        for (Places.Place place : Places.containing(input == null ? "" : input)) {
            if (predictions.length() > 0)
                predictions.append(',');
            predictions.append("{\"description\":\"").append(place.name).append("\"}");
        }
        return "{\"status\":\"OK\",\"predictions\":[" + predictions + "]}";
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Google's encoded polyline format: a point as its difference to the one before. */
    static String encode(double[] point, double[] previous) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            long delta = Math.round(point[i] * 1e5) - Math.round(previous[i] * 1e5);
            long value = delta < 0 ? ~(delta << 1) : delta << 1;
            while (value >= 0x20) {
                out.append((char) ((0x20 | (value & 0x1f)) + 63));
                value >>= 5;
            }
            out.append((char) (value + 63));
        }
        return out.toString();
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }
}
