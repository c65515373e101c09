/*
 * Holds a named group of lights with an on time, an off time, a last-updated time and a database
 * id, and exposes them through ColorableObject so that a zone can be shown alongside single
 * lights. The light list is kept by reference: callers get the same list, and updateListOfLights
 * replaces it with the lights stored for this zone's id. The id stays -1 until it is given to the
 * six-argument constructor or to setId.
 */
package com.soltavel.colorcontrol.databaseobjects;

import android.util.Log;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

import java.util.ArrayList;

/**
 *
 * This represents a LightZone object.
 *
 * A Light Zone is a group of lights with an on time and an off time.
 *
 */
public class LightZone implements ColorableObject {

    private ArrayList<Light> listOfLights;

    public static final String ID = "id";

    private String zoneName;

    private long timeLastUpdated;

    private TimeOfDay onTime, offTime;

    /**
     * An id of -1 marks a zone that has not yet been given a database id.
     */
    private int id = -1, zoneId = 0;

    /**
     * This constructor leaves id at -1, so updateListOfLights should only be called after setId.
     */
    public LightZone(TimeOfDay onTime, TimeOfDay offTime, ArrayList<Light> listOfLights,
                     String zoneName, long timeLastUpdated) {
        this.timeLastUpdated = timeLastUpdated;
        this.onTime = onTime;
        this.offTime = offTime;
        this.listOfLights = listOfLights;
        this.zoneName = zoneName;
    }

    public LightZone(TimeOfDay onTime, TimeOfDay offTime, ArrayList<Light> listOfLights,
                     String zoneName, long timeLastUpdated, int id) {
        this.timeLastUpdated = timeLastUpdated;

        Log.d("DEBUG", "LIGHT ZONE LARGE CONSTRUCTOR CALLED");

        this.onTime = onTime;
        this.offTime = offTime;
        this.listOfLights = listOfLights;
        this.zoneName = zoneName;
        this.id = id;
    }

    /*
        Creates an empty zone with the given name.
     */
    public LightZone(String zoneName) {
        timeLastUpdated = 0;
        onTime = new TimeOfDay();
        offTime = new TimeOfDay();
        listOfLights = new ArrayList<Light>();
        this.zoneName = zoneName;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes the zone.
     */
    public ArrayList<Light> getListOfLights() {
        return listOfLights;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getNumberOfLightsInZone() {
        return listOfLights.size();
    }

    public TimeOfDay getOnTime() {
        return onTime;
    }

    public void setOnTime(TimeOfDay onTime) {
        this.onTime = onTime;
    }

    public TimeOfDay getOffTime() {
        return offTime;
    }

    public void setOffTime(TimeOfDay offTime) {
        this.offTime = offTime;
    }

    public String getName() {
        return zoneName;
    }

    public long getTimeLastUpdated() {
        return timeLastUpdated;
    }

    public void setTimeLastUpdated(long timeLastUpdated) {
        this.timeLastUpdated = timeLastUpdated;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Matches on the stored int type; for example SINGLE selects lights whose lightType is 1.
     */
    public ArrayList<Light> getLightsOfType(Light.LightType lightType) {
        ArrayList<Light> lights = new ArrayList<>();

        for (Light light:getListOfLights()) {
            if (light.lightType == lightType.getValue()) {
                lights.add(light);
            }
        }

        return lights;
    }

    @Override
    public String getPrimaryInfo() {
        return zoneName;
    }

    @Override
    public String getSecondaryInfo() {
        // For example, a zone with three lights shows "3 Lights".
        return listOfLights.size() + " Lights";
    }

    @Override
    public int getObjectId() {
        return id;
    }

    @Override
    public boolean isLightZone() {
        return true;
    }

    /**
     * The whole list is replaced using the current id, so any lights added to the old list and not
     * stored in the database are dropped.
     */
    public void updateListOfLights(DatabaseHelper databaseHelper) {
        listOfLights = databaseHelper.databaseHelperLight.getAllLightsInGroup(id);
    }
}
