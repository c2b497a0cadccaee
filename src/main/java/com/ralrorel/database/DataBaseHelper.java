/*
 * Opens the app's single database file; SQLiteOpenHelper calls onCreate only when that file does
 * not yet exist, which runs the three CREATE TABLE statements. getHelper hands out one shared
 * instance per process, created lazily under a class-level lock. The column name constants form
 * the schema the DAOs query: RouteDAO reads them from here, while AddressDAO keeps its own copies
 * with equal values.
 */
package com.ralrorel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the ralrorelDB file and creates its three tables on first use.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static DataBaseHelper instance;

    /**
     * synchronized keeps two threads from each building a helper on the first call; later calls
     * return the first instance, and the context they pass is not used.
     */
    public static synchronized DataBaseHelper getHelper(Context context){
        if (instance == null)
            instance = new DataBaseHelper(context);

        return instance;
    }

    public static final String ADDRESS_TABLE = "address";
    public static final String ADDRESS_ID = "address_id";
    public static final String ADDRESS_TITLE = "address_title";
    public static final String ADDRESS_DETAILS = "address_details";

    public static final String ROUTE_DATA_TABLE = "route_data";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String ORIGIN_POINT_LAT = "origin_lat";
    public static final String ORIGIN_POINT_LONG = "origin_long";
    public static final String ROUNDTRIP = "roundtrip";

    public static final String ROUTE_TABLE = "route";
    public static final String ROUTE_ID = "route_id";
    public static final String ADD_NR = "add_nr";
    public static final String ADD_DETAILS = "add_details";
    public static final String ADD_VISITED = "add_visited";
    public static final String ADD_MISSED = "add_missed";

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "ralrorelDB";

    public static final String CREATE_ADDRESS_TABLE = "CREATE TABLE " + ADDRESS_TABLE + "(" +
            ADDRESS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ADDRESS_TITLE + " TEXT, " +
            ADDRESS_DETAILS + " TEXT" + ")";

    /**
     * The route table has no primary key: RouteDAO finds a destination by the pair route_id and
     * add_nr, and fills route_id with the id of a route_data row.
     */
    public static final String CREATE_ROUTE_TABLE = "CREATE TABLE " + ROUTE_TABLE + "(" +
            ROUTE_ID + " INTEGER, " +
            ADD_NR + " INTEGER, " +
            ADD_DETAILS + " TEXT, " +
            ADD_VISITED + " BOOLEAN, " +
            ADD_MISSED + " BOOLEAN" + ")";

    /**
     * BOOLEAN and DOUBLE are not SQLite storage classes, so these columns take numeric affinity;
     * booleans written through ContentValues are stored as 1 or 0, and the DAOs read them back
     * with getInt.
     */
    public static final String CREATE_ROUTE_DATA_TABLE = "CREATE TABLE " + ROUTE_DATA_TABLE + "(" +
            ID + " INTEGER PRIMARY KEY, " +
            TITLE + " TEXT, " +
            ORIGIN_POINT_LAT + " DOUBLE, " +
            ORIGIN_POINT_LONG + " DOUBLE, " +
            ROUNDTRIP + " BOOLEAN" + ")";

    public DataBaseHelper (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ADDRESS_TABLE);
        db.execSQL(CREATE_ROUTE_TABLE);
        db.execSQL(CREATE_ROUTE_DATA_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
