package com.soltavel.colorcontrol.databaseobjects;

import java.util.ArrayList;

/**
 *
 * The Preset class represents a Saved Color Preset. Saved Color Presets contain one or more
 * Lights, and the colors of each light.
 *
 */
public class Preset {

    public int id;

    public String name;

    public ArrayList<LightInPreset> lightsInPreset;

    //Scene id associated with this Preset.
    public int sceneId;

    /**
     * The given list is kept as is. sceneId starts at -1, meaning no scene.
     */
    public Preset(int id, String name, ArrayList<LightInPreset> lights) {
        this.id = id;
        this.name = name;
        lightsInPreset = lights;

        this.sceneId = -1;
    }
}
