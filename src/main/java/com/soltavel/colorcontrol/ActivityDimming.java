package com.soltavel.colorcontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltavel.colorcontrol.adapters.ColorControlSpinnerAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.colorcontrollers.StandardColorAdjustController;
import com.soltavel.colorcontrol.databaseobjects.ColorableObject;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.zones.ActivityUpdateZoneColor;

import java.util.ArrayList;

/**
 * Single-channel dimmer screen. Values run 0 to 1023 and go to all lights or one light, or open
 * the zone color update screen for a zone.
 */
public class ActivityDimming extends BluetoothActivity {

	// Data
	private DatabaseHelper databaseHelper;
	
	private GlobalState globalState;
	private StandardColorAdjustController colorController;
	
	// Spinners
	private Spinner colorableObjectsSpinner;
	
	// ColorControlSpinnerAdapter
	private ArrayList<ColorableObject> colorableObjects;
	/**
	 * This must be non-null before setUpBottomRowButtons runs. setUpLightSelectionSpinner sets it,
	 * which is why it runs first in onCreate.
	 */
	private ColorableObject selectedColorableObject;
	
	// Seek bars
	private SeekBar dimmerSeekBar;
	private TextView dimmerTextValue;

	// Current colorcode (what fields the light or group should be changed to)
	private DimmerColor currentColor;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//connect to the database
		globalState = ((GlobalState)getApplication()); 
		databaseHelper = globalState.getDatabaseHelper();
		setContentView(R.layout.activity_dimmer);
		
		getActionBar().setTitle("Color Control");
		//initialize the DimmerColor object
		this.currentColor = new DimmerColor(0);
		
		//Load associated elements in View
		setUpLightSelectionSpinner();  //spinner
		setUpColorSelectionUI();       //seekbars and text labels
		// Listeners are attached only after the seek bar has been found and given its maximum.
		setUpSeekBarEventListeners();  //add event listeners for seekbars
		setUpBottomRowButtons();       //add event listeners for buttons
		
