package com.soltavel.colorcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.databaseobjects.ColorableObject;

import java.util.List;

/**
 * Spinner rows for lights and zones, showing each object's primary info above its secondary
 * info. The adapter reads the given list itself, so positions are indexes into that list.
 */
public class ColorControlSpinnerAdapter extends BaseAdapter {
    private final List<? extends ColorableObject> colorableObjects;
    private final LayoutInflater inflater;

    public ColorControlSpinnerAdapter(List<? extends ColorableObject> colorableObjects, LayoutInflater inflater) {
        this.colorableObjects = colorableObjects;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return colorableObjects.size();
    }

    @Override
    public ColorableObject getItem(int position) {
        return colorableObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The same two-line row serves the closed spinner and its drop-down list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        ColorableObject colorableObject = colorableObjects.get(position);

        TextView primaryTextView = (TextView) convertView.findViewById(android.R.id.text1);
        TextView secondaryTextView = (TextView) convertView.findViewById(android.R.id.text2);

        primaryTextView.setText(colorableObject.getPrimaryInfo());
        secondaryTextView.setText(colorableObject.getSecondaryInfo());

        return convertView;
    }
}
