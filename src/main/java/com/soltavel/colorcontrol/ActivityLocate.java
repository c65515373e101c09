/*
 * Scans for nearby lights and lets the user add the ones found to the database. A scan button
 * starts a background thread that repeatedly asks the Bluetooth controller for an RSSI scan.
 * Replies arrive in parseData, which turns them into lights and shows new ones in the list. The
 * stopRssiThread flag is shared between the UI thread and the scan thread; clearing it starts a
 * scan loop and setting it ends one. Tapping a listed light stops the scan, sends it a locate
 * command and opens the add dialog. Once the light is saved, onPositiveButtonSelected removes it
 * from the list.
 */
package com.soltavel.colorcontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.adapters.LightListAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightVersion;
import com.soltavel.colorcontrol.dataobjects.LightListItem;
import com.soltavel.colorcontrol.dialogs.AddOrEditLightDialogFactory;
import com.soltavel.colorcontrol.dialogs.DialogObserver;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * This activity allows the user to scan for nearby lights and locate all of them or just ones close
 * by and add them to the database.
 *
 */
public class ActivityLocate extends BluetoothActivity implements DialogObserver{
	//member variables
	private static DatabaseHelper databaseHelper;
	/**
	 * Lights found during the current scan, in display order. List positions index into it
	 * directly, so it must be replaced together with the adapter.
	 */
	private ArrayList<Light> lightList;

	private ListView nodeListView;

	private ProgressBar scanRunning;
	private TextView currentStatusTextView;
	private Button shortRangeButton;
	private Button middleButton;
	private Button longRangeButton;
	
	/**
	 * Starts true so that no scan runs until a scan button's getRunnable clears it.
	 */
	private boolean stopRssiThread = true;
	private boolean shortRangeEnabled = false;
	private boolean rssiThreadPaused = false;
	private boolean passKeyConfirmed = false;
	
	/**
	 * Matches "97" plus six hex digits, optionally followed by "0210". This is used for every
	 * connection type except 2.
	 */
	Pattern lightResponsePattern = Pattern.compile("97[0-9a-fA-F]{6}(0210)?");
	/**
	 * Stricter form for connection type 2: the "0210" suffix, then fourteen uppercase hex digits,
	 * then CRLF.
	 */
	Pattern lightResponsePattern0210 = Pattern.compile("97[0-9a-fA-F]{6}0210[0-9A-F]{14}\\r\\n");

	private Light selectedListLight;

	private GlobalState globalState;

