package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Preset;

/**
 * Shows each design's name, one row per array entry in array order. The context must be an
 * Activity.
 */
public class PresetListAdapter extends ArrayAdapter<Preset> {
    int layoutResourceId;
    Context mContext;
    private final Preset[] presets;

    public PresetListAdapter(Context mContext, int layoutResourceId, Preset[] presets) {
        super(mContext, layoutResourceId, presets);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.presets = presets;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        // Get the data item for this position
        Preset preset = presets[position];
        // Lookup view for data population
        TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);

        textViewName.setText(preset.name);

        return convertView;
    }
}
