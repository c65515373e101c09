/*
 * Identity controller: adjusted values are the stored channel values, and bar position and channel
 * value are the same number, so the slider's 0 to 1023 range maps straight onto the channel.
 */
package com.soltavel.colorcontrol.colorcontrollers;

import com.soltavel.colorcontrol.databaseobjects.LightColor;

public class StandardColorAdjustController extends ColorAdjustController {
    public StandardColorAdjustController(LightColor currentColor){
        super(currentColor);
    }
    public int getAdjustedRed() {
        return currentColor.red;
    }

    public int getAdjustedGreen() {
        return currentColor.green;
    }

    public int getAdjustedBlue() {
        return currentColor.blue;
    }

    public int getAdjustedWhite() {
        return currentColor.white;
    }
    /**
     * Returns the shared LightColor itself, so changes made to the result change this controller's
     * state.
     */
    public LightColor getAdjustedLightColor(){
        return currentColor;
    }

    @Override
    public int getColorFromBarValue(int barValue) {
        return barValue;
    }

    @Override
    public int getBarValueFromColor(int colorValue) {
        return colorValue;
    }
}
