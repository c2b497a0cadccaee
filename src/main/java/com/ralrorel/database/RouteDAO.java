/*
 * Stores each route as one route_data row (id, title, origin coordinates, roundtrip flag) plus one
 * route row per destination. Each destination row is keyed by route_id and an ordering number
 * add_nr, and carries visited and missed flags. Reads return destinations sorted by add_nr.
 * Several methods take a zero-based position itemId, which getAddNr turns into the add_nr at that
 * position before the method queries or deletes by the pair. Removing a whole route needs both
 * deleteRoute and deleteRouteDatas, since each clears only one table.
 */
package com.ralrorel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.ralrorel.ralrorel.Destination;
import com.ralrorel.ralrorel.Route;

import java.util.ArrayList;

public class RouteDAO extends RalroRelDBDAO {

    /**
     * These repeat names from DataBaseHelper; the methods use DataBaseHelper's constants, except
     * WHERE_ID_EQUALS, which is built from this ROUTE_ID.
     */
    public static final String ID = "id";
    public static final String ROUTE_ID = "route_id";
    public static final String ADD_NR = "add_nr";
    public static final String ADD_DETAILS = "add_details";
    public static final String TITLE = "title";
    public static final String ORIGIN_POINT_LAT = "origin_lat";
    public static final String ORIGIN_POINT_LONG = "origin_long";
    public static final String ROUNDTRIP = "roundtrip";
    public static final String ADD_VISITED = "add_visited";
    public static final String ADD_MISSED = "add_missed";

    private static final String WHERE_ID_EQUALS = ROUTE_ID+" =?";

    public RouteDAO(Context context) {
        super(context);
    }

    /**
     * Counts the route's destination rows, giving 0 for an unknown route; deleteLastAddress
     * subtracts one from this to reach the last position.
     */
    public int getAddressNr(int routeId){

        Cursor c = database.rawQuery("SELECT * FROM " + DataBaseHelper.ROUTE_TABLE + " WHERE " +
                DataBaseHelper.ROUTE_ID + "=" + routeId, null);
        int addressNr = c.getCount();
        c.close();

        return addressNr;

    }

    /**
     * Returns the smallest add_nr of the route. The route must have at least one row, since getInt
     * fails on a cursor that moveToFirst could not position.
     */
    public int getFirstAddressNr(int routeId){

        Cursor cursor = database.query(DataBaseHelper.ROUTE_TABLE, new String[]{DataBaseHelper.ADD_NR},
                DataBaseHelper.ROUTE_ID + "= ?", new String[]{""+routeId}, null, null, DataBaseHelper.ADD_NR + " ASC");
        cursor.moveToFirst();
        int firstAddressNr = cursor.getInt(0);
        cursor.close();

        return firstAddressNr;

    }

    /**
     * Walks the rows in add_nr order and returns the first add_nr with neither flag set. It
     * returns 0 when every row is visited or missed, or when the route is empty. E.g. add_nr 1
     * visited, 2 missed, 3 clear gives 3.
     */
    public int getFirstNotVisitedAddressNr(int routeId){

        int routeNr = 0;

        Cursor cursor = database.query(DataBaseHelper.ROUTE_TABLE, new String[]{DataBaseHelper.ADD_NR, DataBaseHelper.ADD_VISITED, DataBaseHelper.ADD_MISSED},
                DataBaseHelper.ROUTE_ID + "= ?", new String[]{""+routeId}, null, null, DataBaseHelper.ADD_NR + " ASC");

        while (cursor.moveToNext()) {

            if(cursor.getInt(1) <= 0 && cursor.getInt(2) <= 0){
                routeNr = cursor.getInt(0);
                break;
            }

        }
        cursor.close();

        return routeNr;

    }

    /**
     * Maps a zero-based position to its add_nr: with add_nr values 2, 5, 9, itemId 1 gives 5. An
     * itemId outside 0..count-1 makes the list throw IndexOutOfBoundsException.
     */
    public int getAddNr(int routeId, int itemId){

        ArrayList<Integer> routeNrs = new ArrayList<>();

        Cursor cursor = database.query(DataBaseHelper.ROUTE_TABLE, new String[]{DataBaseHelper.ADD_NR},
                DataBaseHelper.ROUTE_ID + "= ?", new String[]{""+routeId}, null, null, DataBaseHelper.ADD_NR + " ASC");

        while (cursor.moveToNext()) {

            routeNrs.add(cursor.getInt(0));

        }
        cursor.close();

        return routeNrs.get(itemId);

    }

