package com.soltavel.colorcontrol.adapters;

import android.view.LayoutInflater;

import com.soltavel.colorcontrol.databaseobjects.Light;

import java.util.List;

/**
 * Spinner rows for lights only, showing each light's name and address. getItem returns the
 * Light at that position of the given list.
 */
public class LightSpinnerAdapter extends ColorControlSpinnerAdapter {

    public LightSpinnerAdapter(List<Light> lights, LayoutInflater inflater) {
        super(lights, inflater);
    }
}
