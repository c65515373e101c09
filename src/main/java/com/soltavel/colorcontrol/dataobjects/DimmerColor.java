package com.soltavel.colorcontrol.dataobjects;

/**
 * The level of a single-channel (White) light.
 */
public class DimmerColor {

    public int value;

    public DimmerColor(int value) {
        this.value = value;
    }
}
