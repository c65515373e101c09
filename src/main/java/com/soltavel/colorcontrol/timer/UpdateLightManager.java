package com.soltavel.colorcontrol.timer;

/**
 * A task that sends to the lights of a zone one after another.
 */
public interface UpdateLightManager {

    void setRunning(boolean running);
}
