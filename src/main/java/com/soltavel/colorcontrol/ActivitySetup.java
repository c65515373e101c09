/*
 * Keeps the Bluetooth and light settings that other screens read from shared preferences: the
 * controller type (classic or LE), the device address and the light configuration. It also opens
 * the database backup, import, tutorial and help screens. A device address comes from one of three
 * routes: the LE scan screen, the list of bonded devices, or a discovery scan that pairs the
 * chosen device. The device dialogs share lists and adapters that loadBluetoothData builds, and
 * the scan dialog relies on them, so it is reached only through the bonded-device dialog. While
 * discovery runs, the broadcast receiver fills the scan list.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.soltavel.colorcontrol.bluetooth.ActivitySetBluetooth;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.bluetooth.BluetoothController;
import com.soltavel.colorcontrol.bluetooth.BluetoothLEController;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;
import com.soltavel.colorcontrol.dialogs.SelectControllerDialog;
import com.soltavel.colorcontrol.tutorial.Welcome;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class ActivitySetup extends BluetoothActivity implements SelectControllerDialog.BluetoothSelectionDialogInterface {
	private GlobalState globalState;
	private EditText editTextBluetoothDeviceAddress;
	private Switch switchBluetoothSelect;
	private Button buttonChangeBluetoothDevice;
	private ArrayList<String> lightTypes;
	private Spinner spinnerLightType;

	/**
	 * Request code for the LE scan screen; onActivityResult takes its address only when the
	 * request code matches and the result is RESULT_OK.
	 */
	public static final int BT_SCAN_RESULT = 33;

    /**
     * One request code is used by both permission requests and checked in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		globalState = (GlobalState) this.getApplication();
		setContentView(R.layout.activity_setup);

		editTextBluetoothDeviceAddress = (EditText) findViewById(R.id.editTextBluetoothAddress);
		String address = SharedPreferencesHelper.getBluetoothConnectionAddress(this);
		// "NONE" is the stored value when no address is saved; the field is then left blank.
		if(!address.equals("NONE"))
			editTextBluetoothDeviceAddress.setText(address);

		switchBluetoothSelect = (Switch) findViewById(R.id.switchBluetoothSelect);
		// Type 2 means the LE controller; any other stored type shows the switch off, which is the
		// classic controller.
		switchBluetoothSelect.setChecked(SharedPreferencesHelper.getBluetoothConnectionType(this) == 2);
		switchBluetoothSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each flip first drops the current connection and then swaps the controller, so
				// no link opened by the old controller is left in use. It then saves type 2 or 1,
				// which onCreate reads back to set the switch.
				if(switchBluetoothSelect.isChecked()) {
					globalState.bluetoothConnectionManager.disconnect();
					globalState.bluetoothConnectionManager.setBluetoothController(new BluetoothLEController(globalState));
					SharedPreferencesHelper.setBluetoothConnectionType(2, ActivitySetup.this);
				} else {
					globalState.bluetoothConnectionManager.disconnect();
					globalState.bluetoothConnectionManager.setBluetoothController(new BluetoothController(globalState));
					SharedPreferencesHelper.setBluetoothConnectionType(1, ActivitySetup.this);
				}
			}
		});

		buttonChangeBluetoothDevice = (Button) findViewById(R.id.buttonChangeBluetoothDevice);
		buttonChangeBluetoothDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch picks the route: LE uses the scan screen, which returns its result to
				// onActivityResult; classic uses the bonded-device dialog.
				if(switchBluetoothSelect.isChecked())
					startActivityForResult(new Intent(ActivitySetup.this, ActivitySetBluetooth.class), BT_SCAN_RESULT);
				else
					showPairedBluetoothDevicesDialog();
			}
		});

		lightTypes = new ArrayList<String>();
		lightTypes.add("RGBW");
		lightTypes.add("RGB");

		spinnerLightType = (Spinner) findViewById(R.id.spinnerLightTypes);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lightTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLightType.setAdapter(adapter);

		String currentLightType = SharedPreferencesHelper.getLightConfiguration(this);
		// Names are matched ignoring case, so a stored "rgb" selects "RGB". If neither entry
		// matches, no selection is set and the spinner stays at position 0.
		for(int i = 0; i < lightTypes.size(); i++)
			if(lightTypes.get(i).equalsIgnoreCase(currentLightType)) {
				spinnerLightType.setSelection(i);
				break;
			}

		spinnerLightType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes lightTypes directly, because the adapter was built from
				// that same list.
				SharedPreferencesHelper.setLightConfiguration(lightTypes.get(position), ActivitySetup.this);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Button buttonSelectController = (Button) findViewById(R.id.buttonSelectController);
		buttonSelectController.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectControllerDialog.showSelectBluetoothControllerDialog(ActivitySetup.this, ActivitySetup.this);
			}
		});

		// Get the actionBar

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Setup");
		actionBar.setDisplayHomeAsUpEnabled(true);

		setUpBottomRowButtons();
		setUpHelpBar();


	}

	@Override
	protected void onResume() {
		super.onResume();
		invalidateOptionsMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Each time the screen becomes visible it makes itself the connection manager's current
        // listener; parseData below ignores whatever arrives.
        globalState.bluetoothConnectionManager.setCurrentBluetoothListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void parseData(String data) {

	}

	private void setUpBottomRowButtons() {
		Button backupButton = (Button) findViewById(R.id.button_backup);
		backupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without permission this tap only asks for it, and the backup dialog opens on a
				// later tap once permission is granted; the import button below behaves the same
				// way.
				if (requestFilePermission()) {
					showBackUpDbDialog();
				}
			}
		});

		Button importButton = (Button) findViewById(R.id.button_import);
		importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (requestFilePermission()) {
					Intent myIntent = new Intent(v.getContext(), ActivityImportDatabaseFileListView.class);
					ActivitySetup.this.startActivity(myIntent);
				}
			}
		});

		Button tutorialButton = (Button) findViewById(R.id.button_setup);
		tutorialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(v.getContext(), Welcome.class);
				ActivitySetup.this.startActivity(myIntent);
			}
		});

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

	private String showBackUpDbDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String outputString = "";

		alert.setTitle("Back-Up Database");
		alert.setMessage("Please enter the file name:");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		alert.setView(input);

		final Context setup = this;

		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String savedFilename = input.getText().toString();
				// An empty name only shows a prompt toast; the dialog still closes, so the user
				// has to press Backup again.
				if(savedFilename.length() > 0) {	// Save Button
					DatabaseBackup.exportDb(savedFilename, setup);
					Toast.makeText(getApplicationContext(), "Database Backed up!", Toast.LENGTH_LONG).show();
				} else 
					Toast.makeText(getApplicationContext(), "Please Enter a File Name", Toast.LENGTH_LONG).show();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { // Cancel Button
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);

		return (outputString);
	}

	private void showHelpDialog() {
		String message = "The 'Setup' Menu allows you to configure your Bluetooth Device. It also allows you to Backup or Import Configurations (Lights and Scenes).\n\nFor help with this menu, select 'Get Help!' below.";
		String url = getResources().getString(R.string.setup_help_url);
		HelpDialogFactory.build(message, url, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == BT_SCAN_RESULT && resultCode == RESULT_OK) {
			// The address is shown in the field only; this path does not save it to preferences.
			String address = data.getStringExtra("deviceAddress");
			editTextBluetoothDeviceAddress.setText(address);
		}
	}

	// Bluetooth Connections Code
	//-----------------------------------------------------------------------------------------------------------------

	ArrayList<String> arrayListPaired;
	/**
	 * pairedAdapter displays arrayListPaired, whose labels share indexes with
	 * arrayListPairedBluetoothDevices. detectedAdapter keeps its own labels, which share indexes
	 * with arrayListBluetoothDevices. Each dialog click uses its index on the device list.
	 */
	ArrayAdapter<String> pairedAdapter;
	ArrayAdapter<String> detectedAdapter;
	ArrayList<BluetoothDevice> arrayListBluetoothDevices = null;
	ArrayList<BluetoothDevice> arrayListPairedBluetoothDevices;
	BluetoothAdapter bluetoothAdapter;

	private void showPairedBluetoothDevicesDialog() {
		// Every time the dialog opens, the lists and adapters are built fresh, so entries from an
		// earlier opening do not pile up; the scan dialog later uses the adapter set here.
		loadBluetoothData();

		Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
		if(pairedDevice.size() > 0) {
			for(BluetoothDevice device : pairedDevice) {
				// A label and its device are added as a pair, so both lists keep the same length
				// and order.
				arrayListPaired.add(device.getName()+"\n"+device.getAddress());
				arrayListPairedBluetoothDevices.add(device);
			}
		}

		pairedAdapter.notifyDataSetChanged();

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Select " + getResources().getString(R.string.bluetoothDeviceName) + " Bluetooth Device");

		final Context setup = this;
		alert.setAdapter(pairedAdapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("DEBUG", "SELECTED!");
				BluetoothDevice selectedBluetoothDevice = arrayListPairedBluetoothDevices.get(which);
				// Choosing a device only saves its address; nothing connects here, and the address
				// field is not refreshed.
				SharedPreferencesHelper.setBluetoothConnectionAddress(selectedBluetoothDevice.getAddress(), setup);
			}
		});

		alert.setPositiveButton("Not Listed?", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The positive button closes this dialog and opens the scan dialog, which reuses
				// the lists that loadBluetoothData just built.
				showScannedBluetoothDevicesDialog();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { // Cancel Button
			}
		});

		AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Valid only after loadBluetoothData has run; showPairedBluetoothDevicesDialog ensures this.
	 */
	private void showScannedBluetoothDevicesDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Select Lumen-Link Bluetooth Device");

		alert.setAdapter(detectedAdapter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Discovery is stopped before bonding; the tapped row's index picks the matching
				// device from arrayListBluetoothDevices.
				bluetoothAdapter.cancelDiscovery();
				BluetoothDevice selectedBluetoothDevice = arrayListBluetoothDevices.get(which);
				pairBluetoothDevice(selectedBluetoothDevice);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { // Cancel Button
				bluetoothAdapter.cancelDiscovery();
			}
		});

		AlertDialog dialog = alert.create();
		dialog.show();

		// The scan starts after show() so that the dismiss listener, which stops it, is attached
		// to a dialog that is already on screen.
		startSearching(dialog);
	}

	private void startSearching(AlertDialog dialog) {
		Log.d("DEBUG", "START SEARCHING!");
		// Only the device list is cleared; detectedAdapter is new from loadBluetoothData, so both
		// start empty together.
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

		// Found devices reach broadcastReceiver as ACTION_FOUND broadcasts until the dialog is
		// dismissed.
		bluetoothAdapter.startDiscovery();
	}

	private void pairBluetoothDevice(BluetoothDevice bluetoothDevice) {
		// Starts false, so a failed lookup or call to createBond ends with the error toast.
		Boolean isBonded = false;
		try {
			isBonded = createBond(bluetoothDevice);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if(isBonded) {
			Toast.makeText(this, "Device Paired!", Toast.LENGTH_SHORT).show();
			// A true result saves the address; a false one leaves the stored address as it was.
			SharedPreferencesHelper.setBluetoothConnectionAddress(bluetoothDevice.getAddress(), this);
		} else
			Toast.makeText(this, "Error! Select Again.", Toast.LENGTH_SHORT).show();
	}

	private boolean createBond(BluetoothDevice btDevice) throws Exception {
		// createBond is looked up by name and called through reflection; its Boolean result is
		// unboxed on return.
		Class mClass = Class.forName("android.bluetooth.BluetoothDevice");
		Method createBondMethod = mClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue;
	}

	private void loadBluetoothData() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		detectedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		arrayListBluetoothDevices = new ArrayList<BluetoothDevice>();
		arrayListPairedBluetoothDevices = new ArrayList<BluetoothDevice>();

		arrayListPaired = new ArrayList<String>();
		pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListPaired);
	}

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = Message.obtain();
			String action = intent.getAction();

			Log.d("DEBUG", "MESSAGE!");
			// Every ACTION_FOUND broadcast shows a toast, including those for devices already
			// listed, which the checks below then skip.
			if(BluetoothDevice.ACTION_FOUND.equals(action)) {
				Toast.makeText(context, "Device Found!", Toast.LENGTH_SHORT).show();

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// A result is added only if its address is neither listed already nor among the
				// bonded devices. This keeps the labels and arrayListBluetoothDevices index-aligned.
				if(arrayListBluetoothDevices.size() < 1 && !arrayListPairedBluetoothDevices.contains(device)) {
					detectedAdapter.add(device.getName() + "\n" + device.getAddress());
					arrayListBluetoothDevices.add(device);
					detectedAdapter.notifyDataSetChanged();
				} else {
					// The flag stays true only if the address matches no listed and no bonded
					// device. For example, a second report of a device already listed clears it,
					// so that device is not added twice.
					boolean flag = true;

					for(int i = 0; i < arrayListBluetoothDevices.size(); i++)
						if(device.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress()))
							flag = false;

					for(int i = 0; i < arrayListPairedBluetoothDevices.size(); i++)
						if(device.getAddress().equals(arrayListPairedBluetoothDevices.get(i).getAddress()))
							flag = false;

					if(flag) {
						detectedAdapter.add(device.getName() + "\n" + device.getAddress());
						arrayListBluetoothDevices.add(device);
						detectedAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	@Override
	public void bluetoothSelected(int selectedBluetoothType) {
		// If the choice differs from the switch, setChecked fires the switch listener, which
		// disconnects, swaps the controller and saves the type; the swap below then runs a second
		// time. If it matches, no type is saved here.
		switchBluetoothSelect.setChecked(selectedBluetoothType == 2);
		if(selectedBluetoothType == 2) {
			globalState.bluetoothConnectionManager.disconnect();
			globalState.bluetoothConnectionManager.setBluetoothController(new BluetoothLEController(globalState));
		} else {
			globalState.bluetoothConnectionManager.disconnect();
			globalState.bluetoothConnectionManager.setBluetoothController(new BluetoothController(globalState));
		}
	}

    private boolean requestFilePermission() {
        boolean hasPermission = false;
        // Returns true only when write permission is already granted. Otherwise it either shows
        // the explanation dialog or asks the system directly, and returns false in both cases.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showFilePermissionsDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant does nothing here, which is why the backup or import button has to be
            // pressed again.
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
        }
    }


	private void showFilePermissionsDialog() {
		String companyName = getString(R.string.company_name);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(companyName + " needs permission.")
				.setMessage(companyName + " needs to permission to write a file. This is required to back up your database in android 6.0 and above. \n " +
						"Press \"Allow\" to use this feature.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(
								ActivitySetup.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
								MY_PERMISSIONS_REQUEST_STORAGE);
					}
				});
		// Because the dialog can't be cancelled, it closes only through OK, and OK always goes on
		// to the system permission request.
		dialog.setCancelable(false);
		dialog.show();
	}

}
