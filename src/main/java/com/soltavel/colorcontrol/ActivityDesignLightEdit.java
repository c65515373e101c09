/*
 * Lets the user set one color for lights in a preset and either send it to a light over Bluetooth
 * or store it in the preset. onCreate loads the preset named by the PresetID extra and picks a
 * mode. A non-negative ZoneID edits one existing preset entry and loads its color; otherwise the
 * spinner offers only lights not yet in the preset. Four seek bars, numeric entry dialogs and
 * saved favorites all write into one shared StandardColorAdjustController, whose adjusted values
 * drive the labels, the preview view, Send and Save. Save updates matching preset entries, inserts
 * the rest, then finishes; setup must run spinner first, then color controls, then buttons.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltavel.colorcontrol.adapters.FavoriteListViewAdapter;
import com.soltavel.colorcontrol.adapters.LightListViewWithCheckBoxAdapter;
import com.soltavel.colorcontrol.adapters.LightSpinnerAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.colorcontrollers.StandardColorAdjustController;
import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.ListOfLightsDialogFactory;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs in one of two modes chosen at creation: editing one light already in a preset, or adding
 * the current color to lights not yet in it. Incoming Bluetooth data is ignored; outgoing commands
 * go through the connection manager held by GlobalState.
 */
public class ActivityDesignLightEdit extends BluetoothActivity {

    //region Variables
    private static DatabaseHelper databaseHelper;

    /**
     * Preview view placed in the colorcanvas frame and kept in step with the controller by
     * updateColorViewWithColorControllerAdjusters.
     */
    private ColorPreviewCreator currentColorView;

    private GlobalState globalState;
    /**
     * Set by the spinner listener, by setUpLightSelectionSpinner, and in edit mode from the ZoneID
     * extra; Send, Locate and Save all act on it.
     */
    private Light selectedLight; // Currently selected light
    private Preset selectedPreset; // Currently selected preset
    /**
     * Non-null only in edit mode; the Save button uses this to skip the prompt that offers more
     * lights.
     */
    private LightInPreset selectedLightInPreset;
    /**
     * Holds the working color: seek bars write into it, and the labels, preview, Send and Save
     * read its adjusted values.
     */
    private StandardColorAdjustController colorController;
    private Spinner lightSpinner;
    /**
     * Spinner contents in adapter order, so a spinner position indexes this list directly.
     */
    private ArrayList<Light> lightList;
    /**
     * Lights whose id matches no lightRef in the preset, computed once in onCreate; this is the
     * list offered in the multi-light dialog, and Save moves the selected light out of it.
     */
    private ArrayList<Light> lightsNotInPreset;
    /**
     * Lights gathered for a multi-light save: the selected light moved here by the Save button
     * plus any checked in the list dialog.
     */
    private List<Light> lightsToBeSaved;

    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    private SeekBar whiteSeekBar;

    private TextView redTextValue;
    private TextView greenTextValue;
    private TextView blueTextValue;
    private TextView whiteTextValue;
    private TextView redText;
    private TextView greenText;
    private TextView blueText;

    private List<Light> allLights;
    /**
     * Seek bar maximum and upper bound for the numeric entry dialogs; typed values from 0 up to
     * this value inclusive are applied.
     */
    private final int blueMax = 1023;
    private final int greenMax = 1023;
    private final int redMax = 1023;
    private final int whiteMax = 1023;

    /**
     * True in add mode, false once a ZoneID picks an existing light; decides how
     * loadLightSpinnerData fills the spinner list.
     */
    private Boolean addNewLightSelected = true;

    //endregion

    //region Events

