/*
 * Exercises DatabaseHelper and its per-table helpers against a Robolectric database, with a new
 * helper opened before each test and closed after it. The light() helper inserts a light and
 * copies the returned row id into it, so later calls can refer to the stored row. The tests fix
 * uniqueness of light names and addresses, and sorting by name or address. They also cover removal
 * of a light's design rows and the freeing of a deleted zone's lights. They check the scene id
 * limit and the upgrade path from database version 1.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.DatabaseHelperLight;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context);
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * addLight returns a long row id, which is cast to int and stored on the light; the tests
     * below expect -1 when the insert is refused.
     */
    private Light light(String name, String address, Light.LightType type) {
        Light light = new Light(-1, name, address, 0, type.getValue(), 0);
        light.id = (int) db.databaseHelperLight.addLight(light);
        return light;
    }

    @Test
    public void lightsAreAddedUpdatedAndKeptUnique() {
        // A light that is stored gets a positive id.
        Light kitchen = light("Kitchen", "00AB12", Light.LightType.RGBW);
        assertTrue(kitchen.id > 0);

        Light sameName = new Light(-1, "Kitchen", "00AB13", 0, 0, 0);
        Light sameAddress = new Light(-1, "Hall", "00AB12", 0, 0, 0);
        // A shared name alone or a shared address alone makes a light not unique, and addLight
        // then returns -1 instead of inserting it.
        assertFalse(db.databaseHelperLight.isLightUnique(sameName));
        assertFalse(db.databaseHelperLight.isLightUnique(sameAddress));
        assertEquals(-1, db.databaseHelperLight.addLight(sameName));
        assertEquals(-1, db.databaseHelperLight.addLight(sameAddress));
        // A light counts as unique only when both its name and its address are unused.
        assertTrue(db.databaseHelperLight.isLightUnique(new Light(-1, "Hall", "00AB13", 0, 0, 0)));

        kitchen.name = "Pantry";
        // The version number is written by updateLight too, as the read-back below shows.
        kitchen.versionNumber = com.soltavel.colorcontrol.databaseobjects.LightVersion.VERSION0210;
        // updateLight is expected to report one changed row.
        assertEquals(1, db.databaseHelperLight.updateLight(kitchen));
        Light stored = db.databaseHelperLight.getLight(kitchen.id);
        assertEquals("Pantry", stored.name);
        assertEquals(com.soltavel.colorcontrol.databaseobjects.LightVersion.VERSION0210, stored.versionNumber);
        // After the rename the old name is free again.
        assertTrue(db.databaseHelperLight.isLightNameUnique("Kitchen"));
    }

    @Test
    public void aVersionOneDatabaseGetsTheLightTableOnUpgrade() {
        // An in-memory database stands in for a version 1 file; upgrading it from 1 to
        // DATABASE_VERSION must create the light table that the insert and read below use.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        DatabaseHelperLight.onUpgrade(old, 1, DatabaseHelper.DATABASE_VERSION);
        // This DatabaseHelperLight works on the upgraded database, not on db's own.
        DatabaseHelperLight lights = new DatabaseHelperLight(old, db);
        Light porch = new Light(-1, "Porch", "A1B2C3", 5, Light.LightType.SINGLE.getValue(), 2);
        porch.id = (int) lights.addLight(porch);
        // The SINGLE type survives a round trip through the upgraded table.
        assertEquals(Light.LightType.SINGLE.getValue(), lights.getLight(porch.id).lightType);
        old.close();
    }

    @Test
    public void deletingALightRemovesItFromDesigns() {
        Light light = light("Porch", "0000A1", Light.LightType.RGBW);
        Preset preset = new Preset(-1, "Evening", new ArrayList<LightInPreset>());
        preset.id = (int) db.databaseHelperPreset.addPreset(preset);
        // The four numbers are the red, green, blue and white levels, in that order, as a later
        // test reads them back.
        db.databaseHelperLightInPreset.addLightInPreset(new LightInPreset(-1, light, preset, 1, 2, 3, 4));
        assertEquals(1, db.databaseHelperPreset.getPreset(preset.id).lightsInPreset.size());

        // Deleting the light also removes its LightInPreset rows: the preset remains, but its list
        // comes back empty.
        db.databaseHelperLight.deleteLight(light);

        assertNull(db.databaseHelperLight.getLight(light.id));
        assertEquals(0, db.databaseHelperPreset.getPreset(preset.id).lightsInPreset.size());
    }

    @Test
    public void lightsOfOneTypeAreSortedByNameOrAddress() {
        // The names mix case ("beta" is lower case), and the SINGLE light must be left out of RGBW
        // queries.
        light("beta", "0000B2", Light.LightType.RGBW);
        light("Alpha", "0000C3", Light.LightType.RGBW);
        light("Gamma", "0000A1", Light.LightType.RGBW);
        light("Dimmer", "000001", Light.LightType.SINGLE);

        List<Light> byName = db.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.RGBW);
        // Name order ignores case, giving Alpha, beta, Gamma; a case-sensitive order would put
        // beta last.
        assertEquals("Alpha", byName.get(0).name);
        assertEquals("beta", byName.get(1).name);
        assertEquals("Gamma", byName.get(2).name);
        assertEquals(3, byName.size());

        // Address order is 0000A1, 0000B2, 0000C3, checked at both ends.
        List<Light> byAddress = db.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_ADDRESS, Light.LightType.RGBW);
        assertEquals("0000A1", byAddress.get(0).address);
        assertEquals("0000C3", byAddress.get(2).address);

        List<Light> single = db.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.SINGLE);
        assertEquals(1, single.size());
        assertEquals("Dimmer", single.get(0).name);
    }

    @Test
    public void favoritesAreListedByNameIgnoringCaseAndDeleted() {
        // The last constructor value is read back as white, 12 for amber.
        db.addFavorite(new Favorite(-1, "sunset", 1023, 300, 0, 0));
        db.addFavorite(new Favorite(-1, "Blue", 0, 0, 1023, 0));
        db.addFavorite(new Favorite(-1, "amber", 900, 500, 0, 12));

        // Favourites are sorted by name ignoring case, so Blue falls between amber and sunset.
        ArrayList<Favorite> favorites = db.getAllFavorites();
        assertEquals("amber", favorites.get(0).name);
        assertEquals("Blue", favorites.get(1).name);
        assertEquals("sunset", favorites.get(2).name);
        assertEquals(12, favorites.get(0).white);

        // Deleting Blue leaves amber and sunset, in that order.
        db.deleteFavorite(favorites.get(1));
        favorites = db.getAllFavorites();
        assertEquals(2, favorites.size());
        assertEquals("sunset", favorites.get(1).name);
    }

    @Test
    public void nextSceneIdIsHighestPlusOneUntilTwenty() {
        // With no presets stored, the next scene id is 0.
        assertEquals(0, db.databaseHelperPreset.getNextAvailableSceneId());
        Preset preset = new Preset(-1, "A", new ArrayList<LightInPreset>());
        preset.sceneId = 4;
        db.databaseHelperPreset.addPreset(preset);
        // A preset with scene 4 gives 5, which is the highest scene id plus one, not the lowest
        // free gap.
        assertEquals(5, db.databaseHelperPreset.getNextAvailableSceneId());

        // The same Preset object is added again, and each add still counts as a new row, since the
        // result follows each new highest scene id.
        preset.sceneId = 18;
        db.databaseHelperPreset.addPreset(preset);
        assertEquals(19, db.databaseHelperPreset.getNextAvailableSceneId());

        preset.sceneId = 19;
        db.databaseHelperPreset.addPreset(preset);
        // With 19 in use the next id would be 20, which is out of range, so -1 comes back.
        assertEquals(-1, db.databaseHelperPreset.getNextAvailableSceneId());
    }

    @Test
    public void lightsOfADesignComeBackWithColoursAndSetFlag() {
        Light one = light("One", "0000D1", Light.LightType.RGBW);
        Light two = light("Two", "0000D2", Light.LightType.RGBW);
        Preset preset = new Preset(-1, "Party", new ArrayList<LightInPreset>());
        preset.id = (int) db.databaseHelperPreset.addPreset(preset);
        // The four numbers are read back below as red 10, green 20, blue 30 and white 40.
        LightInPreset first = new LightInPreset(-1, one, preset, 10, 20, 30, 40);
        first.sceneHasBeenSet = true;
        db.databaseHelperLightInPreset.addLightInPreset(first);
        db.databaseHelperLightInPreset.addLightInPreset(new LightInPreset(-1, two, preset, 5, 6, 7, 8));
        // one row per light and design
        assertEquals(-1, db.databaseHelperLightInPreset.addLightInPreset(new LightInPreset(-1, two, preset, 0, 0, 0, 0)));

        ArrayList<LightInPreset> lights = db.databaseHelperPreset.getPreset(preset.id).lightsInPreset;
        assertEquals(2, lights.size());
        // The test does not rely on row order from getPreset; the row for light one is picked out
        // by its id.
        LightInPreset a = lights.get(0).lightRef.id == one.id ? lights.get(0) : lights.get(1);
        LightInPreset b = a == lights.get(0) ? lights.get(1) : lights.get(0);
        assertEquals("One", a.lightRef.name);
        assertEquals(10, a.red);
        assertEquals(20, a.green);
        assertEquals(30, a.blue);
        assertEquals(40, a.white);
        assertTrue(a.sceneHasBeenSet);
        assertFalse(b.sceneHasBeenSet);
        // Each row carries its preset reference back with it.
        assertEquals(preset.id, b.presetRef.id);

        // updateLightInPreset writes both the flag and the colour of b's row; the loop then
        // expects every row to be marked set and only b's red to change.
        b.sceneHasBeenSet = true;
        b.red = 99;
        db.databaseHelperLightInPreset.updateLightInPreset(b);
        for (LightInPreset stored : db.databaseHelperPreset.getPreset(preset.id).lightsInPreset) {
            assertTrue(stored.sceneHasBeenSet);
            if (stored.id == b.id) {
                assertEquals(99, stored.red);
            }
        }
    }

    @Test
    public void zonesKeepTimesAndFlagsAndFreeTheirLightsWhenDeleted() {
        // TimeOfDay(19, 30) is read back as 19*60+30 = 1170 minutes, and only the on time is
        // active.
        TimeOfDay on = new TimeOfDay(19, 30);
        on.setActive(true);
        TimeOfDay off = new TimeOfDay(6, 5);
        LightZone zone = new LightZone(on, off, new ArrayList<Light>(), "Garden", 1234L);
        zone.setId((int) db.addGroup(zone));

        Light lamp = light("Lamp", "0000E1", Light.LightType.RGBW);
        // The lamp joins the zone only through its lightZoneRef; the zone was stored with an empty
        // list, yet it reports one light, so the count comes from the light table.
        lamp.lightZoneRef = zone.getId();
        lamp.timeLastUpdated = 99;
        db.databaseHelperLight.updateLight(lamp);

        LightZone stored = db.getGroup(zone.getId());
        assertEquals("Garden", stored.getName());
        assertEquals(19 * 60 + 30, stored.getOnTime().getTimeInMinutes());
        assertTrue(stored.getOnTime().isActive());
        assertEquals(6 * 60 + 5, stored.getOffTime().getTimeInMinutes());
        assertFalse(stored.getOffTime().isActive());
        assertEquals(1234L, stored.getTimeLastUpdated());
        assertEquals(1, stored.getNumberOfLightsInZone());
        // With its only light in a group, no light is left ungrouped.
        assertTrue(db.databaseHelperLight.getAllLightsNotInGroup().isEmpty());

        // An unknown id does not return null; it returns a zone named "Error".
        assertEquals("Error", db.getGroup(zone.getId() + 100).getName());

        // Deleting the zone resets each member light's zone ref and timeLastUpdated to 0, so the
        // lamp counts as ungrouped again.
        db.deleteGroup(stored);
        assertEquals("Error", db.getGroup(zone.getId()).getName());
        Light freed = db.databaseHelperLight.getLight(lamp.id);
        assertEquals(0, freed.lightZoneRef);
        assertEquals(0, freed.timeLastUpdated);
        assertEquals(1, db.databaseHelperLight.getAllLightsNotInGroup().size());
    }
}
