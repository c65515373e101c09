package com.soltavel.colorcontrol.databaseobjects;

/**
 * One light of a Preset with its colour: a row of the PresetZone table.
 */
public class LightInPreset {

    public int id;
    public Light lightRef;
    public Preset presetRef;
    public int red;
    public int green;
    public int blue;
    public int white;
    public boolean sceneHasBeenSet = false;

    public LightInPreset(int id, Light lightRef, Preset presetRef, int red, int green, int blue, int white) {
        this.id = id;
        this.lightRef = lightRef;
        this.presetRef = presetRef;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.white = white;
    }
}
