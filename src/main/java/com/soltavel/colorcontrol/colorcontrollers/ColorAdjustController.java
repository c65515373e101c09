/*
 * Holds the LightColor a controller works on and declares what every variant supplies: adjusted
 * channel values, an adjusted LightColor, and a two-way map between a slider bar position and a
 * channel value. The update methods write straight into the shared LightColor object, so a
 * subclass's adjusted getters see the new values on their next call.
 */
package com.soltavel.colorcontrol.colorcontrollers;

import com.soltavel.colorcontrol.databaseobjects.LightColor;

public abstract class ColorAdjustController {
    protected static float MAX_BAR_SIZE = 1023;
    public static float MAX_COLOR_SIZE = 1023;
    public LightColor currentColor;
    public ColorAdjustController(LightColor currentColor){
        this.currentColor = currentColor;
    }
    public void updateRed(int red){
        currentColor.red = red;
    }
    public void updateGreen(int green){
        currentColor.green = green;
    }
    public void updateBlue(int blue){
        currentColor.blue = blue;
    }
    public void updateWhite(int white){
        currentColor.white = white;
    }
    /**
     * Counts channels strictly above zero, so zero and negative values count as off; red 500,
     * white 10 and the rest 0 gives 2.
     */
    public int getOnChannels(){
        int onChannels = 0;
        if (currentColor.red > 0){
            onChannels++;
        }
        if (currentColor.green > 0){
            onChannels++;
        }
        if (currentColor.blue > 0){
            onChannels++;
        }
        if (currentColor.white > 0){
            onChannels++;
        }
        return onChannels;
    }

    public abstract int getAdjustedRed();
    public abstract int getAdjustedGreen();
    public abstract int getAdjustedBlue();
    public abstract int getAdjustedWhite();
    public abstract LightColor getAdjustedLightColor();
    public abstract int getColorFromBarValue(int barValue);
    public abstract int getBarValueFromColor(int colorValue);
}
