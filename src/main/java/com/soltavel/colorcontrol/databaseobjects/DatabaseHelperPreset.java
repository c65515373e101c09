/*
 * Manages the Presets table: creating it in the layout that matches the schema version, adding the
 * scene id column on upgrade, and inserting, reading and deleting preset rows. Each read turns a
 * cursor row into a Preset through buildPresetFromCursorRow, which also loads that preset's lights
 * through the shared DatabaseHelper's databaseHelperLightInPreset. getNextAvailableSceneId scans
 * every preset to pick the next scene id in the range 0 to 19.
 */
package com.soltavel.colorcontrol.databaseobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soltavel.colorcontrol.DatabaseHelper;

import java.util.ArrayList;

public class DatabaseHelperPreset {

    /**
     * Open database that every query, insert and delete in this helper runs against.
     */
    private SQLiteDatabase myDatabase;

    /**
     * Shared helper, used only to reach the light-in-preset table when a preset row is built.
     */
    private DatabaseHelper dbHelper;

    public static final String PRESET_TABLE_NAME = "Presets";

    public static final String PRESET_NAME = "Name";

    private static final String ANDROID_KEY = "_id";

    public static final String PRESET_SCENE_ID = "sceneId";

    private static final String PRESET_TABLE_CREATE =
            "CREATE TABLE " + PRESET_TABLE_NAME + " ( " +
                    ANDROID_KEY + " INTEGER PRIMARY KEY, " +
                    PRESET_NAME + " TEXT );";

    private static final String PRESET_TABLE_CREATE8 =
            "CREATE TABLE " + PRESET_TABLE_NAME + " ( " +
                    ANDROID_KEY + " INTEGER PRIMARY KEY, " +
                    PRESET_NAME + " TEXT, " +
                    PRESET_SCENE_ID + " INT);";

    private static final String UPDATE_PRESET_TABLE8 = "alter table " + PRESET_TABLE_NAME + " add column " +
            PRESET_SCENE_ID + " INTEGER DEFAULT \'-1\'";

    public DatabaseHelperPreset(SQLiteDatabase myDatabase, DatabaseHelper dbHelper) {
        this.myDatabase = myDatabase;
        this.dbHelper = dbHelper;
    }

    public static void onCreate(SQLiteDatabase db, int version) {
        // Version 7 creates the table without a scene id column, version 8 and later include it,
        // and versions below 7 create nothing here.
        if (version >= 7 && version < 8) {
            db.execSQL(PRESET_TABLE_CREATE);
        } else if (version >= 8) {
            db.execSQL(PRESET_TABLE_CREATE8);
        }
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any database older than version 8 gets the sceneId column; the default of -1 gives
        // existing rows the same "no scene" marker that the Preset constructor uses.
        if (oldVersion < 8) {
            db.execSQL(UPDATE_PRESET_TABLE8);
        }
    }

    /*
        Add a single Preset to the database, then return the id (>= 0) of the new Preset.

        @param preset - the Preset to add.

        @return the id of the new preset (-1 on failure).
     */
    public long addPreset(Preset preset) {
        // Only the name and scene id are written, so _id is assigned by SQLite as the integer
        // primary key, and lightsInPreset is not stored by this call.
        ContentValues values = new ContentValues();

        values.put(PRESET_NAME, preset.name);

        values.put(PRESET_SCENE_ID, preset.sceneId);

        return myDatabase.insert(PRESET_TABLE_NAME, null, values);
    }


    public Preset getPreset(int id) {
        Preset presetToReturn = null;

        // The id is bound as a string argument to the "_id=?" selection, and at most the first
        // matching row is used.
        Cursor cursor =
                myDatabase.query(PRESET_TABLE_NAME, null, ANDROID_KEY + "=?",
                        new String[] {String.valueOf(id)}, null, null, null, null);
        // If no row matches, the cursor is empty and the method returns null.
        if (cursor.moveToFirst()) {
            presetToReturn = buildPresetFromCursorRow(cursor);
        }
        cursor.close();
        return presetToReturn;
    }

    public ArrayList<Preset> getAllPresets() {
        ArrayList<Preset> presetList = new ArrayList<Preset>();
        String selectQuery = "SELECT * FROM " + PRESET_TABLE_NAME;

        // Each row read here also loads its lights, so this performs one extra lookup per preset.
        Cursor cursor = myDatabase.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {
            presetList.add(buildPresetFromCursorRow(cursor));
        }
        cursor.close();
        return presetList;
    }

    public void deletePreset(Preset preset) {
        Log.d("Database", "Deleted Preset: " + preset.name + "!");

        // This call removes only the Presets row whose _id equals preset.id.
        myDatabase.delete(PRESET_TABLE_NAME, ANDROID_KEY + " = ?",
                new String[] { String.valueOf(preset.id) });
    }

    private Preset buildPresetFromCursorRow(Cursor c) {
        // Columns are looked up by name, so this works for both the "SELECT *" and the all-columns
        // query used in this class.
        int id = c.getInt(c.getColumnIndex(ANDROID_KEY));
        String name = c.getString(c.getColumnIndex(PRESET_NAME));
        int sceneId = c.getInt(c.getColumnIndex(PRESET_SCENE_ID));

        Preset temp = new Preset(id, name, new ArrayList<LightInPreset>());
        // The scene id is set after construction because the Preset constructor always sets it to
        // -1.
        temp.sceneId = sceneId;

        // The new Preset is passed along with its id so the loaded lights can refer back to it.
        temp.lightsInPreset = dbHelper.databaseHelperLightInPreset.getAllLightsInPreset(id, temp);
        return temp;
    }

    /**
     * SceneIds range from [0, 19] INCLUSIVE.
     *
     * -1 represents an invalid scene.
     *
     * @return the nextAvailableSceneId (-1 if none available)
     */
    public int getNextAvailableSceneId() {
        /*
            Return one more than the highest scene id in use.

            If highest scene id is 19, return -1.
         */

        int highestSceneId = -1;

        //Gets all Presets from this table.
        Cursor cursor =
                myDatabase.query(PRESET_TABLE_NAME, null, null,
                        null, null, null, null, null);

        // Example: stored scene ids {-1, 3, 7} leave highestSceneId at 7, so 8 is returned; with
        // no rows it stays -1 and becomes 0.
        while (cursor.moveToNext()) {
            Preset temp = buildPresetFromCursorRow(cursor);

            // Only the highest id counts, so gaps are not reused: ids {0, 5} give 6, not 1.
            if (temp.sceneId > highestSceneId) {
                highestSceneId = temp.sceneId;
            }
        }

        //Get the next available id in the table.
        highestSceneId++;

        cursor.close();

        // If the highest id in use is 19, the increment gives 20, which falls outside [0, 19], so
        // -1 is returned.
        if (highestSceneId >= 20) {
            highestSceneId = -1;
        }

        return highestSceneId;
    }
}
