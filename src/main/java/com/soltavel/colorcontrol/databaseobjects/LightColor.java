package com.soltavel.colorcontrol.databaseobjects;

/**
 *
 * This class is used to represent a single RGBW combination for a light.
 *
 */
public class LightColor {

    public int red;
    public int blue;
    public int green;
    public int white;
    public int brightness;

    /**
     * Arguments come in red, green, blue order, not the order the fields are declared in.
     */
    public LightColor(int red, int green, int blue, int white, int brightness) {
        this.red = red;
        this.blue = blue;
        this.green = green;
        this.white = white;
        this.brightness = brightness;
    }

    @Override
    public String toString() {
        // Brightness is not printed.
        return "RED " + red + " | BLUE " + blue + " | GREEN " + green + " | WHITE " + white;
    }
}
