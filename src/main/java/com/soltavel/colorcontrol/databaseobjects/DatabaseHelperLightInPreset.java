/*
 * Stores each light's channel values inside a preset in the PresetZone table, one row per light
 * and preset pair, with red, green, blue, white and a has-been-set flag. The static onCreate and
 * onUpgrade build or migrate the table, and the instance methods insert, update, list and delete
 * rows. Reading a preset's rows looks up each referenced Light through
 * dbHelper.databaseHelperLight.getLight, so loading a preset runs one extra query per row.
 */
package com.soltavel.colorcontrol.databaseobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soltavel.colorcontrol.DatabaseHelper;

import java.util.ArrayList;

public class DatabaseHelperLightInPreset {
    public static final String PRESET_REF = "preset_ref_id";                //Integer
    public static final String LIGHT_REF = "zone_ref_id";                   //Integer
    public static final String PRESET_RED = "Red";                          //Integer
    public static final String PRESET_GREEN = "Green";                      //Integer
    public static final String PRESET_BLUE = "Blue";                        //Integer
    public static final String PRESET_WHITE = "White";                      //Integer
    public static final String ANDROID_KEY = "_id";                         //Integer
    public static final String PRESET_HAS_BEEN_SET = "hasBeenSet";          //Boolean
    public static final String PRESET_LIGHT_TABLE = "PresetZone";           //String
    /**
     * UNIQUE(zone_ref_id, preset_ref_id) allows each light at most once per preset.
     */
    private static final String PRESET_REFERENCE_TABLE_CREATE = "CREATE TABLE "  + PRESET_LIGHT_TABLE + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " +
            LIGHT_REF + " INTEGER, "+ PRESET_REF + " INTEGER, " + PRESET_RED + " INT, " + PRESET_GREEN + " INT, " + PRESET_BLUE + " INT, " +
            PRESET_WHITE + " INT, " + "UNIQUE("+LIGHT_REF+", "+PRESET_REF+"));";
    private static final String PRESET_REFERENCE_TABLE_CREATE8 = "CREATE TABLE "  + PRESET_LIGHT_TABLE + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " +
            LIGHT_REF + " INTEGER, "+ PRESET_REF + " INTEGER, " + PRESET_RED + " INT, " + PRESET_GREEN + " INT, " + PRESET_BLUE + " INT, " +
            PRESET_WHITE + " INT, " + PRESET_HAS_BEEN_SET + " INT, " + "UNIQUE("+LIGHT_REF+", "+PRESET_REF+"));";
    /**
     * Rows already present take hasBeenSet 0, which reads back as false.
     */
    private static final String PRESET_REFERENCE_TABLE_UPGRADE8 = "alter table " + PRESET_LIGHT_TABLE + " add column " + PRESET_HAS_BEEN_SET + " INT DEFAULT 0";
    private SQLiteDatabase myDatabase;
    private DatabaseHelper dbHelper;

    public DatabaseHelperLightInPreset(SQLiteDatabase myDatabase, DatabaseHelper dbHelper){
        this.myDatabase = myDatabase;
        this.dbHelper = dbHelper;
    }

    public static void onCreate(SQLiteDatabase db, int version) {
        // Below version 8 the table lacks hasBeenSet; from 8 on it has it, giving the same columns
        // onUpgrade ends with.
        if (version < 8) {
            db.execSQL(PRESET_REFERENCE_TABLE_CREATE);
        }
        else if (version >= 8) {
            db.execSQL(PRESET_REFERENCE_TABLE_CREATE8);
        }
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are separate ifs, so a database older than version 4 gets White and then
        // hasBeenSet, in that order.
        if (oldVersion < 4) {
            db.execSQL("alter table " + PRESET_LIGHT_TABLE + " add column " + PRESET_WHITE + " int");
        }
        if (oldVersion < 8) {
            db.execSQL(PRESET_REFERENCE_TABLE_UPGRADE8);
        }
    }

