package com.soltavel.colorcontrol.databaseobjects;

/**
 * Something a colour can be sent to: a single Light or a LightZone.
 */
public interface ColorableObject {

    String getPrimaryInfo();

    String getSecondaryInfo();

    int getObjectId();

    boolean isLightZone();
}
