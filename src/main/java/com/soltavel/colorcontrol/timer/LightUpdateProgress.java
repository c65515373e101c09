package com.soltavel.colorcontrol.timer;

/**
 * The stage a light has answered in a timer push: current time, then location, then on/off times.
 */
public enum LightUpdateProgress {
    NONE,
    CURRENT_TIME_RECEIVED,
    LOCATION_INFO_RECEIVED,
    ON_OFF_TIME_RECIEVED
}
