package com.soltavel.colorcontrol.zones;

import android.os.AsyncTask;
import android.util.Log;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.timer.UpdateLightManager;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

/**
 * Sends one color to one light over Bluetooth. The constructor chooses RGBW or SINGLE, and only
 * the matching color field is set while the other stays null.
 */
public class SendOutColorToLightInZoneAsyncTask extends AsyncTask<String, Void, Void> {

    private Light light;
    private LightColor lightColor;
    private DimmerColor dimmerColor;
    private GlobalState globalState;
    private UpdateLightManager updateLightManager;
    private ActivityUpdateZoneColor activityUpdateZoneColor;
    private final UpdateListener updateListener;


    private Light.LightType lightType;

    /**
     * Constructor for a Async Task to control all the needed commands for an update of light color to a single light.
     * @param light The light object from the database that needs to be updated
     * @param updateLightManager The light updating manager that is marked as running while the update is in progress.
     * @param globalState Global state holding the Database connection and bluetooth connection
     * @param activityUpdateZoneColor The activity view that needs to be updated for the light update finish.
     * @param lightColor The color to set the light RGBW color too, if it is a RGBW light.
     */
    public SendOutColorToLightInZoneAsyncTask(Light light, UpdateLightManager updateLightManager,
                                              GlobalState globalState,
                                              ActivityUpdateZoneColor activityUpdateZoneColor,
                                              LightColor lightColor){
        this.light = light;
        this.globalState = globalState;
        this.activityUpdateZoneColor = activityUpdateZoneColor;
        this.updateListener = activityUpdateZoneColor;
        this.updateLightManager = updateLightManager;
        this.lightColor = lightColor;

        lightType = Light.LightType.RGBW;
        // Marked running at construction, before execute. onPostExecute is the only place here
        // that clears it.
        this.updateLightManager.setRunning(true);
    }

    /**
     * Constructor for a Async Task to control all the needed commands for an update of light color to a single light.
     * @param light The light object from the database that needs to be updated
     * @param updateLightManager The light updating manager that is marked as running while the update is in progress.
     * @param globalState Global state holding the Database connection and bluetooth connection
     * @param activityUpdateZoneColor The activity view that needs to be updated for the light update finish.
     * @param dimmerColor The color to set the light Single color too, if it is a Single color light.
     */
    public SendOutColorToLightInZoneAsyncTask(Light light, UpdateLightManager updateLightManager,
                                              GlobalState globalState,
                                              ActivityUpdateZoneColor activityUpdateZoneColor,
                                              DimmerColor dimmerColor){
        this.light = light;
        this.globalState = globalState;
        this.activityUpdateZoneColor = activityUpdateZoneColor;
        this.updateListener = activityUpdateZoneColor;
        this.updateLightManager = updateLightManager;
        this.dimmerColor = dimmerColor;

        lightType = Light.LightType.SINGLE;
        this.updateLightManager.setRunning(true);
    }

    @Override
    protected Void doInBackground(String... strings) {

        try {
            // A one-second pause comes before and after the write. An interrupt from cancel(true)
            // only ends a pause early and is otherwise ignored. A cancelled task runs onCancelled
            // instead of onPostExecute.
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {}

        Log.d("DEBUG", "SENDING COLOR TO: "+light.name+" // "+light.address);


        switch(lightType){
            case RGBW:
                Log.d("DEBUG", "COLOR: "+lightColor.toString());
                // When Bluetooth is not connected the write is skipped silently, but the pauses
                // and the completion callbacks still run.
                if(globalState.bluetoothConnectionManager.isBluetoothConnected()) {

                    // The RGBW write takes the pass key from shared preferences. The dimmer write
                    // takes none.
                    globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeColorToBluetooth(lightColor,
                            light.address, SharedPreferencesHelper.getLightPassKey(activityUpdateZoneColor),
                            activityUpdateZoneColor);
                }
                break;
            case SINGLE:
                Log.d("DEBUG", "SINGLE: "+dimmerColor.value);
                if(globalState.bluetoothConnectionManager.isBluetoothConnected()) {

                    globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeDimmerColorToBluetooth(dimmerColor,
                            light.address, activityUpdateZoneColor);
                }
                break;
        }

        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {}

        return null;
    }

    @Override
    protected void onPostExecute(Void result){

        // onPostExecute already runs on the UI thread, so runOnUiThread executes this at once.
        activityUpdateZoneColor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Notify UI that a light has been updated
                updateListener.setLightCurrentlyBeingUpdated(Light.nullLight());
            }
        });
        // Cleared after the UI reset is requested, so the manager stops reporting running once
        // this light is done.
        updateLightManager.setRunning(false);
    }

    @Override
    protected void onPreExecute(){

        // onPreExecute also runs on the UI thread. This marks the light as in progress before the
        // background work starts.
        activityUpdateZoneColor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Notify UI which light is being updated
                updateListener.setLightCurrentlyBeingUpdated(light);
            }
        });
    }
}
