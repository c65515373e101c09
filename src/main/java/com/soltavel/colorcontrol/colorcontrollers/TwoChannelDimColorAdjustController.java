/*
 * Drives every lit channel to full whenever more than two channels are non-zero: with up to two
 * lit channels each value passes through, with three or four each lit channel reads 1023, and zero
 * channels stay 0. Bar and channel values map one to one.
 */
package com.soltavel.colorcontrol.colorcontrollers;

import com.soltavel.colorcontrol.databaseobjects.LightColor;

public class TwoChannelDimColorAdjustController extends ColorAdjustController {
    public TwoChannelDimColorAdjustController(LightColor currentColor) {
        super(currentColor);
    }

    @Override
    public int getAdjustedRed() {
        // Red 300, green 200 and the others 0 returns 300; add blue 5 and three channels are on,
        // so red returns 1023.
        return currentColor.red == 0 ? 0 : (getOnChannels() <= 2 ? currentColor.red : (int)MAX_COLOR_SIZE);
    }

    @Override
    public int getAdjustedGreen() {
        return currentColor.green == 0 ? 0 : (getOnChannels() <= 2 ? currentColor.green : (int)MAX_COLOR_SIZE);
    }

    @Override
    public int getAdjustedBlue() {
        return currentColor.blue == 0 ? 0 : (getOnChannels() <= 2 ? currentColor.blue : (int)MAX_COLOR_SIZE);
    }

    @Override
    public int getAdjustedWhite() {
        return currentColor.white == 0 ? 0 : (getOnChannels() <= 2 ? currentColor.white : (int)MAX_COLOR_SIZE);
    }

    @Override
    public LightColor getAdjustedLightColor() {
        // Builds a new LightColor, so the stored currentColor keeps its unadjusted values.
        return new LightColor(getAdjustedRed(),getAdjustedGreen(),getAdjustedBlue(),getAdjustedWhite(),100);
    }
    public int getColorFromBarValue(int barValue) {
        return barValue;
    }

    @Override
    public int getBarValueFromColor(int colorValue) {
        return colorValue;
    }
}