    // LightSelectorListener - User has selected new spinner item in this activity
    private class LightSelectorListener implements AdapterView.OnItemSelectedListener {
        /**
         * The position indexes lightList directly because the spinner adapter is built from that
         * same list.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
                                   long arg3) {

            // Get light from spinner and set as selected
            selectedLight = lightList.get(pos);
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    //endregion

    //region On Click Event For Blue Values 0-1023

    public void blueTextOnClick() {

        // Opens a dialog with a numeric field whose value becomes the blue seek bar position; the
        // bar's listener then converts it through the controller and refreshes the labels and
        // preview.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert
                .setTitle("Change Blue Value")
                .setMessage("Enter a value for Blue 1 - " + blueMax)
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int blue;
                        String bText = input.getText().toString();

                        // An empty field falls back to the number currently shown in the blue
                        // label.
                        if (bText.length() > 0) {
                            try {
                                blue = Integer.parseInt(bText);
                            } catch (NumberFormatException e) {
                                // Text the parser rejects, such as a number too large for an int,
                                // closes the dialog with no change.
                                return;
                            }
                        } else {
                            blue = Integer.parseInt(blueTextValue.getText().toString());
                        }

                        // Values outside 0 to blueMax are dropped silently; for example 1500
                        // changes nothing, while 700 moves the bar to 700.
                        if (blue >= 0 && blue <= blueMax) {

                            blueTextValue.setText(Integer.toString(blue));
                            // setProgress fires the seek bar listener only when the position
                            // actually changes.
                            blueSeekBar.setProgress(blue);
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
        // Looked up after show() so the button exists; hiding it leaves Ok as the only button,
        // while Back still dismisses the dialog.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setVisibility(View.GONE);
    }

    //endregion

    //region On Click Event for Green Values 0-1023

    public void greenTextOnClick() {


        // Same steps as the blue entry dialog, applied to the green bar and label: empty input
        // reuses the label's number, and unparsable or out-of-range input is ignored.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert
                .setTitle("Change Green Value")
                .setMessage("Enter a value for Green 1 - " + greenMax)
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int green;

                        String gText = input.getText().toString();

                        if (gText.length() > 0) {
                            try {
                                green = Integer.parseInt(gText);
                            } catch (NumberFormatException e) {
                                return;
                            }
                        } else {
                            green = Integer.parseInt(greenTextValue.getText().toString());
                        }


                        // Accepted range is 0 to greenMax inclusive; anything else leaves bar and
                        // label untouched.
                        if (green >= 0 && green <= greenMax) {
                            greenTextValue.setText(Integer.toString(green));
                            greenSeekBar.setProgress(green);
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = alert.create();


        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setVisibility(View.GONE);
    }

    //endregion

    //region Load Spinner Data
    /**
     * Function to load the spinner data from SQLite database
     */
    private void loadLightSpinnerData() {
        // Spinner Drop down elements
        lightList = (ArrayList<Light>) databaseHelper.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME);

        // In add mode the list keeps only lights not yet in the preset; in edit mode it holds just
        // the light being edited, so the spinner cannot switch to another light.
        if (addNewLightSelected) {
            ArrayList<LightInPreset> presetLightList =
                    databaseHelper.databaseHelperLightInPreset.getAllLightsInPreset(selectedPreset.id, selectedPreset);

            // Addresses of the preset's lights, read from the database rather than from
            // selectedPreset's in-memory list.
            ArrayList<String> refIdList = new ArrayList<String>();
            for (int i = 0; i < presetLightList.size(); i++) {
                refIdList.add(presetLightList.get(i).lightRef.address);
            }

            for (int i = 0; i < lightList.size(); i++) {

                //If the light list contains the preset reference Id's then remove the light from the list
                for (int x = 0; x < refIdList.size(); x++) {
                    // Matching is by substring: a light is dropped when its address contains any
                    // preset address, and the inner loop stops at the first match.
                    if (lightList.get(i).address.contains(refIdList.get(x))) {

                        //Remove from list of selectable items
                        lightList.remove(i);
                        //Reset counter back
                        i = i - 1;

                        // Removing at i shifts the next light into slot i, so the stepped-back
                        // counter makes the outer i++ check that slot again. Example: [A, B, C]
                        // with B in the preset removes B at i = 1, i becomes 0, then i = 1 checks
                        // C.
                        break;
                    }
                }
            }
        } else {
            // Edit mode: selectedLight was already set from ZoneID in onCreate before this runs.
            lightList.clear();
            lightList.add(selectedLight);
        }

