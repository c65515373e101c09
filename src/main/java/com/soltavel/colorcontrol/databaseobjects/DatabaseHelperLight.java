/*
 * Stores and reads lights in the SQLite table Zones, where each row holds a unique name and unique
 * address, a type, a group reference with 0 meaning no group, a last-updated time and a version
 * text. The static onCreate and onUpgrade build or migrate the table for a schema version, and the
 * instance methods query the database passed in. Every read path turns rows into Light objects
 * through buildLightFromCursor, and the version text round-trips through the LightVersion enum by
 * constant name.
 */
package com.soltavel.colorcontrol.databaseobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltavel.colorcontrol.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelperLight {
    public static final String LIGHT_TABLE_NAME = "Zones";
    public static final String LIGHT_NAME = "Name";                         //Text
    public static final String ANDROID_KEY = "_id";                         //Integer
    public static final String LIGHT_ADDRESS = "Address";                   //Text
    public static final String LIGHT_GROUP = "group_ref";                   //Integer
    public static final String LIGHT_LAST_UPDATED = "LastUpdated";          //Long
    public static final String LIGHT_VERSION_NUMBER = "lightVersion";    //Text
    public static final String LIGHT_TYPE = "Type";                         //Int
    /**
     * Schema used before version 8: the same columns as LIGHT_TABLE_CREATE8 without lightVersion.
     */
    private static final String LIGHT_TABLE_CREATE = "CREATE TABLE "  + LIGHT_TABLE_NAME + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " + LIGHT_NAME
            + " TEXT UNIQUE, " +  LIGHT_ADDRESS + " TEXT UNIQUE, " + LIGHT_TYPE + " INTEGER DEFAULT 0, " +
            LIGHT_GROUP + " INTEGER DEFAULT 0, " + LIGHT_LAST_UPDATED + " LONG);";
    private static final String LIGHT_TABLE_CREATE8 = "CREATE TABLE "  + LIGHT_TABLE_NAME + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " + LIGHT_NAME
            + " TEXT UNIQUE, " +  LIGHT_ADDRESS + " TEXT UNIQUE, " + LIGHT_TYPE + " INTEGER DEFAULT 0, " +
            LIGHT_GROUP + " INTEGER DEFAULT 0, " + LIGHT_LAST_UPDATED + " LONG, " + LIGHT_VERSION_NUMBER + " TEXT DEFAULT 'VERSIONUNKNOWN');";
    /**
     * Adds lightVersion to an existing table; rows already present take the VERSIONUNKNOWN
     * default, which buildLightFromCursor reads back as LightVersion.VERSIONUNKNOWN.
     */
    private static final String LIGHT_TABLE_UPGRADE8 = "alter table " + LIGHT_TABLE_NAME + " add column " + LIGHT_VERSION_NUMBER + " TEXT DEFAULT 'VERSIONUNKNOWN'";
    private SQLiteDatabase myDatabase;
    private DatabaseHelper dbHelper;

    public DatabaseHelperLight (SQLiteDatabase myDatabase, DatabaseHelper dbHelper){
        this.myDatabase = myDatabase;
        this.dbHelper = dbHelper;
    }

    public static void onCreate(SQLiteDatabase db, int version) {
        // A fresh table at version 8 or later has the same columns as one migrated by onUpgrade,
        // only in a different order; that does not matter because every read looks columns up by
        // name.
        if (version < 8) {
            db.execSQL(LIGHT_TABLE_CREATE);
        }
        else if (version >= 8) {
            db.execSQL(LIGHT_TABLE_CREATE8);
        }
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-ifs, so an old database runs every later step in
        // order: from version 5 it gains group_ref, LastUpdated, Type and lightVersion; from
        // version 7 only lightVersion.
        if (oldVersion < 2) {
            // Only the columns no later step adds, so each ALTER below finds its column missing.
            db.execSQL("CREATE TABLE "  + LIGHT_TABLE_NAME + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " + LIGHT_NAME
                    + " TEXT UNIQUE, " +  LIGHT_ADDRESS + " TEXT UNIQUE);");
        }
        if (oldVersion < 6) {
            db.execSQL("alter table " + LIGHT_TABLE_NAME + " add column " + LIGHT_GROUP + " INTEGER DEFAULT 0");
            db.execSQL("alter table " + LIGHT_TABLE_NAME + " add column " + LIGHT_LAST_UPDATED + " LONG");
        }
        if (oldVersion < 7) {
            db.execSQL("alter table " + LIGHT_TABLE_NAME + " add column " + LIGHT_TYPE + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 8) {
            db.execSQL(LIGHT_TABLE_UPGRADE8);
        }
    }

    /**
     * Overwrites all stored fields of the row whose _id equals light.id and returns the number of
     * rows changed, 0 when no row has that id; versionNumber must be non-null because name() is
     * called on it.
     */
    public int updateLight(Light light) {
        ContentValues values = new ContentValues();
        values.put(LIGHT_NAME, light.name);
        values.put(LIGHT_ADDRESS, light.address);
        values.put(LIGHT_GROUP, light.lightZoneRef);
        values.put(LIGHT_LAST_UPDATED, light.timeLastUpdated);
        values.put(LIGHT_TYPE, light.lightType);
        values.put(LIGHT_VERSION_NUMBER, light.versionNumber.name());

        // updating row
        return myDatabase.update(LIGHT_TABLE_NAME, values, ANDROID_KEY + " = ?",
                new String[] {String.valueOf(light.id)});
    }

    //Returns true if the address is unique
    public boolean isLightAddressUnique(String address){
        // Exact match under SQLite's default case-sensitive comparison, so an address differing
        // only in letter case counts as unique; String.valueOf turns a null address into the text
        // "null".
        boolean isUnique;
        String selectQuery = "SELECT 1 FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_ADDRESS + " = ?";
        Cursor cursor = myDatabase.rawQuery(selectQuery, new String[] {String.valueOf(address)});
        if (cursor.moveToFirst()){
            cursor.close();
            isUnique = false;
        }
        else{
            cursor.close();
            isUnique = true;
        }
        return isUnique;
    }

    //Returns true if the name is unique
    public boolean isLightNameUnique(String name){
        // Same existence check as isLightAddressUnique, on the Name column.
        boolean isUnique;
        String selectQuery = "SELECT 1 FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_NAME + " = ?";
        Cursor cursor = myDatabase.rawQuery(selectQuery, new String[] {String.valueOf(name)});
        if (cursor.moveToFirst()){
            cursor.close();
            isUnique = false;
        }
        else{
            cursor.close();
            isUnique = true;
        }
        return isUnique;
    }

    public boolean isLightUnique(Light light) {
        // Checks the name first and queries the address only when no row has that name; unique
        // stays false on the first match. Example: a new name with an address already stored gives
        // false.
        boolean unique = false;
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME +  " WHERE " + LIGHT_NAME + " = ?";
        Cursor cursor = myDatabase.rawQuery(selectQuery, new String[] {String.valueOf(light.name)});
        if (!cursor.moveToFirst()){
            // The name cursor is closed before the variable is reused, and the close after the if
            // releases whichever cursor was opened last.
            cursor.close();
            selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_ADDRESS + " = ?";
            cursor = myDatabase.rawQuery(selectQuery, new String[] {String.valueOf(light.address)});
            if (!cursor.moveToFirst()){
                unique = true;
            }
        }
        cursor.close();
        return unique;
    }

    public Light getLight(int id){
        // Returns null when no row has this id, so callers must check the result.
        Light light = null;
        Cursor cursor = myDatabase.query(LIGHT_TABLE_NAME, null, ANDROID_KEY+"=?", new String[]{String.valueOf(id)},null,null,null,null);
        if (cursor.moveToFirst()) {

            light = buildLightFromCursor(cursor);

        }
        cursor.close();
        return light;
    }

    public List<Light> getAllLights(int sortType) {
        List<Light> lightList = new ArrayList<Light>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME;
        // Any sortType other than the two sort constants leaves out ORDER BY, so rows come in
        // whatever order SQLite returns; COLLATE NOCASE sorts ASCII letters without regard to
        // case.
        if (sortType == DatabaseHelper.SORT_LIGHT_NAME) {
            selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " ORDER BY " +
                    LIGHT_NAME + " COLLATE NOCASE";
        }
        else if (sortType == DatabaseHelper.SORT_LIGHT_ADDRESS){
            selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " ORDER BY " +
                    LIGHT_ADDRESS + " COLLATE NOCASE";
        }

        Cursor cursor =myDatabase.rawQuery(selectQuery, null);

        // looping through in all rows
        if (cursor.moveToFirst()) {
            do {
                Light newLight = buildLightFromCursor(cursor);
                lightList.add(newLight);
            } while (cursor.moveToNext());
        }
        // closing cursor
        cursor.close();
        // return list
        return lightList;
    }

    public List<Light> getAllLightsOfType(int sortType, Light.LightType lightType) {
        List<Light> lightList = new ArrayList<Light>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_TYPE + " = " + lightType.getValue();
        if (sortType == DatabaseHelper.SORT_LIGHT_NAME) {
            selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_TYPE + " = " +
                    lightType.getValue() + " ORDER BY " + LIGHT_NAME + " COLLATE NOCASE";
        }
        else if (sortType == DatabaseHelper.SORT_LIGHT_ADDRESS){
            selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_TYPE + " = " +
                    lightType.getValue() + " ORDER BY " + LIGHT_ADDRESS + " COLLATE NOCASE";
        }

        Cursor cursor =myDatabase.rawQuery(selectQuery, null);

        // looping through in all rows
        if (cursor.moveToFirst()) {
            do {
                Light newLight = buildLightFromCursor(cursor);
                lightList.add(newLight);
            } while (cursor.moveToNext());
        }
        // closing cursor
        cursor.close();
        // return list
        return lightList;
    }

    /**
     * Reads the row the cursor is on, so the caller must have moved it to a valid row; columns are
     * found by name, which keeps it independent of column order.
     */
    public Light buildLightFromCursor(Cursor c){
        int id = c.getInt(c.getColumnIndex(ANDROID_KEY));
        String name = c.getString(c.getColumnIndex(LIGHT_NAME));
        String address = c.getString(c.getColumnIndex(LIGHT_ADDRESS));
        int group = c.getInt(c.getColumnIndex(LIGHT_GROUP));
        long lastUpdate = c.getLong(c.getColumnIndex(LIGHT_LAST_UPDATED));
        int lightType = c.getInt(c.getColumnIndex(LIGHT_TYPE));
        String versionNumber = c.getString(c.getColumnIndex(LIGHT_VERSION_NUMBER));
        Light dbLight = new Light(id, name, address, lastUpdate, lightType, group);
        // Version text matching no LightVersion constant throws IllegalArgumentException, which
        // falls back to VERSIONUNKNOWN instead of failing the whole read.
        try{
            dbLight.versionNumber = LightVersion.valueOf(versionNumber);
        }
        catch (IllegalArgumentException e){
            dbLight.versionNumber = LightVersion.VERSIONUNKNOWN;
        }
        return  dbLight;
    }

    /**
     * _id is not put, so SQLite assigns it; the return is the new row id, or -1 when the insert
     * fails, for example when the name or address is already taken under the UNIQUE constraints.
     */
    public long addLight(Light light){
        ContentValues values = new ContentValues();
        values.put(LIGHT_NAME, light.name);
        values.put(LIGHT_ADDRESS, light.address);
        values.put(LIGHT_GROUP, light.lightZoneRef);
        values.put(LIGHT_LAST_UPDATED, light.timeLastUpdated);
        values.put(LIGHT_TYPE, light.lightType);
        values.put(LIGHT_VERSION_NUMBER, light.versionNumber.name());

        // insert row
        return myDatabase.insert(LIGHT_TABLE_NAME, null, values);
    }

    public void deleteLight(Light light){
        // Deletes by _id only; the name and address on the passed Light play no part.
        myDatabase.delete(LIGHT_TABLE_NAME, ANDROID_KEY + " = ?",
                new String[] { String.valueOf(light.id) });
    }

    public ArrayList<Light> getAllLightsNotInGroup(){
        ArrayList<Light> lightList = new ArrayList<Light>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_GROUP + " = 0";

        Cursor cursor =myDatabase.rawQuery(selectQuery, null);

        // looping through in all rows
        while (cursor.moveToNext()) {
            Light newLight = buildLightFromCursor(cursor);
            lightList.add(newLight);
        }
        // closing cursor
        cursor.close();

        // return list
        return lightList;
    }

    public ArrayList<Light> getAllLightsInGroup(int lightZoneId){
        ArrayList<Light> lightList = new ArrayList<Light>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_GROUP + " = " + lightZoneId;

        Cursor cursor =myDatabase.rawQuery(selectQuery, null);

        // looping through in all rows
        while (cursor.moveToNext()) {
            Light newLight = buildLightFromCursor(cursor);
            lightList.add(newLight);
        }
        // closing cursor
        cursor.close();

        // return list
        return lightList;
    }
}
