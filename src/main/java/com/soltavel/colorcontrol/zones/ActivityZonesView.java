/*
 * Shows one light zone, loaded from the database by the intent's "id" extra, and lets the user add
 * or remove its lights, edit its timer and watch a running light-update task. The task reports
 * back through the UpdateListener methods: updateTaskActive swaps the button rows and locks the
 * list, setLightCurrentlyBeingUpdated records the light in progress, and updateListAdapter
 * refreshes the list. Bluetooth replies arrive in parseData. It acts only on replies whose address
 * matches the in-progress light, and it advances lightUpdateProgress, which the public getter and
 * setter expose. onResume reads the zone again and rebuilds every button listener around that
 * fresh copy.
 */
package com.soltavel.colorcontrol.zones;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.LightListViewWithCheckBoxAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.ListOfLightsDialogFactory;
import com.soltavel.colorcontrol.timer.LightUpdateProgress;
import com.soltavel.colorcontrol.timer.UpdateLightsInZoneAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class ActivityZonesView extends BluetoothActivity implements UpdateListener {

    /**
     * Matches a reply code of 85, 88 or 91 followed by six hex digits, e.g. "88ABC123"; onCreate
     * makes it the controller's only expected response pattern.
     */
    Pattern lightResponsePattern = Pattern.compile("(85|88|91)[0-9a-fA-F]{6}");

    /**
     * Phase of the current light update; parseData moves it forward, and the public getter and
     * setter expose it outside this class.
     */
    private LightUpdateProgress lightUpdateProgress = LightUpdateProgress.NONE;
    private LightInZoneListManager lightInZoneListManager;
    private GlobalState globalState;
    private DatabaseHelper databaseHelper;
    /**
     * Light whose replies parseData accepts; it starts as Light.nullLight() and
     * updateTaskActive(false) resets it to that, so between updates incoming addresses are
     * compared against the null light's address.
     */
    private Light inProgressLight = Light.nullLight();
   /**
    * Fixed coordinates assigned in onCreate; passed to the timer dialog and to every update task,
    * and returned by getLocation.
    */
   private Location gpsLocation = null;
    /**
     * Last task started by executeUpdateLightsAsyncTask, kept so the cancel button and onDestroy
     * can cancel it; null until the first start.
     */
    private AsyncTask updateTask;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_view);

        globalState = (GlobalState)getApplication();
        databaseHelper = globalState.getDatabaseHelper();

        Intent startedIntent = getIntent();
        // -2 is the fallback when the intent carries no "id" extra; onResume reads the same extra
        // again.
        int zoneID = startedIntent.getIntExtra("id", -2);

        final LightZone lightZone = databaseHelper.getGroup(zoneID);

        ListView listView = findViewById(R.id.list);

        // The manager binds the list view to this zone's lights and starts single-light updates
        // when a row is tapped.
        lightInZoneListManager = new LightInZoneListManager(this, lightZone, listView, globalState);


        // Built with an empty provider name and fixed coordinates, and never set to null
        // afterwards, so getLocation returns non-null after onCreate.
        gpsLocation = new Location("");
        gpsLocation.setLatitude(42.5749596);
        gpsLocation.setLongitude(-83.4438214);

        // The button listeners capture this zone object; onResume calls the same configure methods
        // with a freshly loaded zone, replacing these listeners.
        configureZoneInfo(lightZone);
        configureAddLightsButton(lightZone, lightInZoneListManager, databaseHelper);
        configureRemoveLightsButton(lightZone, lightInZoneListManager, databaseHelper);
        configureCancelButton();
        configureTimerSettingsButton(lightZone);

        // Clearing first leaves lightResponsePattern as the controller's only expected pattern
        // while this screen is set up, replacing any patterns already in the list.
        globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns.clear();
        globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns.add(lightResponsePattern);



    }

    private void configureCancelButton(){
        final Button cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateTask stays null until executeUpdateLightsAsyncTask runs, so this check
                // keeps an early tap from throwing.
                if(updateTask != null) {
                    updateTask.cancel(true);
                }
                // The button stays disabled with this text until updateTaskActive is called again,
                // which resets the text to "Cancel" and sets enabled to match the active flag.
                cancelButton.setText("Canceling");
                cancelButton.setEnabled(false);
            }
        });
    }

    private void configureTimerSettingsButton(final LightZone lightZone){
        final Button timerButton = findViewById(R.id.button_settings);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, using the zone captured when this listener
                // was set and the fixed gpsLocation.
                new TimerSettingsDialogFactory(ActivityZonesView.this, lightZone, gpsLocation).build().show();
            }
        });
    }

    public void executeUpdateLightsAsyncTask(LightZone lightZone, boolean isDST){
        // Runs on THREAD_POOL_EXECUTOR instead of AsyncTask's default serial executor, so it does
        // not queue behind other tasks; the returned task is stored in updateTask for
        // cancellation.
        updateTask = new UpdateLightsInZoneAsyncTask(this, lightZone, globalState, gpsLocation,
                isDST, lightZone.getListOfLights()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean getIsDST(){
        // Asks DSTLookUp whether the device's default time zone is in daylight saving time at this
        // moment.
        return DSTLookUp.isInDST(new Date());
    }

    public Location getLocation(){
        return gpsLocation;
    }

    public LightUpdateProgress getLightUpdateProgress() {
        return lightUpdateProgress;
    }

    public void setLightUpdateProgress(LightUpdateProgress lightUpdateProgress) {
        this.lightUpdateProgress = lightUpdateProgress;
    }

    @Override
    protected void onResume(){
        super.onResume();

        Intent startedIntent = getIntent();
        int zoneID = startedIntent.getIntExtra("id", -2);

        // Reloads the zone by the same intent id, so changes saved to the database while this
        // screen was hidden show up on return.
        final LightZone updatedLightZone = databaseHelper.getGroup(zoneID);

        // Debug logging only: prints the zone's last-update time and each light's name and
        // last-update time.
        Log.d("Debug", "UPDATED: "+updatedLightZone.getTimeLastUpdated());
        for(Light light: updatedLightZone.getListOfLights()){
            Log.d("DEBUG", "***************************");
            Log.d("DEBUG", "NAME: " + light.name);
            Log.d("DEBUG", "UPDATED: " + light.timeLastUpdated);
            Log.d("DEBUG", "***************************");
        }

        // Rebuilds the list from the reloaded zone, then refreshes the labels and rebinds the
        // buttons so their listeners use this copy instead of the one loaded in onCreate.
        lightInZoneListManager.notifyAdapterDataSetHasChanged(updatedLightZone);
        configureZoneInfo(updatedLightZone);
        configureAddLightsButton(updatedLightZone, lightInZoneListManager, databaseHelper);
        configureRemoveLightsButton(updatedLightZone, lightInZoneListManager, databaseHelper);
        configureTimerSettingsButton(updatedLightZone);
    }


    @Override
    public void parseData(String inMessage) {
        Log.d("DEBUG", "INCOMING MESSAGE: "+inMessage);

        // Messages shorter than eight characters are ignored, which also keeps substring from
        // throwing. Example: "85ABC123" splits into code "85" and address "ABC123".
        if(inMessage.length() >= 8) {
            String messageCode = inMessage.substring(0, 2);
            // The address is everything after the code, so a longer message yields a longer
            // address, which must still equal the in-progress light's address in full, ignoring
            // case.
            String messageAddress = inMessage.substring(2);
            if (messageAddress.equalsIgnoreCase(inProgressLight.address)) {
                Log.d("DEBUG", "MESSAGE TYPE: " + messageCode);
                Log.d("DEBUG", "MESSAGE ADDRESS: " + messageAddress);
                Log.d("DEBUG", "IPL ADDRESS: " + inProgressLight.address);
                // Each code sets a fixed phase: 85 gives CURRENT_TIME_RECEIVED, 88 gives
                // LOCATION_INFO_RECEIVED and 91 gives ON_OFF_TIME_RECIEVED. The three checks are
                // independent ifs, and any other code leaves the phase unchanged.
                if (messageCode.equalsIgnoreCase("85")) {
                    //Proceed to next phase
                    //TODO: Parse Time
                    lightUpdateProgress = LightUpdateProgress.CURRENT_TIME_RECEIVED;
                }
                if (messageCode.equalsIgnoreCase("88")) {
                    //Proceed to next phase
                    //TODO: Parse Location
                    lightUpdateProgress = LightUpdateProgress.LOCATION_INFO_RECEIVED;
                }
                if (messageCode.equalsIgnoreCase("91")) {
                    //Proceed to next phase
                    //TODO: Parse Sunset/Sunrise
                    lightUpdateProgress = LightUpdateProgress.ON_OFF_TIME_RECIEVED;
                }
                Log.d("DEBUG", "PROGRESS: " + lightUpdateProgress.toString());
            }
        }
    }

    private void configureRemoveLightsButton(final LightZone lightZone, final LightInZoneListManager lightInZoneListManager,
                                             final DatabaseHelper databaseHelper){
        final Button removeLightsButton = findViewById(R.id.button_remove);
        removeLightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the lights ticked in this dialog; it is created on each tap, so an
                // earlier dialog's selections never carry over.
                final ArrayList<Light> lightsToRemove = new ArrayList<>();
                // Read from the database at tap time, so the dialog lists the zone's current
                // members rather than the zone object's cached list.
                final ArrayList<Light> lightsInZone = databaseHelper.databaseHelperLight.getAllLightsInGroup(lightZone.getId());

                DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Detaching sets lightZoneRef to 0 and clears timeLastUpdated before each
                        // light is written back. An empty selection writes nothing but still
                        // refreshes the list.
                        for(Light lightToRemove: lightsToRemove){
                            lightToRemove.lightZoneRef = 0;
                            lightToRemove.timeLastUpdated = 0;
                            databaseHelper.databaseHelperLight.updateLight(lightToRemove);
                        }

                        // Reloads the zone's light list after the writes, so the adapter rebuild
                        // below sees the removals.
                        lightZone.updateListOfLights(databaseHelper);

                        lightInZoneListManager.notifyAdapterDataSetHasChanged(lightZone);

                    }
                };

                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {

                        CheckedTextView checkedTextView = ((CheckedTextView) view);
                        // position indexes lightsInZone, the same list given to the adapter.
                        Light selectedLight = lightsInZone.get(positon);
                        // A checked row adds its light, and an unchecked row removes the light if
                        // it was added earlier; the contains check skips lights that were never
                        // added.
                        if(checkedTextView.isChecked()){
                            lightsToRemove.add(selectedLight);
                        }
                        else if(lightsToRemove.contains(selectedLight)) {
                            lightsToRemove.remove(selectedLight);
                        }
                    }
                };

                // lightsInZone backs both the adapter rows and the position lookup in the item
                // listener, which keeps positions aligned.
                ListOfLightsDialogFactory.buildWithLights("Remove Lights",
                        positiveButtonOnClickListener,
                        onItemClickListener,
                        new LightListViewWithCheckBoxAdapter(ActivityZonesView.this,
                                R.layout.light_in_preset_checked_list_view_item, lightsInZone),
                        ActivityZonesView.this);
            }
        });
    }

    private void configureAddLightsButton(final LightZone lightZone, final LightInZoneListManager lightInZoneListManager,
                                          final DatabaseHelper databaseHelper){
        final Button addLightsButton = findViewById(R.id.button_add);
        addLightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<Light> lightsToAdd = new ArrayList<>();
                // Read fresh on each tap; positions in the item listener index this same list,
                // which also backs the dialog's adapter.
                final ArrayList<Light> lightsNotInZone = databaseHelper.databaseHelperLight.getAllLightsNotInGroup();

                DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Assigns each picked light to this zone by id and saves it; unlike
                        // removal, timeLastUpdated is left unchanged.
                        for(Light lightToAdd: lightsToAdd){
                            lightToAdd.lightZoneRef = lightZone.getId();
                            databaseHelper.databaseHelperLight.updateLight(lightToAdd);
                        }

                        // As in the remove dialog, the zone's list is reloaded after the writes so
                        // the rebuilt adapter shows the new members.
                        lightZone.updateListOfLights(databaseHelper);

                        lightInZoneListManager.notifyAdapterDataSetHasChanged(lightZone);
                    }
                };

                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {

                        CheckedTextView checkedTextView = ((CheckedTextView) view);
                        Light selectedLight = lightsNotInZone.get(positon);
                        if(checkedTextView.isChecked()){
                            lightsToAdd.add(selectedLight);
                        }
                        else if(lightsToAdd.contains(selectedLight)) {
                            lightsToAdd.remove(selectedLight);
                        }
                    }
                };

                ListOfLightsDialogFactory.buildWithLights("Add Lights",
                        positiveButtonOnClickListener,
                        onItemClickListener,
                        new LightListViewWithCheckBoxAdapter(ActivityZonesView.this,
                                R.layout.light_in_preset_checked_list_view_item, lightsNotInZone),
                        ActivityZonesView.this);
            }
        });
    }


    /**
     * Fills the name label and the on/off time labels from the zone, passing "Sunset" and
     * "Sunrise" to getTimeAsDisplayString; called from onCreate and again from onResume.
     */
    private void configureZoneInfo(LightZone lightZone){

        TextView zoneName = findViewById(R.id.zoneNameTextView);
        zoneName.setText(lightZone.getName());

        TextView zoneOnTimeTextView = findViewById(R.id.zoneOnTimeTextView);
        zoneOnTimeTextView.setText("Lights On At: "+lightZone.getOnTime().getTimeAsDisplayString("Sunset"));

        TextView zoneOffTimeTextView = findViewById(R.id.zoneOffTimeTextView);
        zoneOffTimeTextView.setText("Lights Off At: "+lightZone.getOffTime().getTimeAsDisplayString("Sunrise"));


    }

    @Override
    public void updateTaskActive(boolean active){
        // While a task is active, the add, remove and timer buttons are disabled, only cancel is
        // enabled, and the active button row replaces the inactive one; inactive reverses all of
        // this.
        final Button addLightsButton = findViewById(R.id.button_add);
        addLightsButton.setEnabled(!active);
        final Button removeLightsButton = findViewById(R.id.button_remove);
        removeLightsButton.setEnabled(!active);
        final Button timerSettingsButton = findViewById(R.id.button_settings);
        timerSettingsButton.setEnabled(!active);

        final Button cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setEnabled(active);
        // Resetting the text undoes the "Canceling" label that the cancel button sets.
        cancelButton.setText("Cancel");

        LinearLayout rowInactive = findViewById(R.id.button_row_inactive);
        LinearLayout rowActive = findViewById(R.id.button_row_active);

        if(active){
            rowInactive.setVisibility(View.GONE);
            rowActive.setVisibility(View.VISIBLE);
        }
        else {
            rowInactive.setVisibility(View.VISIBLE);
            rowActive.setVisibility(View.GONE);
            // Clearing the in-progress light at the end stops parseData from matching replies for
            // the last light updated, and clears that light in the list manager.
            setLightCurrentlyBeingUpdated(Light.nullLight());
        }
        // Also blocks single-light updates from list taps while a task runs.
        lightInZoneListManager.listViewEnabled(!active);
    }

    @Override
    public void setLightCurrentlyBeingUpdated(Light light){
        // Kept both here, for address matching in parseData, and in the list adapter through the
        // manager.
        inProgressLight = light;
        lightInZoneListManager.setLightCurrentlyBeingUpdated(light);
    }

    @Override
    public void updateListAdapter(LightZone lightZone){
        // Rebuilds the adapter from the given zone through the list manager.
        lightInZoneListManager.notifyAdapterDataSetHasChanged(lightZone);
    }

    @Override
    protected void onDestroy(){
        Log.d("DEBUG", "DESTROY!");
        // Cancels a running update, with interruption allowed, when the activity is destroyed, so
        // the task is told to stop along with the screen.
        if(updateTask != null) {
            Log.d("DEBUG", "DESTROY! - CANCEL");
            updateTask.cancel(true);
        }
        super.onDestroy();
    }
}
