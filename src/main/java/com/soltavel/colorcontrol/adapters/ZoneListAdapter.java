/*
 * Lists light zones, each row showing the zone's name, its light count with singular or plural
 * wording, and its on and off times. getView reuses a recycled row or inflates the layout given to
 * the constructor. It then fills four text views from the LightZone at that position.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.LightZone;

import java.util.ArrayList;

public class ZoneListAdapter extends ArrayAdapter<LightZone> {
    private int layoutResourceId;
    private ArrayList<LightZone> listOfZones;
    private Context context;

    public ZoneListAdapter(Context context, int layoutResourceId, ArrayList<LightZone> listOfZones) {
        super(context, layoutResourceId, listOfZones);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.listOfZones = listOfZones;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;

        if (listItem == null) {
            // The context is cast to Activity for its inflater, so a non-Activity context throws
            // ClassCastException here.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            listItem = layoutInflater.inflate(layoutResourceId, parent, false);
        }

        LightZone currentZone = listOfZones.get(position);

        TextView zoneNameTextView = listItem.findViewById(R.id.zoneNameTextView);
        zoneNameTextView.setText(currentZone.getName());

        TextView totalLightsTextView = listItem.findViewById(R.id.totalLightsTextView);
        int numberOfLightsInZone = currentZone.getNumberOfLightsInZone();
        String stringSuffix;
        // Only a count of exactly 1 gets the singular suffix; 0 reads "0 Total Lights" and 3 reads
        // "3 Total Lights".
        if (numberOfLightsInZone == 1) {
            stringSuffix = " Total Light";
        } else {
            stringSuffix = " Total Lights";
        }
        totalLightsTextView.setText(numberOfLightsInZone + stringSuffix);

        TextView onTimeTextView = listItem.findViewById(R.id.onTimeTextView);
        // getOnTime and getOffTime are used without null checks, so every zone needs both times
        // set before it is listed.
        onTimeTextView.setText("On Time: " + currentZone.getOnTime().getTimeAsDisplayString("Sunset"));

        TextView offTimeTextView = listItem.findViewById(R.id.offTimeTextView);
        offTimeTextView.setText("Off Time: " + currentZone.getOffTime().getTimeAsDisplayString("Sunrise"));

        return listItem;
    }
}
