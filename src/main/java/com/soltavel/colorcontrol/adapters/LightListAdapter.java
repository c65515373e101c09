package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.dataobjects.LightListItem;

/**
 * Shows each light's name and address, one row per array entry in array order. The context must
 * be an Activity, and the row layout must hold the name and address text views.
 */
public class LightListAdapter extends ArrayAdapter<LightListItem> {
    int layoutResourceId;
    Context mContext;
    private final LightListItem[] data;

    public LightListAdapter(Context mContext, int layoutResourceId, LightListItem[] data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }

        // Get the data item for this position
        LightListItem light = data[position];
        // Lookup view for data population
        TextView textViewName = (TextView) convertView.findViewById(R.id.name);
        TextView textViewAddress = (TextView) convertView.findViewById(R.id.address);

        textViewName.setText(light.name);
        textViewAddress.setText(light.address);

        return convertView;
    }
}