    public ArrayList<Destination> getDestinations(int routeId){

        ArrayList<Destination> destinations = new ArrayList<>();

        Cursor cursor = database.query(DataBaseHelper.ROUTE_TABLE, new String[]{DataBaseHelper.ROUTE_ID,
                        DataBaseHelper.ADD_NR, DataBaseHelper.ADD_DETAILS, DataBaseHelper.ADD_VISITED, DataBaseHelper.ADD_MISSED},
                DataBaseHelper.ROUTE_ID + "= ?", new String[]{""+routeId}, null, null, DataBaseHelper.ADD_NR + " ASC");

        while (cursor.moveToNext()) {

            Destination destination = new Destination();
            // The route_id is stored as the destination's id, the same field that
            // addNewDestination writes back into route_id.
            destination.setId(cursor.getInt(0));
            destination.setNr(cursor.getInt(1));
            destination.setDetails(cursor.getString(2));
            destination.setVisited(cursor.getInt(3) > 0);
            destination.setMissed(cursor.getInt(4) > 0);
            destinations.add(destination);

        }
        cursor.close();

        return destinations;

    }

    // Slot 0 holds the starting point: the first destination, replaced by the last visited or missed one.
    public ArrayList<Destination> getNotVisitedDestinations(int routeId){

        ArrayList<Destination> destinations = getDestinations(routeId);
        ArrayList<Destination> notVisitedDestinations = new ArrayList<>();
        // The route must have at least one destination; the first is placed in slot 0 whatever its
        // flags.
        notVisitedDestinations.add(0, destinations.get(0));

        // Trace with A visited, B clear, C visited, D clear: the list starts as [A], becomes
        // [A,B], C replaces A giving [C,B], and D makes it [C,B,D].
        for (int i = 1; i < destinations.size(); i++) {

            if (!destinations.get(i).isVisited() && !destinations.get(i).isMissed()){

                notVisitedDestinations.add(destinations.get(i));

            } else {

                notVisitedDestinations.set(0,destinations.get(i));

            }

        }

        return notVisitedDestinations;

    }

    public ArrayList<Route> getAllRouteNames(){

        ArrayList<Route> routes = new ArrayList<>();

        // Only id and title are read, so these Route objects carry no origin or roundtrip data.
        Cursor cursor = database.query(DataBaseHelper.ROUTE_DATA_TABLE, new String[]{DataBaseHelper.ID,
                DataBaseHelper.TITLE}, null, null, null, null, DataBaseHelper.TITLE + " COLLATE LOCALIZED");

        while (cursor.moveToNext()) {

            Route routeItem = new Route();
            routeItem.setId(cursor.getInt(0));
            routeItem.setTitle(cursor.getString(1));
            routes.add(routeItem);

        }
        cursor.close();

        return routes;

    }

    public String getRouteTitle(int routeId){

        // Returns "" when no route_data row has this id; id is that table's primary key, so the
        // loop sees at most one row.
        String title = "";

        Cursor cursor = database.query(DataBaseHelper.ROUTE_DATA_TABLE, new String[]{DataBaseHelper.TITLE},
                DataBaseHelper.ID + "= ?", new String[]{""+routeId}, null, null, null);

        while (cursor.moveToNext()) {

            title = cursor.getString(0);

        }
        cursor.close();

        return title;

    }

    public boolean getRoundtripData(int routeId){

        // Stays false when the route has no route_data row.
        boolean roundtrip = false;

        Cursor cursor = database.query(DataBaseHelper.ROUTE_DATA_TABLE, new String[]{DataBaseHelper.ROUNDTRIP},
                DataBaseHelper.ID + "= ?", new String[]{""+routeId}, null, null, null);

        while (cursor.moveToNext()) {

            if(cursor.getInt(0) > 0)
                roundtrip = true;
            else
                roundtrip = false;

        }
        cursor.close();

        return roundtrip;

    }


    public String getDestinationDetails(int routeId, int itemId){

        String details = "";

        // itemId is a zero-based position, not an add_nr; getDestinationDetailsByAddNr takes the
        // add_nr directly.
        int addressNr = getAddNr(routeId, itemId);

        Cursor cursor = database.query(DataBaseHelper.ROUTE_TABLE, new String[]{DataBaseHelper.ADD_DETAILS},
                DataBaseHelper.ROUTE_ID + "= ? AND " + DataBaseHelper.ADD_NR + "= ?", new String[]{""+routeId, ""+addressNr}, null, null, null);

        // If several rows share this add_nr, the last one read wins; if no row matches, the result
        // stays "".
        while (cursor.moveToNext()){

            details = cursor.getString(0);

        }
        cursor.close();

        return details;

    }