		// The seek bar listener and the value dialog both use this controller, so it must exist
		// before any user input reaches them.
		this.colorController = new StandardColorAdjustController( new LightColor(0, 0, 0, 0, 100));
	}
	

	
	/**
	 * Incoming Bluetooth data is ignored on this screen.
	 */
	@Override
	public void parseData(String data){
		
	}
	
	@SuppressLint("NewApi")
	private void whiteTextOnClick()
	{
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Change White Value")
		.setMessage("Enter a value for Dimmer 1 - 1023")
		.setView(input)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				String white = input.getText().toString();
				int number;
				// Empty input counts as 0. A value outside 0 to 1023 changes nothing.
				if(white.length()> 0)
				{
					try
					{
						number = Integer.parseInt(white);
					}
					catch (NumberFormatException e)
					{
						return;
					}
				}
				else
					number = Integer.parseInt("0");
				
				int barNumber = colorController.getBarValueFromColor(number);
				
				//Make sure it is in the correct range
				if(number >= 0 && number <= 1023)
				{
					// setProgress fires onProgressChanged whenever the progress changes. That
					// overwrites this value with getColorFromBarValue(barNumber), so the final
					// value is the one mapped back from the bar.
					currentColor.value = number;
					dimmerSeekBar.setProgress(barNumber);
					updateDimmerLabelText();
				}
			}
		}
		).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// setBackground exists only from API 16, and older versions use setBackgroundDrawable.
		// This branch is why NewApi is suppressed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			ok.setBackground(getResources().getDrawable(R.drawable.rectangle_button));
			ok.setTextColor(getResources().getColor(R.color.lumen_orange));

		}
		else {
			Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_button));
			ok.setTextColor(getResources().getColor(R.color.lumen_orange));

		}
		// With Cancel hidden, the dialog closes through OK, Back, or a touch outside it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
	}
	
	//Find the seekbar and text label and create a click listener for the color bar
	private void setUpColorSelectionUI()
	{
		
		//Initialize and set up the dimmer seek bar
		dimmerSeekBar = (SeekBar) findViewById(R.id.seekBarSingleColor);
		// Progress runs 0 to 1023, the same range the text dialog accepts.
		dimmerSeekBar.setMax(1023);
		
		//Initialize the text label
		dimmerTextValue = (TextView) findViewById(R.id.textViewColorValue);
	
		//Add an event listener when the color bar is clicked
		LinearLayout whiteBar = (LinearLayout) findViewById(R.id.colorBar);
		whiteBar.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick  (View v)
					{
						whiteTextOnClick();
					}
				}
		);
		
	    updateDimmerLabelText();
	}
	
	/**
	 * This runs again on every spinner selection. setOnClickListener replaces the previous send
	 * listener, so only the current target is used.
	 */
	@SuppressLint("NewApi")
	private void setUpBottomRowButtons()
	{
		//Add event listeners for buttons
		Button sendButton = (Button) findViewById(R.id.button_send);
		Button locateButton = (Button) findViewById(R.id.button_Locate);
	
		//If the preselected selectedColorableObject is a Zone
		if(selectedColorableObject.isLightZone())
		{
			//Add a listener to goto the ActivityUpdateZoneColor activity
			sendButton.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent(ActivityDimming.this, ActivityUpdateZoneColor.class);
							
							//give the activity required data
							intent.putExtra("zone", ((LightZone)selectedColorableObject).getId());
							
							// The color is serialized at click time, so the latest slider value is
							// sent.
							String lightColorGson = new Gson().toJson(currentColor);
							intent.putExtra("colorCode", lightColorGson);
		
							String lightTypeGson = new Gson().toJson(Light.LightType.SINGLE);
							intent.putExtra("lightType", lightTypeGson);
							
							//start the activity
							startActivity(intent);
						}
					}
				);
			
			//Disable the locate button
			locateButton.setEnabled(false);
		}
		else //If the preselected selectedColorableObject is a light or the light group
		{
			// Every entry that is not a zone must be a Light, or this cast fails.
			final Light light = ((Light)selectedColorableObject);
			
			//Add a listener to send the dimmer value to the LEDs
			sendButton.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							// An id of -2 marks the "All" entry created in
							// setUpLightSelectionSpinner, and sends to the "all" address.
							if(light.id == -2)
							{
								globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeDimmerColorToBluetooth(currentColor, "all", v.getContext());
							}
							else
							{
								globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeDimmerColorToBluetooth(currentColor, light.address, v.getContext());
							}
									
						}
					}
				);
			//Enable the locate button
			locateButton.setEnabled(true);
		}
	}
	

	private void updateDimmerLabelText()
	{
		dimmerTextValue.setText(Integer.toString(this.currentColor.value));
		
	}
	
	//When the seekbars are progressed, update the color
	private void setUpSeekBarEventListeners()
	{
		dimmerSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() 
				{

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
					{
						
						//update intensity
						int newColor = colorController.getColorFromBarValue(progress);
						currentColor.value = newColor;

						updateDimmerLabelText();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) 
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) 
					{
					}
					
				}

		);
	}

	
	/*****************************************************************LIGHT SPINNER AREA**********************************************************************************/
	private void setUpLightSelectionSpinner()
	{
		this.colorableObjectsSpinner = (Spinner) this.findViewById(R.id.lightSelection);
		this.colorableObjectsSpinner.setOnItemSelectedListener(new LightSelectorListener());
		
	
		//Set the initialized array with group data
		colorableObjects = new ArrayList<ColorableObject>();      //Initialize
		// An id of -2 marks "All", and the send listener checks for it. Selecting it here keeps
		// the buttons valid before any spinner callback.
		ColorableObject allLights = new Light(-2, "All", "", 0L, 0, 0);
		this.selectedColorableObject = allLights;
		colorableObjects.add(0, allLights);	
		
		//Add Zones 
		colorableObjects.addAll(this.databaseHelper.getAllGroups());  
		//Add Individual Lights
		colorableObjects.addAll(databaseHelper.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.SINGLE));               
		
		//Set it to the spinner with the custom adapter
		ColorControlSpinnerAdapter dataAdapter = new ColorControlSpinnerAdapter(this.colorableObjects, getLayoutInflater());
		
		colorableObjectsSpinner.setAdapter(dataAdapter);
		
		
	}
	
	private class LightSelectorListener implements AdapterView.OnItemSelectedListener 
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) 
		{
			// pos indexes colorableObjects because the adapter was built from that same list.
			selectedColorableObject = colorableObjects.get(pos);
			setUpBottomRowButtons();			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}
		
	}

}
