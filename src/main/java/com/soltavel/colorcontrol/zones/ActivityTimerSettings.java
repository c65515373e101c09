/*
 * Lets the user edit one light zone's on and off times and save them to the database. The zone is
 * loaded by the "id" intent extra. The time pickers and the disable-timer row change that
 * LightZone object at once and refresh the two labels, but nothing is stored until Save stamps the
 * update time and writes the whole zone. Cancel just finishes. The two "before disabling" fields
 * carry the replaced times between a check and an uncheck of the disable box.
 */
package com.soltavel.colorcontrol.zones;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

public class ActivityTimerSettings extends BluetoothActivity {
    private LightZone currentLightZone;
    private CheckBox disableTimerCheckBox;
    private DatabaseHelper databaseHelper;
    // The zone's times from before the timer was disabled, given back when it is turned on again.
    private TimeOfDay onTimeBeforeDisabling, offTimeBeforeDisabling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer_settings);

        GlobalState globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDatabaseHelper();

        Intent intent = getIntent();
        // The caller passes the zone's database id as "id"; -1 is used when the extra is absent.
        int groupID = intent.getIntExtra("id", -1);
        currentLightZone = databaseHelper.getGroup(groupID);

        final TextView onTimeTextView = findViewById(R.id.overrideOnTimeDisplay);
        updateTimeTextView(onTimeTextView, currentLightZone.getOnTime());

        final TextView offTimeTextView = findViewById(R.id.overrideOffTimeDisplay);
        updateTimeTextView(offTimeTextView, currentLightZone.getOffTime());

        Button saveButton = findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is set before updateGroup so the stored zone carries the time of
                // this save.
                currentLightZone.setTimeLastUpdated(System.currentTimeMillis());
                databaseHelper.updateGroup(currentLightZone);
                ActivityTimerSettings.this.finish();
            }
        });

        Button cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No updateGroup call here, so every change made to the zone on this screen is
                // dropped.
                ActivityTimerSettings.this.finish();
            }});

        // The whole row takes the click and toggles the checkbox itself, so a tap anywhere on it
        // counts.
        LinearLayout disableTimerLayout = (LinearLayout) findViewById(R.id.timerDisabledLayout);
        disableTimerCheckBox = findViewById(R.id.disableTimerCheckbox);

        RelativeLayout onTimeLayout = (RelativeLayout) findViewById(R.id.on_time_layout);
        RelativeLayout offTimeLayout = (RelativeLayout) findViewById(R.id.off_time_layout);

        disableTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box sets both the on and off time to 3:30 and marks them active, so
                // the lights go on and off at once. Unchecking it gives back the times from before.
                // The labels show the times Save will store.
                disableTimerCheckBox.setChecked(!disableTimerCheckBox.isChecked());
                if (disableTimerCheckBox.isChecked()) {
                    // The old TimeOfDay objects are kept, and fresh ones are put in their place,
                    // so the 3:30 edits below never touch the kept times.
                    onTimeBeforeDisabling = currentLightZone.getOnTime();
                    offTimeBeforeDisabling = currentLightZone.getOffTime();
                    currentLightZone.setOnTime(new TimeOfDay());
                    currentLightZone.setOffTime(new TimeOfDay());
                    TimeOfDay onTime = currentLightZone.getOnTime();
                    TimeOfDay offTime = currentLightZone.getOffTime();
                    onTime.setHour(3);
                    onTime.setMinute(30);
                    onTime.setActive(true);

                    offTime.setHour(3);
                    offTime.setMinute(30);
                    offTime.setActive(true);
                } else {
                    currentLightZone.setOnTime(onTimeBeforeDisabling);
                    currentLightZone.setOffTime(offTimeBeforeDisabling);
                }
                updateTimeTextView(onTimeTextView, currentLightZone.getOnTime());
                updateTimeTextView(offTimeTextView, currentLightZone.getOffTime());
            }
        });

        onTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is unchecked as soon as the row is tapped, even if the dialog is then
                // dismissed, and the saved times are not put back, so the time the user doesn't
                // pick stays at 3:30.
                disableTimerCheckBox.setChecked(false);
                TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        TimeOfDay newTime = new TimeOfDay(hourOfDay, minute);
                        // A picked time is always marked active, just as the disable path does for
                        // its 3:30 times.
                        newTime.setActive(true);
                        currentLightZone.setOnTime(newTime);
                        updateTimeTextView(onTimeTextView, newTime);
                    }
                };
                // The picker opens at the zone's current on time; the final false asks for the
                // 12-hour layout rather than 24-hour.
                TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityTimerSettings.this, timeSetListener,
                        currentLightZone.getOnTime().getHour(),
                        currentLightZone.getOnTime().getMinute(), false);
                timePickerDialog.show();
            }
        });

        offTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the on-time row, but reads and replaces only the off time.
                disableTimerCheckBox.setChecked(false);

                TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        TimeOfDay newTime = new TimeOfDay(hourOfDay, minute);
                        newTime.setActive(true);
                        currentLightZone.setOffTime(newTime);
                        updateTimeTextView(offTimeTextView, newTime);
                    }
                };
                TimePickerDialog timePickerDialog = new TimePickerDialog(ActivityTimerSettings.this, timeSetListener,
                        currentLightZone.getOffTime().getHour(),
                        currentLightZone.getOffTime().getMinute(), false);
                timePickerDialog.show();
            }
        });
    }

    /**
     * Messages passed to this screen are ignored.
     */
    @Override
    public void parseData(String incomingMessage) {

    }

    private void updateTimeTextView(TextView timeTextView, TimeOfDay timeOfDay) {
        timeTextView.setText(timeOfDay.getTimeAsDisplayString(""));
    }
}
