/*
 * Updates each light of a zone in turn over Bluetooth, in the background, and reports progress to
 * the zones screen. For each light it sends three stages of commands: the current time, then the
 * location, then the zone's on/off times. Each stage repeats until the shared progress value on
 * activityZonesView moves past it. That progress value is the only hand-off between the two sides:
 * this task reads it and resets it to NONE, while the response side must advance it. Only a light
 * whose progress reaches ON_OFF_TIME_RECIEVED gets a new timestamp and a saved database record.
 */
package com.soltavel.colorcontrol.timer;

import android.location.Location;
import android.os.AsyncTask;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.zones.ActivityZonesView;
import com.soltavel.colorcontrol.zones.UpdateListener;

import java.util.ArrayList;

public class UpdateLightsInZoneAsyncTask extends AsyncTask<String, Void, Void> {
    /**
     * Pause between repeats of the same command, in milliseconds; with the 60 s budget in
     * sendOutCommandsToLight, a light that never answers gets about six time commands, at 0, 10, …
     * 50 s.
     */
    private static final long COMMAND_WAIT_TIME = 10*1000;

    private boolean running = false;
    private ActivityZonesView activityZonesView;
    private final LightZone lightZone;
    private UpdateListener updateListener;
    private GlobalState globalState;
    private Location gpsLocation;
    private boolean isDST;
    private ArrayList<Light> lightsToUpdate;
    private final DatabaseHelper databaseHelper;

    public UpdateLightsInZoneAsyncTask(ActivityZonesView activityZonesView,
                                       LightZone lightZone, GlobalState globalState,
                                       Location gpsLocation, boolean isDST,  ArrayList<Light> lightsToUpdate) {
        this.activityZonesView = activityZonesView;
        this.lightZone = lightZone;
        this.updateListener = activityZonesView;
        this.globalState = globalState;
        this.gpsLocation = gpsLocation;
        this.isDST = isDST;
        this.lightsToUpdate = lightsToUpdate;

        // The zone goes to updateGroup here, on the thread that builds the task, before
        // doInBackground starts.
        databaseHelper = globalState.getDatabaseHelper();
        databaseHelper.updateGroup(lightZone);
    }

    @Override
    protected Void doInBackground(String... strings) {
        for (final Light light : lightsToUpdate) {

            // Checked once per light, so a cancel during a light's command stages takes effect at
            // the next light.
            if (isCancelled()) {
                return null;
            }

            // A light stamped later than the zone's last change already has the zone's settings
            // and is skipped.
            if (light.timeLastUpdated > lightZone.getTimeLastUpdated())
                continue;

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // cancel(true) interrupts this pause; the light gets no commands.
                return null;
            }

            // UI changes are posted with runOnUiThread because doInBackground runs off the main
            // thread.
            activityZonesView.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateListener.setLightCurrentlyBeingUpdated(light);
                }
            });
            sendOutCommandsToLight(light);
            activityZonesView.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a light whose progress reached the on/off stage counts as updated; a
                    // light that timed out keeps its old timestamp and is tried again on a later
                    // run.
                    if (activityZonesView.getLightUpdateProgress() == LightUpdateProgress.ON_OFF_TIME_RECIEVED) {
                        light.timeLastUpdated = System.currentTimeMillis();
                        databaseHelper.databaseHelperLight.updateLight(light);
                        lightZone.updateListOfLights(databaseHelper);
                        updateListener.updateListAdapter(lightZone);
                    }

                    // Reset in every case so the first loop of the next light starts from NONE.
                    activityZonesView.setLightUpdateProgress(LightUpdateProgress.NONE);
                }
            });
        }
        activityZonesView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the last light, the screen is told that no light is being updated.
                updateListener.setLightCurrentlyBeingUpdated(Light.nullLight());
            }
        });
        return null;
    }

    private void sendOutCommandsToLight(Light currentLight) {

        // One budget shared by all three stages: if the time stage needs 20 s, the location and
        // on/off stages have about 38 s left after the two 1 s pauses.
        long totalRunTime = 60*1000;
        long startTime = System.currentTimeMillis();

        try {
            // Stops when the budget runs out or when progress leaves NONE, meaning the light
            // answered the time command.
            while (System.currentTimeMillis() - startTime < totalRunTime && activityZonesView.getLightUpdateProgress() == LightUpdateProgress.NONE) {
                globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
                        .writeNewCurrentTimeToBluetooth(currentLight, activityZonesView, isDST);

                Thread.sleep(COMMAND_WAIT_TIME);
            }

            Thread.sleep(1000);

            // With no location, the location stage is skipped: a light that answered the time
            // goes straight on to the on/off stage.
            if (gpsLocation != null) {
                double latitude = gpsLocation.getLatitude();
                double longitude = gpsLocation.getLongitude();

                while (System.currentTimeMillis() - startTime < totalRunTime && activityZonesView.getLightUpdateProgress() == LightUpdateProgress.CURRENT_TIME_RECEIVED) {

                    globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
                            .writeAstronomicalTimerLocationInfo(currentLight, activityZonesView, latitude, longitude);

                    Thread.sleep(COMMAND_WAIT_TIME);
                }
            } else if (activityZonesView.getLightUpdateProgress() == LightUpdateProgress.CURRENT_TIME_RECEIVED) {
                activityZonesView.setLightUpdateProgress(LightUpdateProgress.LOCATION_INFO_RECEIVED);
            }

            Thread.sleep(1000);

            // Only entered if the location stage ended with LOCATION_INFO_RECEIVED; a timed-out
            // earlier stage leaves the progress at an earlier value, so this loop is skipped.
            while (System.currentTimeMillis() - startTime < totalRunTime && activityZonesView.getLightUpdateProgress() == LightUpdateProgress.LOCATION_INFO_RECEIVED) {

                globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
                        .writeAstronomicalOnOffTimerToBluetooth(currentLight, lightZone.getOnTime(), lightZone.getOffTime(), activityZonesView, isDST);

                Thread.sleep(COMMAND_WAIT_TIME);
            }
        } catch (InterruptedException e) {}
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Both the cancel and the normal-finish paths clear the active flag that onPreExecute set.
        updateListener.updateTaskActive(false);
    }

    @Override
    protected void onPostExecute(Void v) {
        updateListener.updateTaskActive(false);
    }

    @Override
    protected void onPreExecute() {
        updateListener.updateTaskActive(true);
    }
}
