/*
 * Copies the app's SQLite database file byte for byte between its private database path and the
 * root of external storage, either as an export or as a restore. Both directions first check that
 * external storage is mounted, then pass the copy to copyFile, and report the outcome as a boolean
 * instead of throwing.
 */
package com.soltavel.colorcontrol;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/*
This class backs up and restores the sqlite database.
 */

public class DatabaseBackup {
    public static final String TAG = DatabaseBackup.class.getName();

    /**
     * Streams all of src, from offset 0 to its current size, into dst through one transferTo call;
     * both channels are closed in finally whether or not the transfer throws.
     */
    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    //Exports the database to '<filename>.db' on the SD card ('myLightsBackup.db' if no name is given).
    public static boolean exportDb(String filename, Context context) {
        boolean success = false;
        if (SdIsPresent()) {

            File dbFile = null;
            // This literal must match DatabaseHelper.DATABASE_NAME, or the export reads a
            // different file.
            String databasePath = context.getDatabasePath("ColorDatabase.db").toString();
            Log.d("DEBUG", "DatabasePath: " + databasePath);
            Log.d("DEBUG", "DatabasePath: " + databasePath);
            Log.d("DEBUG", "DatabasePath: " + databasePath);
            Log.d("DEBUG", "DatabasePath: " + databasePath);
            Log.d("DEBUG", "DatabasePath: " + databasePath);
            Log.d("DEBUG", "DatabasePath: " + databasePath);
            Log.d("DEBUG", "DatabasePath: " + databasePath);
            Log.d("DEBUG", "DatabasePath: " + databasePath);
            dbFile = new File(databasePath);
            // A null or empty name falls back to the default and .db is always appended, so
            // "lights" becomes lights.db while "x.db" becomes x.db.db.
            filename = (filename == null || filename.isEmpty()) ? "myLightsBackup" : filename;
            filename = filename + ".db";
            File exportFile = new File(Environment.getExternalStorageDirectory(), filename);
            // Removes any earlier backup with the same name so that the new copy replaces it.
            exportFile.delete();
            try {
                exportFile.createNewFile();
                copyFile(dbFile, exportFile);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    //Replaces the database with the given backup file.
    public static boolean restoreDb(File importFile, Context context) {

        boolean success = false;

        if (SdIsPresent()) {

            File dbFile = context.getDatabasePath("ColorDatabase.db");

            if (importFile.exists()) {
                try {

                    // The live database file is removed before the copy, so if copyFile throws,
                    // the method returns false and the old contents are already gone.
                    dbFile.delete();
                    dbFile.createNewFile();
                    copyFile(importFile, dbFile);
                    success = true;
                } catch (IOException e) {
                    Log.d("DEBUG","DB FAIL!");
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    //Checks if there is an SD card attached.
    public static boolean SdIsPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
