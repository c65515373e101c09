/*
 * Shows the lights of a zone as status rows while the zone is updated one light at a time. getView
 * reads each light by position and passes it to setIconAndFontColor, which picks one of three
 * states. The light whose address matches lightCurrentlyBeingUpdated shows in progress. A light
 * updated later than the zone's last update shows done. Any other light shows failed. Calling
 * setLightCurrentlyBeingUpdated redraws the list, so the caller moves progress along by passing
 * each light in turn.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;

import java.util.ArrayList;

public class LightInZoneListAdapter extends ArrayAdapter<Light> {

    private Context context;
    private int layoutResourceId;
    private LightZone lightZone;
    private ArrayList<Light> lights;
    private Light lightCurrentlyBeingUpdated;

    public LightInZoneListAdapter(Context context, int layoutResourceId, LightZone lightZone, ArrayList<Light> lightArrayList, Light lightCurrentlyBeingUpdated) {
        // The row count comes from the zone's list, while getView reads lightArrayList, so
        // position i of one maps to position i of the other. lightArrayList needs at least as many
        // entries, or get throws IndexOutOfBoundsException.
        super(context, layoutResourceId, lightZone.getListOfLights());
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.lightZone = lightZone;
        this.lights = lightArrayList;
        this.lightCurrentlyBeingUpdated = lightCurrentlyBeingUpdated;
    }

    /**
     * Unlike setLightCurrentlyBeingUpdated this does not call notifyDataSetChanged, so a new zone
     * time only shows on the next redraw, and the row count still follows the constructor's zone.
     */
    public void setLightZone(LightZone lightZone) {
        this.lightZone = lightZone;
    }

    public void setLightCurrentlyBeingUpdated(Light lightCurrentlyBeingUpdated) {
        this.lightCurrentlyBeingUpdated = lightCurrentlyBeingUpdated;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;

        if (listItem == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            listItem = layoutInflater.inflate(layoutResourceId, parent, false);
        }

        Light currentLight = lights.get(position);

        TextView nameTextView = listItem.findViewById(R.id.lightNameTextView);
        nameTextView.setText(currentLight.name);

        setIconAndFontColor(listItem, currentLight, nameTextView);

        return listItem;
    }

    private void setIconAndFontColor(View view, Light light, TextView textView){
        ProgressBar progressBar = view.findViewById(R.id.activeProgressBar);
        ImageView completedIcon = view.findViewById(R.id.completeIcon);
        ImageView failedIcon = view.findViewById(R.id.failedIcon);

        // start with only the failed icon showing
        progressBar.setVisibility(View.GONE);
        completedIcon.setVisibility(View.GONE);
        failedIcon.setVisibility(View.VISIBLE);

        // start with the currentFont color being accent (failed)
        textView.setTextColor(context.getResources().getColor(R.color.accent));

        // lightCurrentlyBeingUpdated and its address are dereferenced for every row, so it must be
        // set to a light with an address. The address match ignores case and wins over the time
        // check.
        if (lightCurrentlyBeingUpdated.address.equalsIgnoreCase(light.address)){
            progressBar.setVisibility(View.VISIBLE);
            completedIcon.setVisibility(View.GONE);
            failedIcon.setVisibility(View.GONE);
            textView.setTextColor(context.getResources().getColor(R.color.white));
        } else if (light.timeLastUpdated > lightZone.getTimeLastUpdated()){
            progressBar.setVisibility(View.GONE);
            completedIcon.setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.GONE);
            textView.setTextColor(context.getResources().getColor(R.color.main));
        }

    }
}
