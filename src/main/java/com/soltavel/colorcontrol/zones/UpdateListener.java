package com.soltavel.colorcontrol.zones;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;

/**
 * A screen that shows the progress of a task sending to the lights of a zone.
 */
public interface UpdateListener {

    void updateTaskActive(boolean active);

    void setLightCurrentlyBeingUpdated(Light light);

    void updateListAdapter(LightZone lightZone);
}
