/*
 * Lists every light zone in the database and lets the user add zones or open help. The zones are
 * read once in onCreate and passed with the ListView to ZoneListManager. The add button shares
 * that manager and the database helper with an AddNewZoneDialogFactory. onResume asks the manager
 * to refresh each time the screen comes back.
 */
package com.soltavel.colorcontrol.zones;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;

import java.util.ArrayList;

public class ActivityZonesMain extends BluetoothActivity {
    private ZoneListManager zoneListManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_zones_main);

        GlobalState globalState = (GlobalState) getApplication();
        DatabaseHelper databaseHelper = globalState.getDatabaseHelper();

        // The database is queried only here; onResume calls notifyDataSetChanged on the manager
        // but does not read the zones again.
        ArrayList<LightZone> allLightZones = databaseHelper.getAllGroups();

        ListView listView = (ListView) findViewById(R.id.list);

        zoneListManager = new ZoneListManager(this, listView, allLightZones, databaseHelper);

        Button newButton = (Button) findViewById(R.id.button_add);
        newButton.setOnClickListener(new AddZoneButtonOnClickListener(zoneListManager, databaseHelper, this));

        setUpHelpBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the user comes back to this screen, so the list redraws after other
        // screens have changed zones.
        zoneListManager.notifyDataSetChanged();
    }

    @Override
    public void parseData(String incomingMessage) {

    }

    private void setUpHelpBar() {
        Button helpButton = (Button) findViewById(R.id.button_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    private void showHelpDialog() {
        String helpIntro = "For creating zones and timers, select 'Get Help!' below.";
        // The help link comes from a string resource, so it can change without touching this code.
        String url = getResources().getString(R.string.timer_help_url);

        HelpDialogFactory.build(helpIntro, url, this);
    }

    private class AddZoneButtonOnClickListener implements View.OnClickListener {
        private final AddNewZoneDialogFactory addNewZoneDialogFactory;

        private AddZoneButtonOnClickListener(ZoneListManager zoneListManager, DatabaseHelper databaseHelper, Context context) {
            // One factory is built per listener and reused; each click calls build again for a new
            // dialog.
            addNewZoneDialogFactory = new AddNewZoneDialogFactory(context, zoneListManager, databaseHelper);
        }

        @Override
        public void onClick(View view) {
            addNewZoneDialogFactory.build().show();
        }
    }
}
