/*
 * Binds a ListView to the lights of one zone and turns a tap on a row into an update of that
 * single light. Each time notifyAdapterDataSetHasChanged supplies a zone, the adapter is rebuilt
 * from it. Taps are ignored after listViewEnabled(false), which ActivityZonesView calls while an
 * update runs. The context must be an ActivityZonesView, because the tap handler casts to it to
 * get the location and the daylight-saving flag.
 */
package com.soltavel.colorcontrol.zones;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.LightInZoneListAdapter;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.timer.UpdateLightsInZoneAsyncTask;

import java.util.ArrayList;

public class LightInZoneListManager {

    private Context context;
    private LightZone lightZone;
    private final ListView listView;
    private LightInZoneListAdapter lightInZoneListAdapter;
    private ArrayList<Light> listOfLights;
    private GlobalState globalState;


    /**
     * Gate for row taps; true from construction until listViewEnabled(false) is called.
     */
    private boolean isEnabled;

    /**
     * Constructor for a light in a zone manager
     * @param context : Context for the ListView. For use when calling needed cross module methods.
     * @param lightZone : The light zone with the full list of lights that need to be displayed in a list with the needed context.
     * @param listView : The list view to display all of the lights.
     */
    public LightInZoneListManager(Context context, LightZone lightZone, ListView listView, GlobalState globalState){

        this.context = context;
        this.lightZone = lightZone;
        this.listView = listView;
        this.globalState = globalState;

        isEnabled = true;

        configureListView();


    }

    /**
     * Reads the list from the current zone and, on each call, replaces both the adapter and the
     * item listener instead of notifying the old adapter.
     */
    private void configureListView(){
        listOfLights = lightZone.getListOfLights();
        lightZone.setTimeLastUpdated(lightZone.getTimeLastUpdated());

        lightInZoneListAdapter = new LightInZoneListAdapter(context, R.layout.light_in_zone_list_view_item, lightZone, listOfLights,
                new Light(0, "Light Zero", "ABC000", 0, 0, 0));
        listView.setAdapter(lightInZoneListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores the tap entirely while disabled; nothing is queued for later.
                if(isEnabled) {
                    ActivityZonesView activityZonesView = (ActivityZonesView) context;
                    Location location = activityZonesView.getLocation();

                    ArrayList<Light> lightList = new ArrayList<>();
                    // The position indexes the zone's light list, the same source the adapter was
                    // built from, and only that one light is handed to the task.
                    lightList.add(lightZone.getListOfLights().get(position));

                    // A null location shows a toast instead of starting a task.
                    if (location != null) {
                        UpdateLightsInZoneAsyncTask updateLightsInZoneAsyncTask = new UpdateLightsInZoneAsyncTask(activityZonesView, lightZone,
                                globalState, location, activityZonesView.getIsDST(), lightList);
                        // execute() runs on AsyncTask's default serial executor, and the reference
                        // is kept only in this local variable.
                        updateLightsInZoneAsyncTask.execute();
                    } else {
                        Toast.makeText(context, "Still Acquiring GPS Information...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public void setLightCurrentlyBeingUpdated(Light light){
        lightInZoneListAdapter.setLightCurrentlyBeingUpdated(light);
    }

    /**
     * Swaps in the new zone and rebuilds the adapter so the list shows that zone's current lights.
     */
    public void notifyAdapterDataSetHasChanged(LightZone lightZone){
        this.lightZone = lightZone;
        configureListView();
    }

    public void listViewEnabled(boolean enabled){
        isEnabled = enabled;
    }


}
