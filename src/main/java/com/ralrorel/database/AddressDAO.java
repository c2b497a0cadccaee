/*
 * Maps rows of the address table to Address objects and back, using the database handle inherited
 * from RalroRelDBDAO, which the constructor prepares through the superclass. The read methods
 * either list every row or filter by a substring of title or details, and both sort by title with
 * locale-aware collation. The write methods insert, update and delete rows by the autoincrement
 * address_id. The column name constants here repeat the strings DataBaseHelper uses to create the
 * table, so the two must change together.
 */
package com.ralrorel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralrorel.ralrorel.Address;

import java.util.ArrayList;

/**
 * Reads and writes the address table through the database field inherited from RalroRelDBDAO.
 */
public class AddressDAO extends RalroRelDBDAO{

    public static final String ADDRESS_ID = "address_id";
    public static final String ADDRESS_TITLE = "address_title";
    public static final String ADDRESS_DETAILS = "address_details";

    private static final String WHERE_ID_EQUALS = ADDRESS_ID+" =?";

    public AddressDAO(Context context) {
        super(context);
    }
    public ArrayList<Address> getAllAddresses() {

        ArrayList<Address> addresses = new ArrayList<>();
        String[] allColumns = new String[] {ADDRESS_ID, ADDRESS_TITLE, ADDRESS_DETAILS };

        // COLLATE LOCALIZED orders titles by the device locale rather than by byte value; the
        // getInt/getString indexes below follow the order of allColumns.
        Cursor cursor = database.query(DataBaseHelper.ADDRESS_TABLE, allColumns, null, null, null,
                null, ADDRESS_TITLE + " COLLATE LOCALIZED");
        while (cursor.moveToNext()) {
            Address address = new Address();
            address.setId(cursor.getInt(0));
            address.setTitle(cursor.getString(1));
            address.setDetails(cursor.getString(2));
            addresses.add(address);
        }
        cursor.close();
        return addresses;
    }

    public ArrayList<Address> getSearchedAddresses(String address, String details) {

        ArrayList<Address> addresses = new ArrayList<>();
        String[] allColumns = new String[] {ADDRESS_ID, ADDRESS_TITLE, ADDRESS_DETAILS };
        Cursor cursor = null;
        // Neither argument may be null. Terms match as substrings; when both are non-empty the
        // details query replaces the title cursor, which is closed, so only details filter. Both
        // empty returns an empty list.
        if(!address.equals("")) {

            // The term is wrapped in % on both sides, so any % or _ typed inside it also acts as a
            // LIKE wildcard; e.g. "ma" matches both "Main St" and "Hamburg", since SQLite LIKE
            // ignores ASCII case.
            cursor = database.query(DataBaseHelper.ADDRESS_TABLE, allColumns,
                    ADDRESS_TITLE +" LIKE ?", new String[]{"%" + address + "%"}, null, null,
                    ADDRESS_TITLE + " COLLATE LOCALIZED", null);
        }
        if(!details.equals("")){
            if (cursor != null)
                cursor.close();

            cursor = database.query(DataBaseHelper.ADDRESS_TABLE, allColumns,
                    ADDRESS_DETAILS +" LIKE ?", new String[]{"%"+details+"%"}, null, null,
                    ADDRESS_TITLE + " COLLATE LOCALIZED", null);
        }

        if (cursor != null) {

            while (cursor.moveToNext()) {

                Address addr = new Address();
                addr.setId(cursor.getInt(0));
                addr.setTitle(cursor.getString(1));
                addr.setDetails(cursor.getString(2));

                addresses.add(addr);

            }
            cursor.close();

        }

        return addresses;

    }

    /**
     * The id is left out, so SQLite assigns the next autoincrement address_id; insert returns that
     * new row id, or -1 if the insert fails.
     */
    public long save(Address address){
        ContentValues values = new ContentValues();
        values.put(ADDRESS_TITLE, address.getTitle());
        values.put(ADDRESS_DETAILS, address.getDetails());
        return database.insert(DataBaseHelper.ADDRESS_TABLE,null,values);
    }

    public int delete(Address address){
        // Matches on id only, ignoring title and details; returns the number of rows removed, 0
        // when none had this id.
        return database.delete(DataBaseHelper.ADDRESS_TABLE,WHERE_ID_EQUALS,new String[]{""+address.getId()});
    }

    public long update(Address address){
        ContentValues values = new ContentValues();
        values.put(ADDRESS_TITLE,address.getTitle());
        values.put(ADDRESS_DETAILS,address.getDetails());

        // Returns the number of rows changed, 0 when no row has this id.
        return database.update(DataBaseHelper.ADDRESS_TABLE, values, WHERE_ID_EQUALS, new String[]{String.valueOf(address.getId())});
    }

}
