package com.soltavel.colorcontrol.zones;

import java.util.Date;
import java.util.TimeZone;

/**
 * The result follows the device's default time zone, not the zone's location.
 */
public class DSTLookUp {

    /**
     * Checks the system's default time zone for its Daylight Savings Time condition.
     * Returns whether that time zone is in Daylight Saving Time at the moment of the passed date.
     */
    public static boolean isInDST(Date currentDate){

        TimeZone tz = TimeZone.getDefault();

        return tz.inDaylightTime(currentDate);
    }
}
