package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;

import java.util.List;

public class LightListViewWithCheckBoxAdapter extends ArrayAdapter<Light> {
    int layoutResourceId;
    Context mContext;
    private final List<Light> lightList;

    public LightListViewWithCheckBoxAdapter(Context mContext, int layoutResourceId, List<Light> lightList) {
        super(mContext, layoutResourceId, lightList);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.lightList = lightList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        // Get the data item for this position
        Light light = lightList.get(position);
        // Lookup view for data population
        CheckedTextView textViewName = (CheckedTextView) convertView.findViewById(R.id.textView_name);

        // Populate the data into the template view using the data object
        textViewName.setText(light.name);

        // Return the completed view to render on screen
        return convertView;
    }
}
