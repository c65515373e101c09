package com.soltavel.colorcontrol;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.soltavel.colorcontrol.adapters.SystemIdListAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Writes the stored system ID to every light in the database one at a time and records which
 * lights confirmed it.
 */
public class ActivitySetPasscode extends BluetoothActivity {
	private Button buttonSendSystemId;
	private GlobalState globalState;
	private DatabaseHelper databaseHelper;
	private ArrayList<Light> lightsInDatabase;
	private SystemIdListAdapter listAdapter;
	private String currentSystemId;
	private volatile int sendingSystemIdState;
	private Thread systemIdSendoutThread;

	// A light confirms the system id with "53" (the S command) and its address.
	Pattern systemIdResponsePattern = Pattern.compile("53[0-9a-fA-F]{6}");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_system_id);

		globalState = (GlobalState) this.getApplication();
		databaseHelper = globalState.getDatabaseHelper();
		lightsInDatabase = (ArrayList<Light>) databaseHelper.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_ADDRESS);
		listAdapter = new SystemIdListAdapter(this, lightsInDatabase);
		// Send state: 0 idle, 1 sending, 2 cancel requested. updateButtonsForSendingState maps
		// each value to the button's text and enabled state.
		sendingSystemIdState = 0;
		currentSystemId = SharedPreferencesHelper.getLightPassKey(this);

		globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns.clear();
		globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns.add(systemIdResponsePattern);

		ListView lsv = (ListView) findViewById(R.id.list);
		lsv.setAdapter(listAdapter);

        buttonSendSystemId = (Button) findViewById(R.id.buttonSendSystemId);
		buttonSendSystemId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sendingSystemIdState == 0) {
					sendingSystemIdState = 1;
					updateButtonsForSendingState();
					// A new map for each run, so confirmations from an earlier run do not count as
					// successes now. Replies fill it on the main thread while the send thread reads it.
					listAdapter.correctlySetLights = new ConcurrentHashMap<Integer, Boolean>(lightsInDatabase.size());
					listAdapter.notifyDataSetChanged();
					startSystemIdSendOut();
				} else if(sendingSystemIdState == 1) {
					sendingSystemIdState = 2;
					updateButtonsForSendingState();
				}
			}
		});
	}

	@Override
	public void parseData(String data) {
		Log.d("DEBUG", "INCOMING MESSAGE: "  + data);
		// Replies shorter than 8 characters are ignored. Only the text after the two-character
		// prefix is compared, case-insensitively, with the address of the light in the row now
		// being sent.
		if(data.length() >= 8) {
			String command = data.substring(0, 2);
			String address = data.substring(2);

			// The bounds check is needed because currentSendingRow ends equal to the list size
			// after a run, and replies can arrive between runs.
			if(listAdapter.currentSendingRow >= 0 && listAdapter.currentSendingRow < lightsInDatabase.size())
				if(lightsInDatabase.get(listAdapter.currentSendingRow).address.equalsIgnoreCase(address))
					listAdapter.correctlySetLights.put(listAdapter.currentSendingRow, true);
		}
	}

	private void updateButtonsForSendingState() {
		if(sendingSystemIdState == 0) {
			buttonSendSystemId.setText("Send System ID");
			buttonSendSystemId.setEnabled(true);
		} else if(sendingSystemIdState == 1) {
			buttonSendSystemId.setText("Cancel Sending");
			buttonSendSystemId.setEnabled(true);
		} else if(sendingSystemIdState == 2) {
			buttonSendSystemId.setText("Canceling...");
			buttonSendSystemId.setEnabled(false);
		}
	}

	private void startSystemIdSendOut() {
		systemIdSendoutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listAdapter.currentSendingRow = 0;
					// Each light gets up to 3 writes 5 s apart. A light that never answers takes
					// about 15 s, so 4 silent lights hold the loop for about 60 s. A cancel stops
					// the run once the current light is done.
					while(sendingSystemIdState == 1 && listAdapter.currentSendingRow < lightsInDatabase.size()) {
						Light currentLight = lightsInDatabase.get(listAdapter.currentSendingRow);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listAdapter.notifyDataSetChanged();
							}
						});

						int sendRetries = 0;
						while(sendRetries < 3 && !listAdapter.correctlySetLights.containsKey(listAdapter.currentSendingRow)) {
							globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeSystemIdToBluetooth(currentLight, currentSystemId, ActivitySetPasscode.this);
							Thread.sleep(5000);
							sendRetries++;
						}

						// Rows that are still unconfirmed after the retries are stored as false,
						// so every row has an entry when the loop ends.
						if(!listAdapter.correctlySetLights.containsKey(listAdapter.currentSendingRow))
							listAdapter.correctlySetLights.put(listAdapter.currentSendingRow, false);

						listAdapter.currentSendingRow++;
					}
				} catch(Exception e) {
					// An interrupted or failed run ends below as a finished one does, so Send works
					// again.
				}
				// Finished, cancelled or failed, the run ends with no row marked as being sent.
				listAdapter.currentSendingRow = lightsInDatabase.size();
				sendingSystemIdState = 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The last row's result is drawn here; each earlier one when the next row starts.
						listAdapter.notifyDataSetChanged();
						updateButtonsForSendingState();
					}
				});
			}
		});
		systemIdSendoutThread.start();
	}

	@Override
	protected void onDestroy() {
		// A run left going would keep writing to the lights after the screen is gone.
		if(systemIdSendoutThread != null)
			systemIdSendoutThread.interrupt();
		super.onDestroy();
	}
}
