package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Preset;

import java.util.ArrayList;

public class RemovePresetListViewAdapter extends ArrayAdapter<Preset> {
    int layoutResourceId;
    Context mContext;
    private final ArrayList<Preset> presetList;

    public RemovePresetListViewAdapter(Context mContext, int layoutResourceId, ArrayList<Preset> presetList) {
        super(mContext, layoutResourceId, presetList);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.presetList = presetList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        // Get the data item for this position
        Preset preset = presetList.get(position);
        // Lookup view for data population
        CheckedTextView textViewName = (CheckedTextView) convertView.findViewById(R.id.textView_name);

        // Populate the data into the template view using the data object
        textViewName.setText(preset.name);

        // Return the completed view to render on screen
        return convertView;
    }
}
