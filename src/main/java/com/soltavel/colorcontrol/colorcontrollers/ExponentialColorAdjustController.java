/*
 * Maps a bar position to a channel value along two joined straight lines: bar 0 to 767.25 (three
 * quarters of 1023) covers only channel values 0 to 50, and the last quarter covers 50 to 1023.
 * getBarValueFromColor runs the same lines backward, and the adjusted getters return the stored
 * values unchanged.
 */
package com.soltavel.colorcontrol.colorcontrollers;

import com.soltavel.colorcontrol.databaseobjects.LightColor;

public class ExponentialColorAdjustController extends ColorAdjustController {
    private static float COLOR_SCRUNCH_VALUE = 50f;
    /**
     * Each static reads the ones declared above it, so this order matters; colorRange is 973 and
     * barRange is 255.75.
     */
    private static float colorRange = MAX_COLOR_SIZE - COLOR_SCRUNCH_VALUE;
    private static float COLOR_SCRUNCH_PERCENT = .75f;
    private static float barRange = MAX_BAR_SIZE - MAX_BAR_SIZE*COLOR_SCRUNCH_PERCENT;
    /**
     * m = 973/255.75 ≈ 3.8045 and b = 1023 − 3892 = −2869, so the steep line passes through
     * (767.25, 50) and (1023, 1023) and meets the flat line without a jump.
     */
    private static float m = colorRange / barRange;
    private static float b = MAX_COLOR_SIZE - m*MAX_BAR_SIZE;
    public ExponentialColorAdjustController(LightColor currentColor){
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
    public LightColor getAdjustedLightColor(){
        return currentColor;
    }

    @Override
    public int getColorFromBarValue(int barValue) {
        float fBarValue = barValue;
        float outputColor;
        // Bar 300 gives 50*300/767.25 = 19.55, rounded to 20; bar 900 takes the steep line,
        // 3.8045*900 − 2869 ≈ 555.
        if (fBarValue <= MAX_BAR_SIZE*COLOR_SCRUNCH_PERCENT) {
            outputColor = COLOR_SCRUNCH_VALUE*fBarValue/(MAX_BAR_SIZE*COLOR_SCRUNCH_PERCENT);
        }
        else {
            outputColor = m * barValue + b;
        }
        return Math.round(outputColor);
    }

    @Override
    public int getBarValueFromColor(int colorValue) {
        float fColorValue = colorValue;
        float outputBarColor;
        if (fColorValue <= COLOR_SCRUNCH_VALUE){
            outputBarColor = MAX_BAR_SIZE*COLOR_SCRUNCH_PERCENT*fColorValue/COLOR_SCRUNCH_VALUE;
        }
        else {
            // Inverse of the steep line: color 555 gives (555 + 2869)/3.8045 ≈ 900.
            outputBarColor = (fColorValue - b)/m;
        }
        return Math.round(outputBarColor);
    }
}
