package com.soltavel.colorcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.soltavel.colorcontrol.adapters.LightSpinnerAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;

import java.util.ArrayList;

/**
 * Version check screen. Lets the user pick a saved RGBW light and send a locate command to it.
 *
 * This activity also shows how to parse the response from a Bluetooth data message.
 */
public class ActivityVersionCheck extends BluetoothActivity
{
    /**
     * Static, yet reassigned from the application state on every onCreate, so all instances share
     * the latest helper.
     */
    private static DatabaseHelper databaseHelper;
    private ArrayList<Light> lightList;
    private Light selectedLight;

    /**
     * Application state holding the Bluetooth connection manager.
     */
    private GlobalState globalState;

    /**
     * <h2>Initialization.</h2>
     * @param savedInstanceState is the saved state of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The parent BluetoothActivity must be initialised before the application state and views
        // are used here.
        super.onCreate(savedInstanceState);
        globalState = (GlobalState)getApplication();
        databaseHelper = globalState.getDatabaseHelper();
        // This layout must provide button_send, button_Locate and lightSelection, or the
        // findViewById casts below return null.
        setContentView(R.layout.activity_color_control);
        getActionBar().setTitle("Version Check");
        setUpLightSelectionSpinner();
        configureBottomRowButtons();
    }

    /**
     * <h3> Parse Data </h3>
     * This method provides an example of how to parse a message received from bluetooth.
     * The first character (hex) of the received message is a message identifier.
     * @param data is the data string from the bluetooth controller, provided by the abstract class
     */
    @Override
    public void parseData(String data)
    {
        // Messages are min 6 characters in length, and initial hex character is a '8'.
        if((data.length() >=6) && data.charAt(0) == '8')
        {
            // The '3' is the message identifier
            if(data.charAt(1) == '3')
            {
                Boolean putSomething = false;
            }
        }
    }

    /**
     * <h3> Configure Bottom Row Buttons </h3>
     *
     * Sets up the functionality for the buttons in the bottom row of the UI.
     * Both buttons send a locate command to the selected light.
     */
    private void configureBottomRowButtons()
    {
        Button btnSend = (Button)findViewById(R.id.button_send);
        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends only the light's address through whatever command set the controller
                // currently holds. selectedLight is set only by the spinner listener, so it stays
                // null, and nothing is sent, while no RGBW light is saved.
                if (selectedLight != null)
                    globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedLight.address);
            }
        });

        // Flash the selected light.
        Button btnLocate = (Button)findViewById(R.id.button_Locate);
        btnLocate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedLight != null)
                    globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedLight.address);
            }
        });
    }

    /**
     * <h3> Set Up Light Selection Spinner </h3>
     * This method takes the saved RGBW lights from the database and populates the drop down box
     * with them, readying them to be selected.
     */
    private void setUpLightSelectionSpinner()
    {
        // Populate the light spinner with saved lights.
        Spinner colorableObjectsSpinner = (Spinner)findViewById(R.id.lightSelection);
        // The listener is attached before the adapter, so the spinner's initial selection of
        // position 0 also reaches selectedLight.
        colorableObjectsSpinner.setOnItemSelectedListener(new LightSelectorListener());
        lightList = new ArrayList<>();
        lightList.addAll(databaseHelper.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.RGBW));
        // The adapter wraps the same lightList, so spinner positions are direct indexes into
        // lightList.
        LightSpinnerAdapter dataAdapter = new LightSpinnerAdapter(lightList, getLayoutInflater());
        colorableObjectsSpinner.setAdapter(dataAdapter);
    }

    /**
     * <h2> Light Selector Listener </h2>
     * Whenever a new light is selected in the spinner, that light is assigned to the
     * selectedLight variable.
     */
    private class LightSelectorListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3)
        {
            // pos comes from the adapter built on lightList, so it is always in range.
            selectedLight = lightList.get(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0){}
    }
}
