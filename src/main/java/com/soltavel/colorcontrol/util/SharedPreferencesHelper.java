/*
 * Reads and writes the app's saved settings in one private SharedPreferences file, each under its
 * own fixed key: the Bluetooth address and connection type, the light configuration, the light
 * passkey, the terms agreement flag, and the hour and minute of the on and off timer. Every getter
 * passes a default for a key that was never written, so callers can tell unset values apart, such
 * as "NONE" for the address and -1 for each timer field. Some setters write with apply and others
 * with commit. shouldQuickSetupStart depends on the address default.
 */
package com.soltavel.colorcontrol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesHelper {

    /**
     * All keys below live in this one file, so renaming it or any key leaves values saved under
     * the old name unread.
     */
    private static final String PREFS_NAME = "ColorControl";
    private static final String LIGHT_CONFIGURATION = "LIGHT_TYPE";
    private static final String BLUETOOTHDEVICE = "btaddress";
    private static final String TERMS_AND_CONDITIONS = "TERMS_AGREED";
    private static final String LIGHT_PASSKEY = "PASSKEY";
    private static final String offTimeHourKey = "OFF_TIME_HOUR";
    /**
     * Lookups match the exact key string, so this key must keep its mixed casing or earlier saved
     * minutes are lost.
     */
    private static final String offTimeMinuteKey = "Off_TIME_Minute";
    private static final String onTimeHourKey = "ON_TIME_HOUR";
    private static final String onTimeMinuteKey = "ON_TIME_Minute";
    private static final String BLUETOOTH_CONNECTION_TYPE = "BLUETOOTH_CONNECTION_TYPE";

    /**
     * getLightConfiguration falls back to the same text as RGBW when nothing has been stored.
     */
    public static String RGBW = "RGBW";
    public static String RGB = "RGB";

    public static final boolean PASSKEY_ENABLED = false;

    public static String getBluetoothConnectionAddress(Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        // The "NONE" default is what shouldQuickSetupStart checks for, so storing the literal text
        // "NONE" would also send the user to quick setup.
        return mSettings.getString(BLUETOOTHDEVICE, "NONE");
    }

    public static String getLightConfiguration(Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        return mSettings.getString(LIGHT_CONFIGURATION, "RGBW");
    }

    public static String getLightPassKey(Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        return mSettings.getString(LIGHT_PASSKEY, "0000");
    }


    public static int getSavedTimerOffTimeHour(Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        // -1 in this and the other three timer getters means the value was never saved; the
        // setters store whatever they are given and do no range check.
        return mSettings.getInt(offTimeHourKey, -1);
    }

    public static int getSavedTimerOffTimeMinute(Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        return mSettings.getInt(offTimeMinuteKey, -1);
    }

    public static int getSavedTimerOnTimeHour(Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        return mSettings.getInt(onTimeHourKey, -1);
    }

    public static int getSavedTimerOnTimeMinute(Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        return mSettings.getInt(onTimeMinuteKey, -1);
    }
    public static int getBluetoothConnectionType(Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        // Returns 1 until setBluetoothConnectionType has written a value.
        return mSettings.getInt(BLUETOOTH_CONNECTION_TYPE, 1);
    }

    public static void setBluetoothConnectionType(int btConnectionType, Context ctx) {
        getSharedPreferences(ctx).edit().putInt(BLUETOOTH_CONNECTION_TYPE, btConnectionType).apply();
    }

    private static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setBluetoothConnectionAddress(final String bluetoothConnectionAddress, Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        Log.d("Bluetooth", "Bluetooth Connection Address Set: " + bluetoothConnectionAddress);
        mSettings.edit().putString(BLUETOOTHDEVICE, bluetoothConnectionAddress).apply();
    }

    public static void setLightConfiguration(final String newLightConfiguration, Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(LIGHT_CONFIGURATION, newLightConfiguration);
        // commit writes to disk before returning and reports success as a boolean, which is
        // ignored here; the setters that use apply only queue the disk write.
        editor.commit();
    }

    public static void setTermsAndConditionsAgreed(Context ctx) {
        SharedPreferences Settings = getSharedPreferences(ctx);
        SharedPreferences.Editor editor = Settings.edit();
        // The flag is only ever set to true here; nothing in this class clears it.
        editor.putBoolean(TERMS_AND_CONDITIONS, true);
        editor.commit();
    }

    public static boolean getTermsAndConditionsAgreed(Context ctx) {
        SharedPreferences Settings = getSharedPreferences(ctx);
        return Settings.getBoolean(TERMS_AND_CONDITIONS, false);

    }

    public static void setLightPassKey(final String passkey, Context ctx) {
        SharedPreferences mSettings = getSharedPreferences(ctx);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(LIGHT_PASSKEY, passkey);
        editor.commit();
    }

    public static void setSavedTimerOffTime(int hour, int minute, Context ctx) {
        // Hour and minute go through two separate editors, each applied on its own, so the pair is
        // not written as one edit.
        getSharedPreferences(ctx).edit().putInt(offTimeHourKey, hour).apply();
        getSharedPreferences(ctx).edit().putInt(offTimeMinuteKey, minute).apply();
    }

    public static void setSavedTimerOnTime(int hour, int minute, Context ctx) {
        getSharedPreferences(ctx).edit().putInt(onTimeHourKey, hour).apply();
        getSharedPreferences(ctx).edit().putInt(onTimeMinuteKey, minute).apply();
    }

    public static boolean shouldQuickSetupStart(Context ctx) {
        // Quick setup is wanted exactly when no address has been saved and the getter returns its
        // "NONE" default.
        return getBluetoothConnectionAddress(ctx).equals("NONE");
    }
}