    public String getDestinationDetailsByAddNr(int routeId, int addNr){

        String details = "";

        Cursor cursor = database.query(DataBaseHelper.ROUTE_TABLE, new String[]{DataBaseHelper.ADD_DETAILS},
                DataBaseHelper.ROUTE_ID + "= ? AND " + DataBaseHelper.ADD_NR + "= ?", new String[]{""+routeId, ""+addNr}, null, null, null);

        while (cursor.moveToNext()){

            details = cursor.getString(0);

        }
        cursor.close();

        return details;

    }

    public LatLng getRouteOriginPoint(int routeId){

        // Returned unchanged when no route_data row matches routeId.
        LatLng originPoint = new LatLng(1000000, 1000000);

        Cursor cursor = database.query(DataBaseHelper.ROUTE_DATA_TABLE, new String[]{DataBaseHelper.ORIGIN_POINT_LAT,
                DataBaseHelper.ORIGIN_POINT_LONG},
                DataBaseHelper.ID + "= ?", new String[]{""+routeId}, null, null, null);

        while (cursor.moveToNext()){

            originPoint = new LatLng(cursor.getDouble(0), cursor.getDouble(1));

        }
        cursor.close();

        return originPoint;

    }

    public ArrayList<Route> getSearchedRoutes(String title){

        ArrayList<Route> routes = new ArrayList<>();

        // Grouping by id gives one row per route. The title is matched as a substring, and any %
        // or _ in it acts as a wildcard.
        Cursor cursor = database.query(DataBaseHelper.ROUTE_DATA_TABLE, new String[]{DataBaseHelper.ID, DataBaseHelper.TITLE},
                DataBaseHelper.TITLE +" LIKE ?", new String[]{"%" + title + "%"}, DataBaseHelper.ID, null,
                DataBaseHelper.TITLE + " COLLATE LOCALIZED", null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                Route routeItem = new Route();
                routeItem.setId(cursor.getInt(0));
                routeItem.setTitle(cursor.getString(1));
                routes.add(routeItem);

            }
            cursor.close();

        }

