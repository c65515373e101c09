/*
 * Shows status rows for every light in a zone while a colour is sent to the lights of one type. A
 * light of another type gets the not-applicable icon and its row is disabled. A light of the
 * matching type shows progress when its address matches lightCurrentlyBeingUpdated, done when its
 * id is in finishedLightList, and failed otherwise. The caller sets the current light, adds to the
 * list from getFinishedLightList, then refreshes the adapter, because neither step redraws by
 * itself.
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

import java.util.ArrayList;

public class LightInZoneUpdateColorAdapter extends ArrayAdapter<Light> {

    private Context context;
    private ArrayList<Light> lightsInZoneList;
    private ArrayList<Light> finishedLightList;
    private int resource;
    private Light lightCurrentlyBeingUpdated;
    private Light.LightType lightType;

    public LightInZoneUpdateColorAdapter(Context context, int resource, ArrayList<Light> lightsInZoneList, ArrayList<Light> finishedLightList, Light.LightType lightType) {
        super(context, resource, lightsInZoneList);
        this.context = context;
        this.resource = resource;
        this.lightsInZoneList = lightsInZoneList;
        this.finishedLightList = finishedLightList;
        this.lightType = lightType;
        // Starts from Light.nullLight() instead of null, because setIconAndFontColor dereferences
        // this light's address for every row of the matching type.
        this.lightCurrentlyBeingUpdated = Light.nullLight();
    }

    public Light getLightCurrentlyBeingUpdated() {
        return lightCurrentlyBeingUpdated;
    }

    public void setLightCurrentlyBeingUpdated(Light lightCurrentlyBeingUpdated) {
        // No notifyDataSetChanged here, so the caller must refresh the adapter to move the
        // progress icon.
        this.lightCurrentlyBeingUpdated = lightCurrentlyBeingUpdated;
    }

    public ArrayList<Light> getFinishedLightList() {
        // Returns the same list the constructor received, so lights added through it change which
        // rows show done on the next redraw.
        return finishedLightList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;

        if (listItem == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            listItem = layoutInflater.inflate(resource, parent, false);
        }

        Light currentLight = lightsInZoneList.get(position);

        TextView nameTextView = listItem.findViewById(R.id.lightNameTextView);
        nameTextView.setText(currentLight.name);

        setIconAndFontColor(listItem, currentLight, nameTextView);

        // A row is enabled only when the light's int type equals the adapter's LightType value;
        // all other rows are disabled.
        listItem.setEnabled(currentLight.lightType == lightType.getValue());

        return listItem;
    }

    private void setIconAndFontColor(View view, Light light, TextView textView) {
        ProgressBar progressBar = view.findViewById(R.id.activeProgressBar);
        ImageView completedIcon = view.findViewById(R.id.completeIcon);
        ImageView failedIcon = view.findViewById(R.id.failedIcon);
        ImageView naIcon = view.findViewById(R.id.naIcon);

        // start with only the failed icon showing
        progressBar.setVisibility(View.GONE);
        completedIcon.setVisibility(View.GONE);
        naIcon.setVisibility(View.GONE);
        failedIcon.setVisibility(View.VISIBLE);

        // start with the currentFont color being accent (failed)
        textView.setTextColor(context.getResources().getColor(R.color.accent));

        // Type mismatch takes priority over every other state, so an off-type light never shows
        // progress or done.
        if (light.lightType != lightType.getValue()) {
            naIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            completedIcon.setVisibility(View.GONE);
            failedIcon.setVisibility(View.GONE);
            textView.setTextColor(context.getResources().getColor(R.color.white));

        } else {
            // The address match ignores case and is checked before the finished list, so the light
            // being sent shows progress even if its id is already listed.
            if (lightCurrentlyBeingUpdated.address.equalsIgnoreCase(light.address)) {
                progressBar.setVisibility(View.VISIBLE);
                completedIcon.setVisibility(View.GONE);
                naIcon.setVisibility(View.GONE);
                failedIcon.setVisibility(View.GONE);
                textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                // A linear scan by id. For example, with finished ids 3 and 7, a light with id 7
                // shows done and id 5 stays failed. Duplicate ids just repeat the same settings.
                if (!finishedLightList.isEmpty()) {
                    for (Light finishedLight : finishedLightList) {
                        if (finishedLight.id == light.id) {
                            progressBar.setVisibility(View.GONE);
                            naIcon.setVisibility(View.GONE);
                            completedIcon.setVisibility(View.VISIBLE);
                            failedIcon.setVisibility(View.GONE);
                            textView.setTextColor(context.getResources().getColor(R.color.main));
                        }
                    }
                }
            }
        }
    }
}
