package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;

import java.util.ArrayList;

/**
 * Lists preset lights by name in CheckedTextView rows. The context must be an Activity, and every
 * light.lightRef must be non-null.
 */
public class LightInPresetListViewWithCheckBoxAdapter extends ArrayAdapter<LightInPreset> {
    int layoutResourceId;
    Context mContext;
    private final ArrayList<LightInPreset> lightList;

    public LightInPresetListViewWithCheckBoxAdapter(Context mContext, int layoutResourceId, ArrayList<LightInPreset> lightList) {
        super(mContext, layoutResourceId, lightList);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.lightList = lightList;
    }

    /**
     * Only the name is bound here. The checked state is never touched, so it stays with whatever
     * manages the list's selection.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        // Get the data item for this position
        LightInPreset light = lightList.get(position);
        // Lookup view for data population
        CheckedTextView textViewName = (CheckedTextView) convertView.findViewById(R.id.textView_name);

        // Populate the data into the template view using the data object
        textViewName.setText(light.lightRef.name);

        // Return the completed view to render on screen
        return convertView;
    }
}
