package com.soltavel.colorcontrol;

import android.app.Application;

import com.soltavel.colorcontrol.bluetooth.BluetoothConnectionManager;

/**
 * this class is automatically created and retained throughout the program's lifetime
 * useful for saving data between activities
 */
public class GlobalState extends Application {

    /**
     * The helper is static, so one instance is shared by every caller in the process. It is
     * created on first use.
     */
    private static DatabaseHelper databaseHelper;
    public BluetoothConnectionManager bluetoothConnectionManager = new BluetoothConnectionManager();

    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }
        return databaseHelper;
    }

    /**
     * Replaces the shared helper, so later getDatabaseHelper calls open the database file as it is
     * now.
     */
    public void reloadDatabase() {
        databaseHelper = new DatabaseHelper(this);
    }

}