    /**
     * Rewrites every column of the row with this id from the object and returns the count of rows
     * changed; lightRef and presetRef must be non-null since their ids are read.
     */
    public int updateLightInPreset(LightInPreset lightInPreset) {
        ContentValues values = new ContentValues();
        values.put(LIGHT_REF, lightInPreset.lightRef.id);
        values.put(PRESET_REF, lightInPreset.presetRef.id);
        values.put(PRESET_RED, lightInPreset.red);
        values.put(PRESET_GREEN, lightInPreset.green);
        values.put(PRESET_BLUE, lightInPreset.blue);
        values.put(PRESET_WHITE, lightInPreset.white);
        // The flag is stored as 1 or 0; buildLightInPresetFromCursorRow treats only 1 as true.
        values.put(PRESET_HAS_BEEN_SET, lightInPreset.sceneHasBeenSet ? 1 : 0);

        // updating row
        return myDatabase.update(PRESET_LIGHT_TABLE, values, ANDROID_KEY + " = ?",
                new String[] {String.valueOf(lightInPreset.id)});
    }

    /**
     * Returns the new row id, or -1 when the insert fails, such as when this light and preset pair
     * already has a row.
     */
    public long addLightInPreset(LightInPreset lightInPreset){
        ContentValues values = new ContentValues();
        values.put(LIGHT_REF, lightInPreset.lightRef.id);
        values.put(PRESET_REF, lightInPreset.presetRef.id);
        values.put(PRESET_RED, lightInPreset.red);
        values.put(PRESET_GREEN, lightInPreset.green);
        values.put(PRESET_BLUE, lightInPreset.blue);
        values.put(PRESET_WHITE, lightInPreset.white);
        values.put(PRESET_HAS_BEEN_SET, lightInPreset.sceneHasBeenSet ? 1 : 0);

        // insert row
        return myDatabase.insert(PRESET_LIGHT_TABLE, null, values);
    }

    public ArrayList<LightInPreset> getAllLightsInPreset(int presetId, Preset parent){
        ArrayList<LightInPreset> lightList = new ArrayList<LightInPreset>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + PRESET_LIGHT_TABLE + " WHERE " + PRESET_REF + " = " + presetId;

        Cursor cursor =myDatabase.rawQuery(selectQuery, null);

        // looping through in all rows
        while (cursor.moveToNext()) {
            // A null from the row builder is added as is, so the list can hold null entries for
            // rows whose light no longer exists.
            LightInPreset newLightInPreset = buildLightInPresetFromCursorRow(cursor, parent);
            lightList.add(newLightInPreset);
        }
        // closing cursor
        cursor.close();

        // return list
        return lightList;
    }

    private LightInPreset buildLightInPresetFromCursorRow(Cursor c, Preset presetRef){
        int id = c.getInt(c.getColumnIndex(ANDROID_KEY));

        int red = c.getInt(c.getColumnIndex(PRESET_RED));

        int green = c.getInt(c.getColumnIndex(PRESET_GREEN));

        int blue = c.getInt(c.getColumnIndex(PRESET_BLUE));

        int white = c.getInt(c.getColumnIndex(PRESET_WHITE));

        int lightRefID = c.getInt(c.getColumnIndex(LIGHT_REF));

        // getLight returns null when no Zones row has this id, which makes this method return null
        // below.
        Light lightRefObject = dbHelper.databaseHelperLight.getLight(lightRefID);
        LightInPreset temp = new LightInPreset(id, lightRefObject, presetRef, red, green, blue, white);
        temp.sceneHasBeenSet = c.getInt(c.getColumnIndex(PRESET_HAS_BEEN_SET)) == 1;
        if (lightRefObject == null) {
            temp = null;
        }
        return temp;
    }

    public void deleteLightInPreset(LightInPreset lightInPreset){

        // Deletes by _id; this log line calls lightRef.toString(), so lightRef must be non-null.
        Log.d("Database", "Light in Preset: "+lightInPreset.lightRef.toString()+" Removed!");
        myDatabase.delete(PRESET_LIGHT_TABLE, ANDROID_KEY + " = ?",
                new String[] { String.valueOf(lightInPreset.id) });
    }


}
