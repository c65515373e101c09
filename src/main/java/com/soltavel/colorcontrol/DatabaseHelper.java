/*
 * Opens and versions the app's SQLite database and handles the favorites and light-group tables
 * itself, while lights, presets and light-preset links go to three helper objects. The constructor
 * opens the writable database, which runs onCreate or onUpgrade on first use, then builds the
 * helpers around that database and this instance. Each favorite row maps to one Favorite. Each
 * group row maps to a LightZone whose lights are loaded through databaseHelperLight, and its
 * on/off override flags are stored as 0 or 1.
 */
package com.soltavel.colorcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.soltavel.colorcontrol.databaseobjects.DatabaseHelperLight;
import com.soltavel.colorcontrol.databaseobjects.DatabaseHelperLightInPreset;
import com.soltavel.colorcontrol.databaseobjects.DatabaseHelperPreset;
import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // database constants 
    public static final int DATABASE_VERSION = 8;
    /**
     * DatabaseBackup opens the file by this same literal name, so the two must change together.
     */
    public static final String DATABASE_NAME = "ColorDatabase.db";

    // Favorites table constants 
    public static final String FAVORITES_TABLE = "Favorites";
    private static final String ANDROID_KEY = BaseColumns._ID;
    private static final String FAVORITES_NAME = "name";
    /**
     * The color column names are repeated as literals in addFavorite and
     * buildFavoriteFromCursorRow, so renaming one means renaming all.
     */
    private static final String FAVORITES_TABLE_CREATE =
            "CREATE TABLE " + FAVORITES_TABLE + " ( "
                    + ANDROID_KEY + " INTEGER PRIMARY KEY, "
                    + FAVORITES_NAME + " TEXT, "
                    + "Red INT, "
                    + "Green INT, "
                    + "Blue INT, "
                    + "White INT"
                    + ");";

    // Zones table constants
    private static final String ZONES_TABLE_NAME = "Groups";
    private static final String ZONES_NAME = "Name";
    private static final String ZONES_TIME_ON = "OnTime";
    private static final String ZONES_TIME_ON_OVERRIDE = "OnOverride";
    private static final String ZONES_TIME_OFF = "OffTime";
    private static final String ZONES_TIME_OFF_OVERRIDE = "OffOverride";
    private static final String ZONES_LAST_UPDATED = "LastUpdated";

    /**
     * Times default to 0 when not set, and the override columns receive the TimeOfDay active flag,
     * which SQLite stores as 1 or 0.
     */
    private static final String ZONES_TABLE_CREATE =
            "CREATE TABLE " + ZONES_TABLE_NAME + " ( "
                    + ANDROID_KEY + " INTEGER PRIMARY KEY, "
                    + ZONES_NAME + " TEXT, "
                    + ZONES_TIME_ON + " INTEGER DEFAULT 0, "
                    + ZONES_TIME_ON_OVERRIDE + " BOOLEAN, "
                    + ZONES_TIME_OFF + " INTEGER DEFAULT 0, "
                    + ZONES_TIME_OFF_OVERRIDE + " BOOLEAN, "
                    + ZONES_LAST_UPDATED + " INTEGER DEFAULT 0 "
            + ");";

    // trigger to delete instances of a light when it is deleted
    private static final String deleteLightTrigger =
            "create trigger zone_delete_trigger before delete on Zones FOR EACH ROW BEGIN"
                    + " DELETE from PresetZone WHERE zone_ref_id = OLD._id;"
                    + " END;";

    /**
     * Both triggers run before a row is removed and clear the PresetZone rows that point at it:
     * the first matches zone_ref_id for Zones and this one matches preset_ref_id for Presets. As a
     * result, the links go away inside the database without any Java code.
     */
    private static final String deletePresetTrigger =
            "create trigger preset_delete_trigger before delete on Presets FOR EACH ROW BEGIN"
                    + " DELETE from PresetZone WHERE preset_ref_id = OLD._id;"
                    + " END;";

    // sorting constants 
    public static final int SORT_LIGHT_NAME = 1;
    public static final int SORT_LIGHT_ADDRESS = 2;

    /**
     * These are assigned only after getWritableDatabase returns, so they are still null while
     * onCreate or onUpgrade run, and those methods call the helpers' static methods instead.
     */
    public DatabaseHelperLightInPreset databaseHelperLightInPreset;
    public DatabaseHelperPreset databaseHelperPreset;
    public DatabaseHelperLight databaseHelperLight;




    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The first call opens the file and runs onCreate or onUpgrade if needed. SQLiteOpenHelper
        // keeps the connection open afterwards, so the next two calls return the same database.
        databaseHelperLightInPreset = new DatabaseHelperLightInPreset(this.getWritableDatabase(), this);
        databaseHelperPreset = new DatabaseHelperPreset(this.getWritableDatabase(), this);
        databaseHelperLight = new DatabaseHelperLight(this.getWritableDatabase(), this);
    }

    /**
     * Returns the new row id, or -1 if the insert fails; the id column is not written, so SQLite
     * assigns it and favorite.id is ignored.
     */
    public long addFavorite(Favorite favorite) {
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FAVORITES_NAME, favorite.name);
        values.put("Red", favorite.red);
        values.put("Green", favorite.green);
        values.put("Blue", favorite.blue);
        values.put("White", favorite.white);

        return sqlDB.insert(FAVORITES_TABLE, null, values);
    }

    /**
     * As with favorites, this returns the generated row id or -1, and the zone's own id is not
     * written.
     */
    public long addGroup(LightZone lightZone) {
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ZONES_NAME, lightZone.getName());
        values.put(ZONES_TIME_ON, lightZone.getOnTime().getTimeInMinutes());
        values.put(ZONES_TIME_ON_OVERRIDE, lightZone.getOnTime().isActive());
        values.put(ZONES_TIME_OFF, lightZone.getOffTime().getTimeInMinutes());
        values.put(ZONES_TIME_OFF_OVERRIDE, lightZone.getOffTime().isActive());
        values.put(ZONES_LAST_UPDATED, lightZone.getTimeLastUpdated());

        return sqlDB.insert(ZONES_TABLE_NAME, null, values);
    }

    /**
     * Columns are looked up by name, so any SELECT * row of Favorites works regardless of column
     * order.
     */
    private Favorite buildFavoriteFromCursorRow(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(ANDROID_KEY));
        String name = cursor.getString(cursor.getColumnIndex(FAVORITES_NAME));
        int red = cursor.getInt(cursor.getColumnIndex("Red"));
        int green = cursor.getInt(cursor.getColumnIndex("Green"));
        int blue = cursor.getInt(cursor.getColumnIndex("Blue"));
        int white = cursor.getInt(cursor.getColumnIndex("White"));

        return new Favorite(id, name, red, green, blue, white);
    }

    private LightZone buildLightZoneFromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(ANDROID_KEY));
        String name = cursor.getString(cursor.getColumnIndex(ZONES_NAME));
        int onTimeInt = cursor.getInt(cursor.getColumnIndex(ZONES_TIME_ON));
        // Any value above 0 counts as active, so a stored 1 reads back as true, and 0 or NULL read
        // back as false.
        boolean onOverrideActive = cursor.getInt(cursor.getColumnIndex(ZONES_TIME_ON_OVERRIDE)) > 0;
        int offTimeInt = cursor.getInt(cursor.getColumnIndex(ZONES_TIME_OFF));
        boolean offOverrideActive = cursor.getInt(cursor.getColumnIndex(ZONES_TIME_OFF_OVERRIDE)) > 0;
        long timeLastUpdated = cursor.getLong(cursor.getColumnIndex(ZONES_LAST_UPDATED));
        // This relies on databaseHelperLight, so it can only run once the constructor has
        // finished. The active flags are set afterwards because TimeOfDay is built from the minute
        // value alone.
        LightZone lightZone = new LightZone(new TimeOfDay(onTimeInt), new TimeOfDay(offTimeInt), this.databaseHelperLight.getAllLightsInGroup(id), name, timeLastUpdated, id);
        lightZone.getOnTime().setActive(onOverrideActive);
        lightZone.getOffTime().setActive(offOverrideActive);
        return lightZone;
    }

    public void deleteFavorite(Favorite favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(FAVORITES_TABLE, ANDROID_KEY + " = ?", new String[]{String.valueOf(favorite.id)});
    }

    /**
     * Removes the group row, then finds the Zones rows whose group_ref equals the group id and
     * rebuilds each one as a Light. Each light is written back with lightZoneRef and
     * timeLastUpdated reset to 0, which detaches it from the removed group.
     */
    public void deleteGroup(LightZone lightZone) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(ZONES_TABLE_NAME, ANDROID_KEY + " = ?", new String[]{String.valueOf(lightZone.getId())});

        ArrayList<Light> lightList = new ArrayList<>();
        String selectQuery = "SELECT * FROM Zones WHERE group_ref = " + lightZone.getId();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            lightList.add(this.databaseHelperLight.buildLightFromCursor(cursor));
        }
        for (Light light: lightList) {
            light.lightZoneRef = 0;
            light.timeLastUpdated = 0;
            databaseHelperLight.updateLight(light);
        }
        cursor.close();
    }

    public ArrayList<Favorite> getAllFavorites() {
        ArrayList<Favorite> favoritesList = new ArrayList<>();
        // COLLATE NOCASE makes the ordering ignore case, so "blue" and "Blue" sort together ahead
        // of "red".
        String selectQuery = "SELECT * FROM " + FAVORITES_TABLE + " ORDER BY " + FAVORITES_NAME + " COLLATE NOCASE";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            Favorite favorite = buildFavoriteFromCursorRow(cursor);
            favoritesList.add(favorite);
        }
        cursor.close();
        return favoritesList;
    }

    public ArrayList<LightZone> getAllGroups() {
        ArrayList<LightZone> lightZoneList = new ArrayList<>();
        // There is no ORDER BY, so groups come back in SQLite's order, and building each one also
        // loads its lights.
        String selectQuery = "SELECT * FROM " + ZONES_TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            LightZone lightZone = buildLightZoneFromCursor(cursor);
            lightZoneList.add(lightZone);
        }
        cursor.close();
        return lightZoneList;
    }

    public LightZone getGroup(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // If no row has this id, the caller gets this placeholder zone named Error rather than
        // null.
        LightZone  returnedLightZone = new LightZone("Error");

        Cursor cursor =
                db.query(ZONES_TABLE_NAME,
                        new String[]{ANDROID_KEY, ZONES_NAME, ZONES_TIME_ON, ZONES_TIME_ON_OVERRIDE, ZONES_TIME_OFF, ZONES_TIME_OFF_OVERRIDE, ZONES_LAST_UPDATED},
                        ANDROID_KEY + "=?",
                        new String[]{String.valueOf(id)},
                        null,
                        null,
                        null,
                        null);

        if (cursor.moveToFirst()) {
            returnedLightZone = buildLightZoneFromCursor(cursor);
        }
        cursor.close();
        return returnedLightZone;
    }



    /**
     * Runs only when the database file is first created: the three helper tables come first, then
     * favorites, groups and the two triggers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create light tables
        DatabaseHelperLight.onCreate(db, DATABASE_VERSION);
        // create preset tables
        DatabaseHelperPreset.onCreate(db, DATABASE_VERSION);
        // create light/presets tables
        DatabaseHelperLightInPreset.onCreate(db, DATABASE_VERSION);
        // create favorites Table
        db.execSQL(FAVORITES_TABLE_CREATE);
        // create groups table
        db.execSQL(ZONES_TABLE_CREATE);
        // create trigger that deletes device references when devices are deleted
        db.execSQL(deleteLightTrigger);
        db.execSQL(deletePresetTrigger);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The light helper's upgrade runs first on every upgrade, and then the steps are gated by
        // threshold. From version 4, both Favorites and Groups are created; from 5, only Groups;
        // from 6 or 7, neither. After that, the preset and link helpers apply their own steps.
        DatabaseHelperLight.onUpgrade(db, oldVersion, newVersion);
        if (oldVersion < 5) {
            db.execSQL(FAVORITES_TABLE_CREATE);
        }
        if (oldVersion < 6) {
            db.execSQL(ZONES_TABLE_CREATE);
        }
        DatabaseHelperPreset.onUpgrade(db, oldVersion, newVersion);
        DatabaseHelperLightInPreset.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Overwrites every stored field of the row matching the zone's id and returns how many rows
     * changed, which is 0 when that id no longer exists.
     */
    public int updateGroup(LightZone lightZone) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ZONES_NAME, lightZone.getName());
        values.put(ZONES_TIME_ON, lightZone.getOnTime().getTimeInMinutes());
        values.put(ZONES_TIME_ON_OVERRIDE, lightZone.getOnTime().isActive());
        values.put(ZONES_TIME_OFF, lightZone.getOffTime().getTimeInMinutes());
        values.put(ZONES_TIME_OFF_OVERRIDE, lightZone.getOffTime().isActive());
        values.put(ZONES_LAST_UPDATED, lightZone.getTimeLastUpdated());
        return db.update(ZONES_TABLE_NAME, values, ANDROID_KEY + " = ?", new String[]{ String.valueOf(lightZone.getId()) });
    }

}
