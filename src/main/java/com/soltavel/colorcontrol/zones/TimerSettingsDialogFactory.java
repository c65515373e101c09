/*
 * Builds the timer menu for one light zone: one button opens the timer settings screen for that
 * zone, and another either starts an immediate light update or, when no location was available,
 * only shows a placeholder label. The location is read once, at construction, so a dialog built
 * before a fix arrives keeps the placeholder until it is built again.
 */
package com.soltavel.colorcontrol.zones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;

import com.soltavel.colorcontrol.databaseobjects.LightZone;

import java.util.Date;

public class TimerSettingsDialogFactory {

    private ActivityZonesView activityZonesView;
    private final LightZone lightZone;
    private Location currentLocation;

    public TimerSettingsDialogFactory(ActivityZonesView activityZonesView, LightZone lightZone, Location currentLocation) {
        this.activityZonesView = activityZonesView;
        this.lightZone = lightZone;
        this.currentLocation = currentLocation;
    }

    public AlertDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityZonesView);
        builder.setTitle("Timer Settings");
        builder.setMessage("What would you like to do?");
        builder.setPositiveButton("Change Light Timer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activityZonesView, ActivityTimerSettings.class);
                // The zone id, under the key "id", is the only data passed to the settings screen.
                intent.putExtra("id", lightZone.getId());
                activityZonesView.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        if (currentLocation != null) {
            builder.setNeutralButton("Update Lights", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Daylight saving is checked when the button is pressed, not when the dialog
                    // is built.
                    activityZonesView.executeUpdateLightsAsyncTask(lightZone, DSTLookUp.isInDST(new Date()));
                }
            });
        } else {
            // With a null listener this button only dismisses the dialog.
            builder.setNeutralButton("Searching For GPS", null);
        }
        return builder.create();
    }
}
