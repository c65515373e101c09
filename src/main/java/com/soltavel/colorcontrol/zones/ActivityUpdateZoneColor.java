/*
 * Sends one color to the lights of a zone and shows progress light by light. The zone id, the
 * light type and the color arrive as intent extras, the type and color as Gson JSON. The list
 * shows lights of that type followed by those of its opposite type. Send starts an
 * UpdateLightColorInZoneAsyncTask over the whole list; tapping a row sends to that light alone if
 * its type matches. The UpdateListener callbacks switch the button between Send and Cancel, lock
 * the list while a task runs, and move each earlier reported light into the adapter's finished
 * list.
 */
package com.soltavel.colorcontrol.zones;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.LightInZoneUpdateColorAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;

import java.util.ArrayList;

public class ActivityUpdateZoneColor extends BluetoothActivity implements UpdateListener {
    /**
     * Keys for the intent extras; the type and color extras hold JSON text that is decoded with
     * Gson.
     */
    public static final String LIGHT_ZONE = "zone";
    public static final String LIGHT_TYPE = "lightType";
    public static final String COLOR_CODE = "colorCode";
    private UpdateLightColorInZoneAsyncTask updateLightColorInZoneAsyncTask;
    private ArrayList<Light> colorableLights;
    private Light.LightType lightType;
    private LightInZoneUpdateColorAdapter lightInZoneUpdateColorAdapter;
    private GlobalState globalState;
    private ListView lightsInZoneListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_update_color);

        globalState = (GlobalState) getApplication();
        DatabaseHelper databaseHelper = globalState.getDatabaseHelper();

        Bundle extras = getIntent().getExtras();

        lightType = new Gson().fromJson(extras.getString(LIGHT_TYPE), Light.LightType.class);

        int lightZoneId = extras.getInt(LIGHT_ZONE);
        LightZone lightZone = databaseHelper.getGroup(lightZoneId);

        TextView zoneNameTextView = findViewById(R.id.zoneNameTextView);
        zoneNameTextView.setText(lightZone.getName());

        ArrayList<Light> finishedLightList = new ArrayList<>();

        // The returned list is appended to, so opposite-type lights come after the matching ones
        // and a row position indexes straight into colorableLights.
        colorableLights = lightZone.getLightsOfType(lightType);
        colorableLights.addAll(lightZone.getLightsOfType(lightType.getOppositeLightType()));

        // The adapter is given colorableLights and the empty finishedLightList that
        // setLightCurrentlyBeingUpdated fills later.
        lightInZoneUpdateColorAdapter = new LightInZoneUpdateColorAdapter(ActivityUpdateZoneColor.this, R.layout.light_in_zone_update_color_list_item, colorableLights, finishedLightList, lightType);

        lightsInZoneListView = (ListView) findViewById(R.id.list);
        lightsInZoneListView.setAdapter(lightInZoneUpdateColorAdapter);
        lightsInZoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Light selectedLight = colorableLights.get(position);
                // Only a light whose type value equals the chosen type gets a single-light send;
                // tapping an opposite-type row does nothing.
                if (selectedLight.lightType == lightType.getValue()) {
                    ArrayList<Light> tempLights = new ArrayList<>();
                    tempLights.add(selectedLight);
                    ActivityUpdateZoneColor.this.executeUpdateLightsAsyncTask(tempLights);
                }

            }
        });

        // The screen starts in the idle Send state.
        setupButton(false);
    }

    @Override
    public void parseData(String incomingMessage) {

    }

    /**
     * Each call replaces the button's text and its click listener, so the button always matches
     * the task state last reported.
     */
    public void setupButton(boolean updateTaskActive) {
        Button button = (Button) findViewById(R.id.button);
        if (updateTaskActive) {
            button.setText("Cancel");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel(true) allows the running worker thread to be interrupted, not only
                    // stopped before its next step.
                    if (updateLightColorInZoneAsyncTask != null) {
                        updateLightColorInZoneAsyncTask.cancel(true);
                    }
                }
            });
        } else {
            button.setText("Send");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    executeUpdateLightsAsyncTask();
                }
            });
        }
    }

    public void executeUpdateLightsAsyncTask() {
        // Send covers every listed light, the opposite-type ones included.
        executeUpdateLightsAsyncTask(colorableLights);
    }

    public void executeUpdateLightsAsyncTask(ArrayList<Light> tempLightList) {

        // Without a connection nothing is decoded or started, and only a toast is shown.
        if (globalState.bluetoothConnectionManager.isBluetoothConnected()) {
            Intent intent = getIntent();
            Bundle intentParameters = intent.getExtras();

            String colorCodeGson = intentParameters.getString(COLOR_CODE);
            // The color extra is decoded by type: RGBW into a LightColor, SINGLE into a
            // DimmerColor; each case builds a new task that replaces the field's previous one.
            switch (lightType) {
                case RGBW:
                    LightColor lightColor = new Gson().fromJson(colorCodeGson, LightColor.class);
                    updateLightColorInZoneAsyncTask = new UpdateLightColorInZoneAsyncTask(ActivityUpdateZoneColor.this, globalState, tempLightList, lightColor);
                    break;
                case SINGLE:
                    DimmerColor dimmerColor = new Gson().fromJson(colorCodeGson, DimmerColor.class);
                    updateLightColorInZoneAsyncTask = new UpdateLightColorInZoneAsyncTask(ActivityUpdateZoneColor.this, globalState, tempLightList, dimmerColor);
                    break;
            }
            // An AsyncTask may be executed only once, which is why each send builds a fresh
            // instance.
            updateLightColorInZoneAsyncTask.execute();
        } else {
            Toast.makeText(ActivityUpdateZoneColor.this, "Bluetooth Not Connected", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void updateTaskActive(boolean active) {
        setupButton(active);
        // The list is disabled while a task runs, so a row tap cannot start a second task
        // alongside it.
        lightsInZoneListView.setEnabled(!active);
    }

    @Override
    public void updateListAdapter(LightZone currentLightZone) {

    }

    @Override
    public void setLightCurrentlyBeingUpdated(Light lightCurrentlyBeingUpdated) {
        // Each report marks the light reported before it as finished; on the first report
        // isLightNull finds no earlier light and nothing is added.
        Light previousLightBeingUpdated = lightInZoneUpdateColorAdapter.getLightCurrentlyBeingUpdated();
        if (!Light.isLightNull(previousLightBeingUpdated)) {
            lightInZoneUpdateColorAdapter.getFinishedLightList().add(previousLightBeingUpdated);
        }
        lightInZoneUpdateColorAdapter.setLightCurrentlyBeingUpdated(lightCurrentlyBeingUpdated);
        // The adapter is redrawn so the current and finished rows show their new state.
        lightInZoneUpdateColorAdapter.notifyDataSetChanged();
    }
}