	/**
	 * Shows the dialog for adding the last selected item to the database
	 */
	@SuppressLint("NewApi")
	private void addToDatabase(){
		// If a scan was running, it is marked paused and then stopped, so no RSSI requests go out
		// while the dialog is open.
		if(!stopRssiThread) rssiThreadPaused = true;
		stopRssiThread = true;

		// Only the address and version are copied from the scanned entry. Parsed entries carry id
		// -1 and use the address as their name.
		Light light = Light.nullLight();
		light.address = selectedListLight.address;
		light.versionNumber = selectedListLight.versionNumber;

		final AlertDialog alertDialog = new AddOrEditLightDialogFactory(this, light, databaseHelper).build(this);
		// The empty listener only makes the neutral button appear. Its real handler is attached in
		// onShow.
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Locate", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// Replacing the button's View listener after show keeps a tap on Locate from
				// dismissing the dialog, so the user can locate the light repeatedly.
				Button b = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(globalState.bluetoothConnectionManager.isBluetoothConnected())
						globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedListLight.address);
					}
				});
			}
		});

		alertDialog.show();
	}

	private void sendPassKeyToSelectedLight(){
		passKeyConfirmed = false;
		// The handler is bound to the calling thread's looper, so this must be called from a
		// thread that has one, such as the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sends the stored pass key two seconds later, addressed to a placeholder light
				// that only carries the selected address.
				globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeSystemIdToBluetooth(new Light(-1, "", selectedListLight.address, 0, 0, 0), SharedPreferencesHelper.getLightPassKey(ActivityLocate.this), ActivityLocate.this);
			}
		}, 2000);
	}
	
	/**
	 * This method generates the runnable thread in an easy to access method
	 * @return the runnable that repeatedly requests an RSSI scan until stopped
	 */
	private Runnable getRunnable(){ 
		//Creates a control variable for the thread and sets it to start and enables the thread to run
		stopRssiThread = false;
		
		Runnable runnable = new Runnable() {
	        public void run() {
	        	// Each pass sends one RSSI request, with long range unless short range is set. It
	        	// then waits up to 5000 ms in 1000 ms sleeps, checking the flag after each sleep.
	        	// As a result, a stop takes effect within about one second rather than after the
	        	// full five.
	        	while(!stopRssiThread){
	        		
	        		/* request an RSSI scan; true requests a long range search */
	        		globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeRSSIToBluetooth(!shortRangeEnabled);

					long startTime = System.currentTimeMillis();
		        	try {
						while(System.currentTimeMillis() - startTime < 5000 && !stopRssiThread)Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt ends the scan just as a stop request would.
						stopRssiThread = true;
						break;
					}
	        	}

	        	// The views may only be touched on the UI thread, so the stopped state is posted
	        	// there once the loop exits.
	        	runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	loadStoppedButtonUI();
		            }
		        });
	        }
	    };
		
	    return runnable;
	}
	
	/**
	 * This method reloads the button and progress bar to reflect a scan in progress. 
	 */
	private void loadRunningButtonUI(){
		currentStatusTextView.setText("Scanning, this could take a few minutes...");
		longRangeButton.setEnabled(false);
		shortRangeButton.setEnabled(false);
		middleButton.setEnabled(true);
		scanRunning.setVisibility(View.VISIBLE);
	} 
	
	/**
	 * This method reloads the button and progress bar to reflect a scan not in progress.
	 */
	private void loadStoppedButtonUI(){
		// Setting the flag here lets any caller, including the Stop button, end the scan loop.
		stopRssiThread = true;
		currentStatusTextView.setText("Scan Not Running...");
		longRangeButton.setEnabled(true);
		shortRangeButton.setEnabled(true);
		middleButton.setEnabled(false);
		scanRunning.setVisibility(View.INVISIBLE); 
		// Rebinds the middle button so the next tap stops a scan.
		setMiddleButtonToStop();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDatabaseHelper();
		setContentView(R.layout.activity_locate);
		getActionBar().setTitle("Locate Lights");

		currentStatusTextView = (TextView) findViewById(R.id.status_text);
		scanRunning = (ProgressBar) findViewById(R.id.activeProgressBar);

		setupButtons();
		setupListView();

		// No pass key exchange is pending when the activity starts.
		passKeyConfirmed = true;

		// The shared controller's patterns are cleared so that only this activity's reply format
		// is matched while it is shown.
		globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns.clear();
		if(SharedPreferencesHelper.getBluetoothConnectionType(this) == 2){
			globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns.add(lightResponsePattern0210);
		}else{
			globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns.add(lightResponsePattern);
		}
	}

	@Override
	public void parseData(String data) {
		String lightAddress = data;
		Log.d("RSSI", "Found Data: " + data);
		Light lightMessageRecievedFrom = null;

		// Handles three reply shapes. "97" plus six characters, for example "97ABC123", gives
		// address "ABC123". Seven characters starting with '7' drop only that first character.
		// Twelve or more characters starting with "97" take characters 8 to 11 as the version.
		if(lightAddress.length() == 8 && lightAddress.charAt(0) == '9' && lightAddress.charAt(1) == '7'){
			lightMessageRecievedFrom = new Light(-1, lightAddress.substring(2, 8), lightAddress.substring(2, 8), 0, 0, 0);
		}else if(lightAddress.length() == 7 && lightAddress.charAt(0) == '7'){
			lightMessageRecievedFrom = new Light(-1, lightAddress.substring(1, 7), lightAddress.substring(1, 7), 0, 0, 0);
		}else if(lightAddress.length() >= 12 && lightAddress.charAt(0) == '9' && lightAddress.charAt(1) == '7'){
			String versionNumber = lightAddress.substring(8, 12);

			// For example, "97ABC1230210…" gives address "ABC123" with VERSION0210. Versions other
			// than 0210 and 0207 leave the light null, so the reply is ignored.
			if (versionNumber.equals("0210")) {
				lightMessageRecievedFrom = new Light(-1, lightAddress.substring(2, 8), lightAddress.substring(2, 8), 0, 0, 0);
				lightMessageRecievedFrom.versionNumber = LightVersion.VERSION0210;
			}else if(versionNumber.equals("0207")){
				lightMessageRecievedFrom = new Light(-1, lightAddress.substring(2, 8), lightAddress.substring(2, 8), 0, 0, 0);
				lightMessageRecievedFrom.versionNumber = LightVersion.VERSION0207;
			}
		}

		// Only lights that the database helper reports as unique are listed.
		if(lightMessageRecievedFrom != null && databaseHelper.databaseHelperLight.isLightUnique(lightMessageRecievedFrom)) {
			boolean isInList = false;
			for (Light lightInList : lightList) {
				// The match uses contains, so a listed address that contains the new one counts as
				// already present. A repeat reply only fills in the version if it is still
				// unknown.
				if (lightInList.address.contains(lightMessageRecievedFrom.address)) {
					if (lightInList.versionNumber == LightVersion.VERSIONUNKNOWN)
						lightInList.versionNumber = lightMessageRecievedFrom.versionNumber;
					isInList = true;
					break;
				}
			}

			if (!isInList) {
				lightList.add(lightMessageRecievedFrom);
				// The list is rebuilt only when a new light appears.
				reloadListView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRssiThread = true; 
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		stopRssiThread = true; 
		// Leaving the screen ends the scan and resets the buttons, so a return starts in the
		// stopped state.
		loadStoppedButtonUI();
	}

	private void reloadListView(){
		// A fresh adapter is built from the whole list on each call.
		LightListItem[] LightListData = new LightListItem[lightList.size()];

		for(int x = 0; x < lightList.size(); x++){
			LightListData[x] = new LightListItem(lightList.get(x).id, lightList.get(x).name, lightList.get(x).address);
		}

		LightListAdapter adapter = new LightListAdapter(this, R.layout.light_list_view_row_item, LightListData);

		nodeListView.setAdapter(adapter);
	}

	private void setMiddleButtonToStop(){
		middleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadStoppedButtonUI();
			}
		});

		middleButton.setText("Stop");
	}
	
	/**
	 * Handles the button interface for the activity locate setup.
	 */
	private void setupButtons(){
		middleButton = (Button) findViewById(R.id.button_stop);
		shortRangeButton = (Button) findViewById(R.id.button_shortRange);	
		shortRangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(globalState.bluetoothConnectionManager.isBluetoothConnected()) {
					stopRssiThread = true;
					setupListView();
					loadRunningButtonUI();
					// The loop reads this flag on every pass, so it must be set before the thread
					// starts.
					shortRangeEnabled = true;
					new Thread(getRunnable()).start();
				}
			}
		});
		longRangeButton = (Button) findViewById(R.id.button_longRange);
		longRangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {                   
				if(globalState.bluetoothConnectionManager.isBluetoothConnected()){
					stopRssiThread = true; 
					setupListView();
					loadRunningButtonUI();
					shortRangeEnabled = false;
					new Thread(getRunnable()).start();
				}
			}
		});

		// The buttons start in the stopped state, which also binds the middle button to Stop.
		loadStoppedButtonUI();
	}

	/**
	 * Handles the list view gui and item selection.
	 */
	private void setupListView(){
		nodeListView = (ListView) findViewById(R.id.list);

		// Starting a scan calls this method, so earlier results are discarded and the list view
		// starts empty.
		lightList = new ArrayList<Light>();

		LightListItem[] LightListData = new LightListItem[lightList.size()];

		for(int x = 0; x < lightList.size(); x++){
			LightListData[x] = new LightListItem(lightList.get(x).id, lightList.get(x).name, lightList.get(x).address);
		}

		LightListAdapter adapter = new LightListAdapter(this, R.layout.light_list_view_row_item, LightListData);

		nodeListView.setAdapter(adapter);
		nodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				stopRssiThread = true; 

				// The position maps straight to lightList because the adapter was built from it in
				// the same order.
				selectedListLight = lightList.get(position); 

				globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedListLight.address);

				addToDatabase();
			}
		});
	}	
	
	/**
	 * Removes the given light from the list and handles the list view gui and item selection.
	 */
	private void setupListViewAndRemoveLightFromList(Light light){
		nodeListView = (ListView) findViewById(R.id.list);
		
		ArrayList<Light> newList = new ArrayList<Light>();
		// Builds a new list that skips every light whose address contains the saved light's
		// address, rather than removing entries in place.
		for(Light newLight : lightList) if(!newLight.address.contains(light.address)) newList.add(newLight);
		lightList = newList;
			
		LightListItem[] LightListData = new LightListItem[lightList.size()];

		for(int x = 0; x < lightList.size(); x++){
			LightListData[x] = new LightListItem(lightList.get(x).id, lightList.get(x).name, lightList.get(x).address);
		}

		LightListAdapter adapter = new LightListAdapter(this, R.layout.light_list_view_row_item, LightListData);

		nodeListView.setAdapter(adapter);
		// The click listener is bound again with the same behaviour as in setupListView, so
		// selection keeps working on the rebuilt list.
		nodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				stopRssiThread = true; 

				selectedListLight = lightList.get(position); 

				globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedListLight.address);

				addToDatabase();
			}
		});
	}

	@Override
	public void onPositiveButtonSelected(Light light, boolean lightAdded) {
		// The list is only rebuilt when the dialog reports that the light was actually added.
		if(lightAdded)setupListViewAndRemoveLightFromList(light);
	}
}
