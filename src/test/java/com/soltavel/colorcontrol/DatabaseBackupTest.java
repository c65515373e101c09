/*
 * Checks that DatabaseBackup.exportDb copies the app database to a named .db file in the external
 * storage directory, and that restoreDb puts that copy back. Both calls are expected to return
 * false unless external storage reports mounted. Each step writes through a DatabaseHelper, closes
 * it, and then opens a new helper to read the result.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;


import com.soltavel.colorcontrol.databaseobjects.Light;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseBackupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void exportThenRestoreBringsTheBackupBack() {
        // The storage state is set first because both calls depend on it; the second test sets it
        // to unmounted to show that both refuse.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseHelper db = new DatabaseHelper(context);
        db.databaseHelperLight.addLight(new Light(-1, "Kept", "0000F1", 0, 0, 0));
        // Each write is closed before export or restore, and each later read uses a new
        // DatabaseHelper, so both calls act on a database no helper holds open.
        db.close();

        assertTrue(DatabaseBackup.exportDb("evening", context));
        // The name "evening" becomes evening.db directly under the external storage directory.
        File backup = new File(Environment.getExternalStorageDirectory(), "evening.db");
        assertTrue(backup.exists());

        db = new DatabaseHelper(context);
        // This light is added after the export, so a correct restore must drop it and leave only
        // Kept.
        db.databaseHelperLight.addLight(new Light(-1, "Later", "0000F2", 0, 0, 0));
        db.close();

        assertTrue(DatabaseBackup.restoreDb(backup, context));
        db = new DatabaseHelper(context);
        assertEquals(1, db.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME).size());
        assertEquals("Kept", db.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME).get(0).name);
        // A backup file that does not exist makes restoreDb return false.
        assertFalse(DatabaseBackup.restoreDb(new File(backup.getParentFile(), "missing.db"), context));
    }

    @Test
    public void bothRefuseWithoutMountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new DatabaseHelper(context).close();
        // An empty name falls back to myLightsBackup.db, as the next line checks.
        assertTrue(DatabaseBackup.exportDb("", context));
        File backup = new File(Environment.getExternalStorageDirectory(), "myLightsBackup.db");
        assertTrue(backup.exists());

        // While unmounted, export returns false and writes no file, and restoring the existing
        // backup also returns false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(DatabaseBackup.exportDb("other", context));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "other.db").exists());
        assertFalse(DatabaseBackup.restoreDb(backup, context));
    }
}