            // With an empty list no adapter is set, so getSelectedItem later returns null and
            // onCreate shows the all-lights-added dialog.
            if (lightList.size() > 0) {
                LightSpinnerAdapter dataAdapter =
                        new LightSpinnerAdapter(lightList, getLayoutInflater());

                // attaching data adapter to spinner
                lightSpinner.setAdapter(dataAdapter);

            }
    }

    //endregion

    //region Creating Activity Button, Spinner and Bars

    @Override
    public void onCreate(Bundle savedInstanceState) {


        //Style the action bar for this activity
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);

        // getActionBar depends on the action bar window feature requested before super.onCreate.
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("Light Control");
        actionBar.setDisplayHomeAsUpEnabled(true);

        globalState = (GlobalState) this.getApplication();
        // Must run before any database access below, because databaseHelper is static and filled
        // only here.
        databaseHelper = globalState.getDatabaseHelper();

        setContentView(R.layout.activity_color_control);


        // PresetID selects the preset; ZoneID and ZoneInPresetPosition choose edit mode and the
        // entry being edited.
        Bundle passedInfo = getIntent().getExtras();

        selectedPreset = databaseHelper.databaseHelperPreset.getPreset(passedInfo.getInt("PresetID"));

        lightsToBeSaved = new ArrayList<Light>();
        lightsNotInPreset = new ArrayList<Light>();

        // Starts black at full intensity; edit mode then overwrites the four channels from the
        // stored entry.
        int red = 0;
        int green = 0;
        int blue = 0;
        int white = 0;
        int intensity = 100;

        colorController = new StandardColorAdjustController(new LightColor(red, green, blue,
                white, intensity));

        //If an index is passed into the activity use this, otherwise add new color to preset
        if (passedInfo.getInt("ZoneID") >= 0) {
            // Bundle.getInt returns 0 for a missing key, so an absent ZoneID still enters edit
            // mode; add mode needs a negative value passed explicitly.
            selectedLight = databaseHelper.databaseHelperLight.getLight(passedInfo.getInt("ZoneID"));
            // The stored entry is taken by its position in the preset's in-memory list, not looked
            // up by ZoneID.
            selectedLightInPreset = selectedPreset.lightsInPreset.get(passedInfo.getInt("ZoneInPresetPosition"));
            // Stored channel values go straight into the controller, and the seek bars are
            // positioned from it later in setUpColorSelectionUI.
            colorController.updateRed(selectedLightInPreset.red);
            colorController.updateGreen(selectedLightInPreset.green);
            colorController.updateBlue(selectedLightInPreset.blue);
            colorController.updateWhite(selectedLightInPreset.white);
            addNewLightSelected=false;
        }else{
            addNewLightSelected=true;
        }

