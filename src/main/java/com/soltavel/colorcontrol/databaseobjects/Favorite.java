/*
 * Holds one saved colour as public fields: its row id, its name, and red, green, blue and white
 * channel values, all set by the constructor.
 */
package com.soltavel.colorcontrol.databaseobjects;

/**
 * A saved colour: one row of the Favorites table.
 */
public class Favorite {

    public int id;
    public String name;
    public int red;
    public int green;
    public int blue;
    public int white;

    public Favorite(int id, String name, int red, int green, int blue, int white) {
        this.id = id;
        this.name = name;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.white = white;
    }
}
