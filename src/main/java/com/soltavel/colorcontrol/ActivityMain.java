package com.soltavel.colorcontrol;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.bluetooth.BluetoothConnectionState;
import com.soltavel.colorcontrol.tutorial.TermsAndConditions;
import com.soltavel.colorcontrol.tutorial.Welcome;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * This activity shows the splash screen while bluetooth connects and then starts the
 * home screen, the welcome screen or the terms and conditions.
 *
 */
public class ActivityMain extends BluetoothActivity {
	ArrayList<String> arrayListPaired; 
	ArrayList<BluetoothDevice> arrayListPairedBluetoothDevices;

	ArrayAdapter<String> pairedAdapter; 
	ArrayAdapter<String> detectedAdapter; 

	BluetoothAdapter bluetoothAdapter;
	
	private GlobalState globalState;
	private int numberOfBluetoothConnectRetries = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState = (GlobalState) getApplication();
		setContentView(R.layout.activity_splash);
		hideButtonRow();
	}

	/**
	 * Runs on every resume, so returning from the terms or welcome screen re-checks the
	 * preferences and moves on.
	 */
	@Override
	protected void onResume() {
		globalState = (GlobalState) getApplication();
		callActivity();
		super.onResume();
	}
	
	ArrayList<BluetoothDevice> arrayListBluetoothDevices = null; 

	@Override
	public void parseData(String data) {

	}

	/**
	 * Starts the terms and conditions, the welcome screen or the normal start depending
	 * on the stored preferences.
	 */
	private void callActivity(){
		// Terms must be agreed before anything else. After that, the quick setup runs if flagged,
		// and otherwise the normal start runs.
		if (SharedPreferencesHelper.getTermsAndConditionsAgreed(this)) {
			if(SharedPreferencesHelper.shouldQuickSetupStart(this)){
				startWelcomeScreen();
			}else{
				normalStart();
			}
		}else{
			startActivity(new Intent(this, TermsAndConditions.class));
		}
	}
	
	/**
	 * Sets up the broadcast receiver for the bluetooth picker
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override  
		public void onReceive(Context context, Intent intent)  
		{
			Message.obtain();


			String action = intent.getAction();
			Log.d("DEBUG", "MESSAGE!");

			// Each discovered device is added once. It is skipped if its address already appears
			// in the discovered list or in the paired list from the paired-devices dialog.
			if (BluetoothDevice.ACTION_FOUND.equals(action))  
			{
				Toast.makeText(context, "Device Found!", Toast.LENGTH_SHORT).show();// Get the BluetoothDevice
				// object from the Intent	            	
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// The display list and the device list are appended together, so a row index in
				// detectedAdapter maps to the same index in arrayListBluetoothDevices.
				if(arrayListBluetoothDevices.size() < 1 && !arrayListPairedBluetoothDevices.contains(device)) // this checks if the size of bluetooth device is 0 and the device is not paired,then add the
				{
					// device to the arraylist.
					detectedAdapter.add(device.getName() + "\n" + device.getAddress());
					arrayListBluetoothDevices.add(device);
					detectedAdapter.notifyDataSetChanged();
				} 
				else
				{
					boolean flag = true;    // flag to indicate that particular device is already in the arlist or not

					for(int i = 0; i<arrayListBluetoothDevices.size();i++)
					{
						if(device.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress()))
						{
							flag = false;
						}
					}
					for(int i = 0; i<arrayListPairedBluetoothDevices.size();i++)
					{
						if(device.getAddress().equals(arrayListPairedBluetoothDevices.get(i).getAddress()))
						{
							flag = false;
						}
					}
					if(flag == true)
					{
						detectedAdapter.add(device.getName() + "\n" + device.getAddress());
						arrayListBluetoothDevices.add(device);
						detectedAdapter.notifyDataSetChanged();

					}
				}
			}
		}

	};		
	
	/**
	 * Hides the button row
	 */
	private void hideButtonRow(){
		//Hide the bottom buttons
		LinearLayout buttonRow = (LinearLayout) findViewById(R.id.button_row);
		buttonRow.setVisibility(View.GONE);
		
		//Disable the skip button
		Button skipButton = (Button) findViewById(R.id.button_skip);
		skipButton.setEnabled(false);	
	}
	
	/**
	 * This method runs the activity as it would in normal operation
	 */
	private void normalStart(){
		showButtonRow();
		updateLoadingText("Connecting Bluetooth...");
	}

	/**
	 * Connected and disconnected both lead to the home screen, so the splash never waits forever.
	 */
	@Override
	public void handleBluetoothStateChange(BluetoothConnectionState state){
		switch(state){
			case CONNECTED:
				updateLoadingText("Connected!");
				startHomeScreen();
				break;
			case DISCONNECTED:
				updateLoadingText("Disconnect");
				startHomeScreen();
				break;
			case DISCONNECTED_CONNECTION_AVAILABLE:
				updateLoadingText("Retrying Connection...");
				Log.d("DEBUG", "ON FAILED: " + numberOfBluetoothConnectRetries);
				// Allows four retries. The fifth retry event finds the counter at 4 and opens the
				// home screen instead.
				if(numberOfBluetoothConnectRetries < 4) numberOfBluetoothConnectRetries++;
				else startHomeScreen();
				break;
			default:
				break;
		}
	}

	/**
	 * Show the bottom button row
	 */
	private void showButtonRow(){
		//Show the bottom buttons
		LinearLayout buttonRow = (LinearLayout) findViewById(R.id.button_row);
		buttonRow.setVisibility(View.VISIBLE);
		
		//Set skip button behavior and enable it
		Button skipButton = (Button) findViewById(R.id.button_skip);
		// The skip button is only usable in the normal start, after the welcome and terms checks
		// have passed.
		skipButton.setEnabled(true);
		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startHomeScreen();
			}
		});
	}

	private void startHomeScreen(){
		Intent intent = new Intent(this, ActivityHomeScreen.class);
		startActivity(intent);
	}
	
	private void startWelcomeScreen(){
		Intent intent = new Intent(this, Welcome.class);
		startActivity(intent);
	}

	/**
	 * Updates the loading text on the splash screen with the step currently executing
	 * @param message The message to put in the Text field.
	 */
	private void updateLoadingText(String message){
		TextView loadingTextView = (TextView) findViewById(R.id.loading);
		loadingTextView.setText(message);
	}

	/**
	 * This method will allow for people to choose their bluetooth device to connect to
	 * by making the choice once. The users can choose from paired devices and scanning
	 * for new ones.
	 */
	private void showPairedBluetoothDevicesDialog(){
		arrayListPaired = new ArrayList<String>(); 

		arrayListPairedBluetoothDevices = new ArrayList<BluetoothDevice>(); 
		// The dialogs' adapters: pairedAdapter shows arrayListPaired, detectedAdapter the scan.
		pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListPaired);
		detectedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		arrayListBluetoothDevices = new ArrayList<BluetoothDevice>();

		bluetoothAdapter = globalState.bluetoothConnectionManager.getBluetoothAdapter();

		Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices(); 

		if(pairedDevice.size() > 0)
		{
			// Names and devices are appended in the same order, so a dialog row index selects the
			// matching device.
			for(BluetoothDevice pairedDev : pairedDevice)
			{
				arrayListPaired.add(pairedDev.getName() + "\n" + pairedDev.getAddress()); 

				arrayListPairedBluetoothDevices.add(pairedDev); 
			}
		}

		pairedAdapter.notifyDataSetChanged(); 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select " + getResources().getString(R.string.bluetoothDeviceName) + " Bluetooth Device");

		final Context main = this; 

		builder.setAdapter(pairedAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("DEBUG", "SELECTED!");

				BluetoothDevice bluetoothDevice = arrayListPairedBluetoothDevices.get(which); 

				// The chosen device is only saved as the connection address here. No connection is
				// started.
				SharedPreferencesHelper.setBluetoothConnectionAddress(bluetoothDevice.getAddress(), main); 
			}
		});

		builder.setPositiveButton("Not Listed?", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 showScannedBluetoothDevicesDialog(); 
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}

	/**
	 * This method will allow for people to choose their bluetooth device to connect to
	 * by scanning for new devices and making them the choice once chosen.
	 */
	private void showScannedBluetoothDevicesDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Lumen-Link Bluetooth Device");
		builder.setAdapter(detectedAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Discovery is stopped once a device is chosen or the dialog is cancelled, because
				// it keeps the radio busy.
				bluetoothAdapter.cancelDiscovery(); 
				BluetoothDevice bluetoothDevice = arrayListBluetoothDevices.get(which);
				pairBluetoothDevice(bluetoothDevice); 
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bluetoothAdapter.cancelDiscovery(); 
			}
		});
		AlertDialog dialog = builder.create(); 
		dialog.show();
		startSearching(dialog); 
	}

	/**
	 * Starts the search for new bluetooth devices to discover.
	 * @param dialog The dialog container the search will run in.
	 */
	private void startSearching(AlertDialog dialog){
		Log.d("DEBUG", "START SEARCHING!"); 
		// Clears results from any earlier search before new ACTION_FOUND broadcasts arrive through
		// broadcastReceiver.
		arrayListBluetoothDevices.clear();

		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND); 
		dialog.getContext().registerReceiver(broadcastReceiver, intentFilter); 
		// Closing the dialog in any way ends the scan and its receiver, so a later scan registers it once.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dismissed) {
				bluetoothAdapter.cancelDiscovery();
				unregisterReceiver(broadcastReceiver);
			}
		});
		bluetoothAdapter.startDiscovery(); 
	}

	/**
	 * This method will allow the selected bluetooth device to become paired.
	 * @param bluetoothDevice The bluetooth device to pair.
	 */
	private void pairBluetoothDevice(BluetoothDevice bluetoothDevice){
		// Stays false if createBond throws, so any failure shows the error toast and saves no
		// address.
		Boolean isBonded = false;  

		try{
			isBonded = createBond(bluetoothDevice);

		}
		catch(Exception e){
			e.printStackTrace();
		}

		if(isBonded){
			Toast.makeText(this, "Device Paired!", Toast.LENGTH_SHORT).show();
			SharedPreferencesHelper.setBluetoothConnectionAddress(bluetoothDevice.getAddress(), this);
		}else{
			Toast.makeText(this, "Error! Select Again.", Toast.LENGTH_SHORT).show(); 
		}
	}

	/**
	 * This method starts bonding with the selected bluetooth device through reflection
	 * @param btDevice The bluetooth device to bond with.
	 * @return true if bonding was started
	 * @throws Exception Any exception that may be generated
	 */
	private boolean createBond(BluetoothDevice btDevice) throws Exception{
		// A true result means bonding has started, not that it has finished.
		Class<?> mClass = Class.forName("android.bluetooth.BluetoothDevice");
		Method createBondMethod = mClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}
}