        // A second full read of all lights, kept apart from lightList, which the spinner setup
        // filters or replaces.
        allLights = databaseHelper.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME);

        int lightsInPresetCount = selectedPreset.lightsInPreset.size();


        // Nested scan by id: a light is kept when no preset entry's lightRef has its id. Example:
        // lights with ids 1, 2, 3 and preset entries referencing 2 give [1, 3].
        for (int j = 0; j < allLights.size(); j++) {
            boolean inPreset =false;
            for (int i = 0; i < lightsInPresetCount; i++) {
                if (allLights.get(j).id == selectedPreset.lightsInPreset.get(i).lightRef.id) {
                    inPreset =true;
                    break;
                }
            }
            if(!inPreset){
                lightsNotInPreset.add(allLights.get(j));
            }
        }


        // Order matters: spinner setup fills lightList and selectedLight, the color UI builds bars
        // and preview from the controller, and the buttons read both.
        setUpLightSelectionSpinner();

        setUpColorSelectionUI();

        setUpBottomRowButtons();


        // Empty only in add mode when every light is already in the preset; edit mode always
        // leaves one entry.
        if(lightList.size() < 1){
            showConfirmDialog();
        }
    }

    @Override
    protected void onResume(){

        super.onResume();
        // Asks the framework to rebuild the options menu each time the activity returns to the
        // foreground.
        invalidateOptionsMenu();
    }

    /**
     * Same entry dialog as the blue one, for the red bar; reached by tapping the red row.
     */
    private void redTextOnClick(){
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert
                .setTitle("Change Red Value")
                .setMessage("Enter a value for Red 1 - " + redMax)
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        int red;

                        String rText = input.getText().toString();
                        if (rText.length() > 0) {
                            try {
                                red = Integer.parseInt(rText);
                            } catch (NumberFormatException e) {
                                return;
                            }
                        } else {
                            red = Integer.parseInt(redTextValue.getText().toString());
                        }

                        if (red >= 0 && red <= redMax) {

                            redTextValue.setText(Integer.toString(red));

                            redSeekBar.setProgress(red);
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
            AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setVisibility(View.GONE);
    }

    /**
     * Writes the adjusted controller color to every light given: lights already in the preset have
     * their entry updated, others get a new entry, then the activity finishes.
     */
    private void save(List<Light> listOfLightsToBeSaved) {
        List<Light> finalList = new ArrayList<Light>();
        List<LightInPreset> lightsThatWereInThePreset = new ArrayList<LightInPreset>();
        ArrayList<LightInPreset> presetLightList = databaseHelper.databaseHelperLightInPreset.getAllLightsInPreset(selectedPreset.id, selectedPreset);

        // Maps each preset light's address to its index in the database list; with duplicate
        // addresses the later index wins.
        HashMap<String, Integer> refAndIdList = new HashMap<String, Integer>();
        for (int i = 0; i < presetLightList.size(); i++) {
            refAndIdList.put(presetLightList.get(i).lightRef.address, i) ;
        }

        for(Light light: listOfLightsToBeSaved){
            if(refAndIdList.containsKey(light.address)){
                // The index from the database list is applied to selectedPreset.lightsInPreset, so
                // this relies on both lists holding the preset's lights in the same order.
                lightsThatWereInThePreset.add(selectedPreset.lightsInPreset.get(refAndIdList.get(light.address)));
            }else{
                finalList.add(light);
            }
        }

        // Existing entries keep their ids and take the adjusted color; sceneHasBeenSet is reset to
        // false on every update.
        for(LightInPreset lightInPreset: lightsThatWereInThePreset){
            lightInPreset.red = colorController.getAdjustedRed();
            lightInPreset.green = colorController.getAdjustedGreen();
            lightInPreset.blue = colorController.getAdjustedBlue();
            lightInPreset.white = colorController.getAdjustedWhite();
            lightInPreset.sceneHasBeenSet = false;
            databaseHelper.databaseHelperLightInPreset.updateLightInPreset(lightInPreset);
        }

        for (Light light: finalList){
            // New entries are built with id -1, the current preset and the adjusted color, then
            // added through the helper.
            LightInPreset lightInPreset = new LightInPreset(-1, light, selectedPreset,
                    colorController.getAdjustedRed(), colorController.getAdjustedGreen(),
                    colorController.getAdjustedBlue(), colorController.getAdjustedWhite());
            databaseHelper.databaseHelperLightInPreset.addLightInPreset(lightInPreset);
        }

        // Runs after all writes, so every save path ends the activity.
        finish();
    }

    //endregion

    @Override
    public void parseData(String data) {
        // Incoming data is ignored in this activity
    }

    private void setUpBottomRowButtons() {
        Button sendButton = (Button) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sends the adjusted color to the selected light's address with the pass key from
                // shared preferences; nothing is written to the database.
                globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeColorToBluetooth(
                        colorController.getAdjustedLightColor(), selectedLight.address, SharedPreferencesHelper.getLightPassKey(ActivityDesignLightEdit.this),
                        v.getContext());
            }
        });
        Button saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Moves the selected light from the offer list into lightsToBeSaved, so the
                // multi-light dialog won't list it again and a multi-light save includes it. The
                // break matters: continuing a for-each after remove risks a
                // ConcurrentModificationException.
                for (Light z : lightsNotInPreset) {
                    if (z.id == selectedLight.id) {
                        lightsNotInPreset.remove(z);
                        lightsToBeSaved.add(z);
                        break;
                    }
                }


                // Edit mode, or no other lights left to offer, saves just the selected light;
                // otherwise the user is asked whether to add more.
                if (selectedLightInPreset != null || lightsNotInPreset.size() <= 0) {
                    List<Light> list = new ArrayList<Light>();
                    list.add(selectedLight);
                    save(list);
                } else {
                    showSaveColorToMultipleLightsDialog();
                }
            }
        });

        Button favoritesButton = (Button) findViewById(R.id.button_favorites);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens a small menu that leads to either picking or saving a favorite color.
                showFavoritesMenuDialog();
            }
        });

        Button locateButton = (Button) findViewById(R.id.button_Locate);
        locateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends only a locate command to the selected light's address; the current color
                // is not involved.
                globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedLight.address);
            }
        });
    }


    private void setUpColorSelectionUI() {
        //set up red
        LinearLayout redLayout = (LinearLayout) findViewById(R.id.red_bar);
        // Tapping a color row opens that channel's numeric entry dialog.
        redLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                redTextOnClick();
            }
        });

        redSeekBar = (SeekBar) findViewById(R.id.seekBarRed);
        // Bar positions run from 0 to redMax; the controller converts them to color values in the
        // listener.
        redSeekBar.setMax(redMax);

        redTextValue = (TextView) findViewById(R.id.textView_redValue);
        redText = (TextView) findViewById(R.id.textView_red);

        //set up green
        LinearLayout greenLayout = (LinearLayout) findViewById(R.id.green_bar);
        greenLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                greenTextOnClick();
            }
        });

        greenSeekBar = (SeekBar) findViewById(R.id.seekBarGreen);
        greenSeekBar.setMax(greenMax);

        greenTextValue = (TextView) findViewById(R.id.textView_greenValue);
        greenText = (TextView) findViewById(R.id.textView_green);

        //set up blue
        LinearLayout blueLayout = (LinearLayout) findViewById(R.id.blue_bar);
        blueLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blueTextOnClick();
            }
        });

        blueSeekBar = (SeekBar) findViewById(R.id.seekBarBlue);
        blueSeekBar.setMax(blueMax);

        blueTextValue = (TextView) findViewById(R.id.textView_blueValue);
        blueText = (TextView) findViewById(R.id.textView_blue);

        //set up white
        LinearLayout whiteLayout = (LinearLayout) findViewById(R.id.white_bar);
        whiteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                whiteTextOnClick();
            }
        });

        whiteSeekBar = (SeekBar) findViewById(R.id.seekBarWhite);
        whiteSeekBar.setMax(whiteMax);

        whiteTextValue = (TextView) findViewById(R.id.textView_whiteValue);

        // In RGB configuration only the white bar is disabled and hidden; its value label is still
        // filled.
        if (SharedPreferencesHelper.getLightConfiguration(this).equalsIgnoreCase("RGB")) {
            whiteSeekBar.setEnabled(false);
            whiteSeekBar.setVisibility(View.GONE);
        }

        FrameLayout colorpreview = (FrameLayout) findViewById(R.id.colorcanvas);
        // Preview starts from the controller's adjusted values at intensity 100.
        currentColorView = new ColorPreviewCreator(this, colorController.getAdjustedRed(), colorController.getAdjustedGreen(), colorController.getAdjustedBlue(), colorController.getAdjustedWhite(), 100);

        // Bars are positioned before their listeners exist, so this initial setProgress writes
        // nothing back into the controller; text and preview are refreshed explicitly at the end
        // instead.
        updateUISeekBarsWithColorControllerAdjusters();

        setUpSeekBarEventListeners();

        colorpreview.addView(currentColorView);

        updateUITextWithColorControllerAdjusters();
        updateColorViewWithColorControllerAdjusters();
    }

    private void setUpSeekBarEventListeners() {
        // Red
        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Each of the four listeners converts the bar position to a color value, stores it in
            // its channel, then refreshes every label and the preview. fromUser is not checked, so
            // programmatic setProgress from the entry dialogs and favorites also passes through
            // here.
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                //Convert seekbar value to color value
                int convertedR = colorController.getColorFromBarValue(i);

                colorController.updateRed(convertedR);

                //Update text
                updateUITextWithColorControllerAdjusters();

                //Update view around color details
                updateColorViewWithColorControllerAdjusters();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Blue
        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Blue follows the same convert, store, refresh steps as red.
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                //Convert seekbar value to color value
                int convertedB = colorController.getColorFromBarValue(i);

                colorController.updateBlue(convertedB);

                //Update text
                updateUITextWithColorControllerAdjusters();

                //Update view around color details
                updateColorViewWithColorControllerAdjusters();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Green
        greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Green follows the same convert, store, refresh steps as red.
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                //Convert seekbar value to color value
                int convertedG = colorController.getColorFromBarValue(i);

                colorController.updateGreen(convertedG);

                //Update text
                updateUITextWithColorControllerAdjusters();

                //Update view around color details
                updateColorViewWithColorControllerAdjusters();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // White
        whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // White is stored the same way; the preview later receives it divided by four.
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                //Convert seekbar value to color value
                int convertedW = colorController.getColorFromBarValue(i);

                colorController.updateWhite(convertedW);

                //Update text
                updateUITextWithColorControllerAdjusters();

                //Update view around color details
                updateColorViewWithColorControllerAdjusters();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setUpLightSelectionSpinner() {
        // Listener is attached before loading, since loading sets the adapter that triggers
        // selection.
        lightSpinner = (Spinner) findViewById(R.id.lightSelection);
        lightSpinner.setOnItemSelectedListener(new LightSelectorListener());
        loadLightSpinnerData();

        // Exactly one entry disables the spinner since there is nothing to choose, which covers
        // edit mode.
        if (lightList.size() < 2 && lightList.size() > 0) {
            lightSpinner.setEnabled(false);
        }

        // Null when the list was empty and no adapter was set; in edit mode this reassigns the
        // same light taken from ZoneID.
        selectedLight = (Light) lightSpinner.getSelectedItem();
    }

    private void showConfirmDeleteFavoritesDialog(final Favorite favoriteToBeDeleted) {

        // Both buttons reopen the favorites list, which rereads the database so a deleted entry
        // disappears.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert
                .setTitle("Delete Favorite")
                .setMessage("Delete Favorite : " + favoriteToBeDeleted.name + " ?")
                .setIcon(android.R.drawable.ic_dialog_alert)

                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Deletes through the top-level helper, then the list reopens showing the
                        // remaining favorites.
                        databaseHelper.deleteFavorite(favoriteToBeDeleted);

                        showSelectFavoriteDialog();
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        showSelectFavoriteDialog();
                    }
                });

        AlertDialog dialog = alert.create();
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);

    }

    private void showConfirmDialog(){
        // Shown when no light is left to add; cancelable is false and OK finishes the activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert
                .setTitle("Designs")
                .setMessage("All lights have been added to this Design. To edit lights in your" +
                        " Design, select them from the list.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })

                .setNegativeButton("-->Negative Button<--", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Do nothing.
                    }
                });

        AlertDialog dialog = alert.create();
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
        // Must follow show(). Hiding the button leaves OK as the only way out, since the dialog
        // cannot be cancelled.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setVisibility(View.GONE);
    }

    //Show menu of favorites button
    private void showFavoritesMenuDialog() {

        // Positive button leads to picking a saved favorite, negative button to storing the
        // current color as a new one.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder
                .setTitle("Favorite Colors")
                .setIcon(android.R.drawable.ic_menu_save)
                .setPositiveButton("Select Favorite", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSelectFavoriteDialog();
                    }
                })
                .setNegativeButton("Save Current Color to Favorites", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSaveNewFavoriteDialog();
                    }
                });
        AlertDialog dialog = alertBuilder.create();
        dialog.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);

    }

    private void showListOfLightsDialog(){
        String title = "Select Lights";
        // Saves lightsToBeSaved, which already holds the selected light moved there by the Save
        // button, plus any checked lights.
        DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save(lightsToBeSaved);
            }
        };
        AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes lightsNotInPreset because the adapter is built from that same
                // list; the row's check state at click time decides add or remove.
                CheckedTextView checkedTextView = (CheckedTextView) view;
                Light checkedLight = lightsNotInPreset.get(position);
                if (checkedTextView.isChecked()) {
                    lightsToBeSaved.add(checkedLight);
                } else if (lightsToBeSaved.contains(checkedLight)) {
                    lightsToBeSaved.remove(checkedLight);
                }
            }
        };

        ListOfLightsDialogFactory.buildWithLights(title, positiveButtonOnClickListener,
                itemClickedListener, new LightListViewWithCheckBoxAdapter(this,
                R.layout.light_in_preset_checked_list_view_item, lightsNotInPreset), this);
    }

    /**
     * Asked only in add mode when other lights remain; OK opens the checkbox list, No Thanks saves
     * just the selected light.
     */
    private void showSaveColorToMultipleLightsDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder
                .setTitle("Save")
                .setIcon(android.R.drawable.ic_menu_save)
                .setMessage("Apply this color to any additional lights?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showListOfLightsDialog();
                    }
                })
                .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Light> list = new ArrayList<Light>();
                        list.add(selectedLight);
                        save(list);
                    }
                });
        AlertDialog dialog = alertBuilder.create();
        dialog.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    private void showSaveNewFavoriteDialog() {

        String title = "New Favorite";
        String positiveButtonText = "Save";
        String negativeButtonText = "Cancel";

        DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Name comes from the dialog's field with id name and is stored as typed,
                // including an empty string.
                EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.name);
                String name = editText.getText().toString();

                // Favorites take the controller's currentColor channels, while save() writes the
                // adjusted values.
                int red = colorController.currentColor.red;
                int green = colorController.currentColor.green;
                int blue = colorController.currentColor.blue;
                int white = colorController.currentColor.white;

                Favorite favorite = new Favorite(-1, name, red, green, blue, white);

                databaseHelper.addFavorite(favorite);
            }
        };

        DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        SingleEditTextDialog.build(title, positiveButtonText, positiveButtonOnClickListener,
                negativeButtonText, negativeButtonOnClickListener, this);
    }

    private void showSelectFavoriteDialog() {
        // Reread on every call, so the list reflects favorites added or deleted since the last
        // time it was shown.
        final ArrayList<Favorite> favoriteList = databaseHelper.getAllFavorites();
        FavoriteListViewAdapter adapter = new FavoriteListViewAdapter(this, R.layout.favorite_color_list_item, favoriteList);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

        alertBuilder
                .setTitle("Favorites")
                .setIcon(android.R.drawable.btn_star)
                .setAdapter(adapter, null);
        // getListView is available after create(), so click handlers go on the list itself; the
        // builder received a null listener.
        final AlertDialog dialog = alertBuilder.create();
        // Lets taps on rows reach the list's click handlers rather than focusable child views.
        dialog.getListView().setItemsCanFocus(false);
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);

        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Favorite favorite = (Favorite) parent.getItemAtPosition(position);

                // Favorite values go straight into the controller; moving the bars below then
                // fires their listeners, which refresh labels and preview.
                colorController.updateRed(favorite.red);
                colorController.updateGreen(favorite.green);
                colorController.updateBlue(favorite.blue);
                colorController.updateWhite(favorite.white);

                //Update seek bars
                updateUISeekBarsWithColorControllerAdjusters();

                // Dismissed only after the color is applied, closing the picker on a single tap.
                dialog.dismiss();


            }
        });
        dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press asks to delete that favorite instead of applying it.
                Favorite favorite = (Favorite) parent.getItemAtPosition(position);
                showConfirmDeleteFavoritesDialog(favorite);
                dialog.dismiss();
                // Returning true consumes the long press so the item click handler does not also
                // run.
                return true;
            }
        });

        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    /**
     * Same entry dialog as the blue one, for the white bar; reached by tapping the white row.
     */
    private void whiteTextOnClick() {

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert
                .setTitle("Change White Value")
                .setMessage("Enter a value for White 1 - " + whiteMax)
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        int white;

                        String wText = input.getText().toString();

                        if (wText.length() > 0) {
                            try {
                                white = Integer.parseInt(wText);
                            } catch (NumberFormatException e) {
                                return;
                            }
                        } else {
                            white = Integer.parseInt(whiteTextValue.getText().toString());
                        }


                        // Accepted range is 0 to whiteMax inclusive; anything else leaves bar and
                        // label untouched.
                        if (white >= 0 && white <= whiteMax) {
                            whiteTextValue.setText(Integer.toString(white));
                            whiteSeekBar.setProgress(white);
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = alert.create();

        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setVisibility(View.GONE);
    }

    //endregion

    //region Update UI
    //Update UI
    private void updateUISeekBarsWithColorControllerAdjusters() {
        // Maps each adjusted channel back to a bar position with the controller's conversion; once
        // listeners are registered, each changed position fires its listener.
        redSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedRed()));
        greenSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedGreen()));
        blueSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedBlue()));
        whiteSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedWhite()));
    }

    private void updateUITextWithColorControllerAdjusters() {
        final int red = colorController.getAdjustedRed();
        redTextValue.setText(Integer.toString(red));
        // Tints the label from white toward pure red as the value grows: red/4, capped at 255, is
        // subtracted from green and blue. Example: 512 gives 128 and rgb(255,127,127); 1023 gives
        // 255 and rgb(255,0,0); 0 stays white.
        redTextValue.setTextColor(Color.rgb(
                255,
                255 - Math.min(red / 4, 255),
                255 - Math.min(red / 4, 255)
        ));
        redText.setTextColor(Color.rgb(
                255,
                255 - Math.min(red / 4, 255),
                255 - Math.min(red / 4, 255)
        ));

        final int green = colorController.getAdjustedGreen();
        greenTextValue.setText(Integer.toString(green));
        // Same scheme with green held at 255 and green/4 subtracted from red and blue; 1023 gives
        // rgb(0,255,0).
        greenTextValue.setTextColor(Color.rgb(
                255 - Math.min(green / 4, 255),
                255,
                255 - Math.min(green / 4, 255)

        ));
        greenText.setTextColor(Color.rgb(
                255 - Math.min(green / 4, 255),
                255,
                255 - Math.min(green / 4, 255)

        ));

        final int blue = colorController.getAdjustedBlue();
        blueTextValue.setText(Integer.toString(blue));
        // Same scheme with blue held at 255 and blue/4 subtracted from red and green; 512 gives
        // rgb(127,127,255).
        blueTextValue.setTextColor(Color.rgb(
                255 - Math.min(blue / 4, 255),
                255 - Math.min(blue / 4, 255),
                255
        ));
        blueText.setTextColor(Color.rgb(
                255 - Math.min(blue / 4, 255),
                255 - Math.min(blue / 4, 255),
                255
        ));

        final int white = colorController.getAdjustedWhite();
        // The white label only shows its number and is not tinted.
        whiteTextValue.setText(Integer.toString(white));

    }

    private void updateColorViewWithColorControllerAdjusters() {
        currentColorView.updateRed(colorController.getAdjustedRed());
        currentColorView.updateGreen(colorController.getAdjustedGreen());
        currentColorView.updateBlue(colorController.getAdjustedBlue());
        // White is quartered before reaching the preview while red, green and blue pass through
        // unchanged; for example 1023 becomes 255.
        currentColorView.updateWhite(colorController.getAdjustedWhite() / 4);
    }
    //endregion
}
