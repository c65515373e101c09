/*
 * Sends one colour to each light in a zone whose type matches the colour's kind, one light at a
 * time, on a background thread. Each matching light gets a SendOutColorToLightInZoneAsyncTask on
 * the shared thread pool. This task then polls the running flag, which only setRunning changes,
 * until that send ends before it moves to the next light. The listener is told the task is active
 * before work starts, and inactive after it finishes or is cancelled.
 */
package com.soltavel.colorcontrol.zones;

import android.os.AsyncTask;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.timer.UpdateLightManager;

import java.util.ArrayList;

public class UpdateLightColorInZoneAsyncTask extends AsyncTask<String, Void, Void> implements UpdateLightManager {

    /**
     * Volatile because setRunning is called by the send tasks this object is handed to, while
     * doInBackground reads the flag on its own worker thread.
     */
    private volatile boolean running = false;
    private ActivityUpdateZoneColor activityUpdateZoneColor;
    private UpdateListener updateListener;
    private GlobalState globalState;
    private ArrayList<Light> lights;
    private LightColor lightColor;
    private DimmerColor dimmerColor;
    private Light.LightType lightType;

    public UpdateLightColorInZoneAsyncTask(ActivityUpdateZoneColor activityUpdateZoneColor, GlobalState globalState, ArrayList<Light> lights, LightColor lightColor) {
        this.activityUpdateZoneColor = activityUpdateZoneColor;
        this.updateListener = activityUpdateZoneColor;
        this.globalState = globalState;
        this.lights = lights;
        this.lightColor = lightColor;
        // RGBW sends take a LightColor and leave dimmerColor null, and the other constructor does
        // the reverse, so lightType decides which colour the switch below sends.
        this.lightType = Light.LightType.RGBW;
    }

    public UpdateLightColorInZoneAsyncTask(ActivityUpdateZoneColor activityUpdateZoneColor, GlobalState globalState, ArrayList<Light> lights, DimmerColor dimmerColor) {
        this.activityUpdateZoneColor = activityUpdateZoneColor;
        this.updateListener = activityUpdateZoneColor;
        this.globalState = globalState;
        this.lights = lights;
        this.dimmerColor = dimmerColor;
        this.lightType = Light.LightType.SINGLE;
    }

    @Override
    protected Void doInBackground(String... params) {
        for (Light light : lights) {
            // Cancellation is only noticed between lights, not while waiting on a send.
            if (this.isCancelled()) {
                break;
            }
            // Lights of the other type are skipped, for example a SINGLE light when an RGBW colour
            // is being sent.
            if (light.lightType == lightType.getValue()) {
                // Start sending until the send task reports it is running, then wait for it to finish
                while (!running) {
                    switch (lightType) {
                        case RGBW:
                            new SendOutColorToLightInZoneAsyncTask(light, this, globalState, activityUpdateZoneColor, lightColor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case SINGLE:
                            new SendOutColorToLightInZoneAsyncTask(light, this, globalState, activityUpdateZoneColor, dimmerColor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                }
                while (running) {
                    try {
                        // Polls once per second, so each light can add up to about a second beyond
                        // its own send time.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        updateListener.updateTaskActive(false);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        updateListener.updateTaskActive(false);
    }

    @Override
    protected void onPreExecute() {
        updateListener.updateTaskActive(true);
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }
}