        return routes;

    }

    public long addNewDestination(Destination destination){

        ContentValues values = new ContentValues();
        // The destination's id is its route's id. add_nr is stored as given, so the caller must
        // pick a number not yet used in that route, because the table does not enforce uniqueness.
        values.put(DataBaseHelper.ROUTE_ID, destination.getId());
        values.put(DataBaseHelper.ADD_NR, destination.getNr());
        values.put(DataBaseHelper.ADD_DETAILS, destination.getDetails());
        values.put(DataBaseHelper.ADD_VISITED, destination.isVisited());
        values.put(DataBaseHelper.ADD_MISSED, destination.isMissed());

        return database.insert(DataBaseHelper.ROUTE_TABLE, null, values);

    }

    public long addNewRoute(Route route){

        ContentValues values = new ContentValues();
        // The id is supplied, not generated; since id is the primary key, reusing one makes insert
        // return -1 instead of a row id.
        values.put(DataBaseHelper.ID, route.getId());
        values.put(DataBaseHelper.TITLE, route.getTitle());
        values.put(DataBaseHelper.ORIGIN_POINT_LAT, route.getOriginLatitude());
        values.put(DataBaseHelper.ORIGIN_POINT_LONG, route.getOriginLongitude());
        values.put(DataBaseHelper.ROUNDTRIP, route.isRoundtrip());

        return database.insert(DataBaseHelper.ROUTE_DATA_TABLE, null, values);

    }

    public int deleteLastAddress(int routeId){

        // The last position is the count minus one: 3 rows with add_nr 2, 5, 9 give position 2,
        // which deletes add_nr 9. An empty route gives position -1, and getAddNr throws.
        int itemId = getAddressNr(routeId)-1;
        int deletedAddNr = getAddNr(routeId, itemId);

        return database.delete(DataBaseHelper.ROUTE_TABLE, DataBaseHelper.ROUTE_ID + "=" + routeId + " AND " +
                DataBaseHelper.ADD_NR + "=" + deletedAddNr, null);

    }

    public int deleteRow(int routeId, int itemId){

        // Resolves the position before deleting, so each removal shifts every later position down
        // by one for the next call.
        int addNr = getAddNr(routeId, itemId);

        return database.delete(DataBaseHelper.ROUTE_TABLE, DataBaseHelper.ROUTE_ID + "=" + routeId + " AND " +
                DataBaseHelper.ADD_NR + "=" + addNr, null);

    }

    public int deleteDestination(int routeId, int addNr){

        return database.delete(DataBaseHelper.ROUTE_TABLE, DataBaseHelper.ROUTE_ID + "=" + routeId + " AND " +
                DataBaseHelper.ADD_NR + "=" + addNr, null);

    }

    public int deleteRoute(int routeId){

        // Removes every destination row of the route but leaves its route_data row, which
        // deleteRouteDatas removes.
        return database.delete(DataBaseHelper.ROUTE_TABLE,WHERE_ID_EQUALS,new String[]{""+routeId});

    }

    public int deleteRouteDatas(int routeId){

        return database.delete(DataBaseHelper.ROUTE_DATA_TABLE,DataBaseHelper.ID + "= ?",new String[]{""+routeId});

    }

    /**
     * Returns the count of updated rows, widened to long; 0 when no row has this routeId and
     * add_nr.
     */
    public long setDestinationVisited(int routeId, int addNr, boolean visited){

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.ADD_VISITED, visited);

        return database.update(DataBaseHelper.ROUTE_TABLE, values, DataBaseHelper.ROUTE_ID + "= ? AND " + DataBaseHelper.ADD_NR + "= ?", new String[]{""+routeId, ""+addNr});

    }

    public long setDestinationMissed(int routeId, int addNr, boolean missed){

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.ADD_MISSED, missed);

        return database.update(DataBaseHelper.ROUTE_TABLE, values, DataBaseHelper.ROUTE_ID + "= ? AND " + DataBaseHelper.ADD_NR + "= ?", new String[]{""+routeId, ""+addNr});

    }

    /**
     * Clears both flags on every destination of the route, so getFirstNotVisitedAddressNr returns
     * the route's first add_nr again.
     */
    public long restartRoute(int routeId){

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.ADD_VISITED, false);
        values.put(DataBaseHelper.ADD_MISSED, false);

        return database.update(DataBaseHelper.ROUTE_TABLE, values, DataBaseHelper.ROUTE_ID + "= ?", new String[]{""+routeId});

    }

    public long updateDestination(int routeId, int addNr, String details){

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.ADD_DETAILS, details);

        return database.update(DataBaseHelper.ROUTE_TABLE, values, DataBaseHelper.ROUTE_ID + "= ? AND " + DataBaseHelper.ADD_NR + "= ?", new String[]{""+routeId, ""+addNr});

    }

    /**
     * Renumbers one destination. Moving it onto an add_nr already used in the route leaves two
     * rows matching that number, and the by-add_nr updates and deletes then affect both rows.
     */
    public long updateDestinationAddNr(int routeId, int addNr, int newAddNr){

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.ADD_NR, newAddNr);

        return database.update(DataBaseHelper.ROUTE_TABLE, values, DataBaseHelper.ROUTE_ID + "= ? AND " + DataBaseHelper.ADD_NR + "= ?", new String[]{""+routeId, ""+addNr});

    }

    public long updateRouteName(int routeId, String title){

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.TITLE, title);

        return database.update(DataBaseHelper.ROUTE_DATA_TABLE, values, DataBaseHelper.ID + "= ?", new String[]{""+routeId});

    }

    public long updateRoundtripRouteData(int routeId, boolean roundtrip){

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.ROUNDTRIP, roundtrip);

        return database.update(DataBaseHelper.ROUTE_DATA_TABLE, values, DataBaseHelper.ID + "= ?", new String[]{""+routeId});

    }

    /**
     * Returns the number of route_data rows changed, 0 when the id is absent.
     */
    public long updateOriginPointRouteData(int routeId, double originLat, double originLong){

        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.ORIGIN_POINT_LAT, originLat);
        values.put(DataBaseHelper.ORIGIN_POINT_LONG, originLong);

        return database.update(DataBaseHelper.ROUTE_DATA_TABLE, values, DataBaseHelper.ID + "= ?", new String[]{""+routeId});

    }

}
