/*
 * Serves as the app's home menu. On creation it picks a classic or low-energy Bluetooth controller
 * from the saved connection type. On every resume it walks a startup gate: terms agreement, then
 * Bluetooth enabled, then an optional quick setup dialog. When quick setup reports a choice
 * through bluetoothSelected, the classic path lists bonded devices, can fall back to a discovery
 * scan whose broadcast receiver fills a second list, and saves the chosen or newly paired device's
 * address in shared preferences. The low-energy path hands off to a separate screen, whose result
 * comes back through onActivityResult.
 */
package com.soltavel.colorcontrol;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltavel.colorcontrol.bluetooth.ActivitySetBluetooth;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.bluetooth.BluetoothController;
import com.soltavel.colorcontrol.bluetooth.BluetoothLEController;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;
import com.soltavel.colorcontrol.dialogs.SelectControllerDialog;
import com.soltavel.colorcontrol.tutorial.TermsAndConditions;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;
import com.soltavel.colorcontrol.zones.ActivityZonesMain;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class ActivityHomeScreen extends BluetoothActivity implements SelectControllerDialog.BluetoothSelectionDialogInterface {

	/**
	 * Application object cast to GlobalState; holds the shared bluetoothConnectionManager whose
	 * controller this screen swaps.
	 */
	private GlobalState globalState;

	/**
	 * Request code for the low-energy setup screen; onActivityResult reacts only to this code.
	 */
	public static final int BT_SCAN_RESULT = 33;
	/**
	 * Request code for the system enable-Bluetooth prompt. Its result is not handled directly, but
	 * returning from the prompt triggers onResume, which runs the startup checks again.
	 */
	public static final int REQUEST_ENABLE_BT = 43;

	/**
	 * Rows shown in the scan dialog. Each found device is appended here and to
	 * arrayListBluetoothDevices together, so a tapped position picks the matching device.
	 */
	ArrayAdapter<String> detectedAdapter;
	/**
	 * Null until loadBluetoothData runs, so scanning depends on the paired dialog having been
	 * shown first.
	 */
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Devices found by discovery in the current scan, used both for de-duplication and to map a
	 * tapped row back to a device.
	 */
	ArrayList<BluetoothDevice> arrayListBluetoothDevices = null;

	//paired devices
	ArrayAdapter<String> pairedAdapter;
	/**
	 * Bonded devices in the same order as arrayListPaired, so the paired dialog's which index
	 * selects the right one.
	 */
	ArrayList<BluetoothDevice> arrayListPairedBluetoothDevices;
	/**
	 * Backing list of pairedAdapter; each label is the device name, a newline, then its address.
	 */
	ArrayList<String> arrayListPaired;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize global references
		globalState = (GlobalState) this.getApplication();
		// Saved connection type 2 selects the low-energy controller; any other value falls back to
		// the classic controller.
		if(SharedPreferencesHelper.getBluetoothConnectionType(this) == 2){
			globalState.bluetoothConnectionManager.setBluetoothController(new BluetoothLEController(globalState));
		}else{
			globalState.bluetoothConnectionManager.setBluetoothController(new BluetoothController(globalState));
		}

		setContentView(R.layout.activity_home_screen);

		View mainview = findViewById(R.id.mainView);
		// Paints the root view red behind the layout.
		mainview.getRootView().setBackgroundColor(Color.RED);

		LinearLayout adLayout = findViewById(R.id.ad_bar);
		LinearLayout bodyLayout = findViewById(R.id.body);

		setupButtons();
		setUpHelpBar();

		AdManager.hideAds(adLayout, bodyLayout);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Rebuilds the options menu each time the screen comes back to the front.
		invalidateOptionsMenu();
		// Running the checks on resume rather than on create repeats them after returning from the
		// terms screen or the enable-Bluetooth prompt, so the user is prompted again until each
		// step is met.
		checkStartUpStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BT_SCAN_RESULT) {
			// A cancelled low-energy selection only shows a hint; RESULT_OK needs no action here.
			if (resultCode != RESULT_OK) {
				Toast.makeText(this, "No controller Selected, Go to setup to select a controller.", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void checkStartUpStatus(){
		// Order matters: terms first, then Bluetooth on, then quick setup, so the controller
		// dialog never opens while Bluetooth is off. At most one step starts per resume.
		if(SharedPreferencesHelper.getTermsAndConditionsAgreed(this)){
			if (!globalState.bluetoothConnectionManager.isBluetoothEnabled()) {
				// Prompt user to turn on Bluetooth
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}else {
				//load quick setup dialog if enabled
				if (SharedPreferencesHelper.shouldQuickSetupStart(this)) {
					// The activity is both context and callback; the user's choice arrives in
					// bluetoothSelected.
					SelectControllerDialog.showSelectBluetoothControllerDialog(this, this);
				}
			}
		}else{
			startActivity(new Intent(this, TermsAndConditions.class));
		}
	}

	@Override
	public void parseData(String data) {
		//Do nothing
	}

	/**
	 * Each button only starts its screen, with no extras passed.
	 */
	private void setupButtons() {
		Button buttonQuickColor = findViewById(R.id.buttonOne);
		buttonQuickColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ActivityDesignsMain.class);
				startActivity(intent);
			}
		});

		Button buttonColorMix = findViewById(R.id.buttonTwo);
		buttonColorMix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ActivityColorControl.class);
				startActivity(intent);
			}
		});

		Button buttonZones = findViewById(R.id.buttonThree);
		buttonZones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityHomeScreen.this, ActivityZonesMain.class));
			}
		});

		Button buttonLocate = findViewById(R.id.buttonFour);
		buttonLocate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ActivityLocate.class);
				startActivity(intent);
			}
		});

		Button buttonSetup = findViewById(R.id.buttonFive);
		buttonSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ActivitySetup.class);
				startActivity(intent);
			}
		});

		Button addremove = findViewById(R.id.buttonSix);
		addremove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), ActivityAddRemoveLights.class);
				startActivity(intent);
			}
		});
	}

	//*** Bottom Help Bar ****//
	private void setUpHelpBar(){
		Button buttonHelp = findViewById(R.id.button_help);
		buttonHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpDialog();
			}
		});
	}

	/**
	 * Combines an app-name greeting with a help URL from resources; HelpDialogFactory builds the
	 * dialog from them.
	 */
	private void showHelpDialog(){
		String appName = getString(R.string.app_name);
		String helpBody = "Welcome to "+ appName+ "!\n"+
                "\n"+
                "For help setting up your lights, select 'Get Help!' below.";
		String helpUrl = getResources().getString(R.string.home_screen_help_url);
		HelpDialogFactory.build(helpBody, helpUrl, this);
	}

	//*** Bluetooth Configuration ****//

	//List paired bluetooth devices
	private void showPairedBluetoothDevicesDialog(){
		// Recreating the lists on every call stops bonded devices from being appended twice when
		// the dialog is reopened. It also sets up the scan state that
		// showScannedBluetoothDevicesDialog relies on.
		loadBluetoothData();

		Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();

		// With no bonded devices, the dialog opens empty and only its buttons are useful.
		if(pairedDevice.size()>0) {
			for(BluetoothDevice device : pairedDevice) {
				arrayListPaired.add(device.getName()+"\n"+device.getAddress());
				arrayListPairedBluetoothDevices.add(device);
			}
		}

		pairedAdapter.notifyDataSetChanged();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select "+getResources().getString(R.string.bluetoothDeviceName)+" Bluetooth Device");

		final Context screen = this;
		builder.setAdapter(pairedAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, final int which) {
				Log.d("DEBUG", "SELECTED!");

				BluetoothDevice selectedBluetoothDevice = arrayListPairedBluetoothDevices.get(which);
				// Only the address is stored; no connection is made here.
				SharedPreferencesHelper.setBluetoothConnectionAddress(selectedBluetoothDevice.getAddress(), screen);
			}
		});
		// Leads into discovery, reusing the adapter and lists that loadBluetoothData just built.
		builder.setPositiveButton("Not Listed?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Used To Scan
				showScannedBluetoothDevicesDialog();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, final int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	//Scan for bluetooth devices
	private void showScannedBluetoothDevicesDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select "+"Lumen-Link"+" Bluetooth Device");

		builder.setAdapter(detectedAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, final int which) {
				// Discovery is stopped before pairing, so the radio is not still scanning while
				// the bond is attempted.
				bluetoothAdapter.cancelDiscovery();
				BluetoothDevice selectedBluetoothDevice = arrayListBluetoothDevices.get(which);
				pairBluetoothDevice(selectedBluetoothDevice);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				bluetoothAdapter.cancelDiscovery();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

		// The list starts empty and fills while the dialog is open, as the receiver adds devices.
		startSearching(dialog);
	}

	//Start Bluetooth scan
	private void startSearching(AlertDialog dialog){
		Log.d("DEBUG", "START SEARCHING!");

		// Drops devices left from any earlier scan so de-duplication starts fresh.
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
		// Results arrive asynchronously as ACTION_FOUND broadcasts to broadcastReceiver.
		bluetoothAdapter.startDiscovery();
	}

	//Bluetooth scan handler
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Message.obtain();
			String action = intent.getAction();
			Log.d("DEBUG","MESSAGE!");
			// Only ACTION_FOUND is acted on, matching the filter registered in startSearching.
			if(BluetoothDevice.ACTION_FOUND.equals(action)) {
				Toast.makeText(context, "Device Found!", Toast.LENGTH_SHORT).show();
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(arrayListBluetoothDevices.size()<1 && !arrayListPairedBluetoothDevices.contains(device)) // a first, unpaired device has nothing to compare against
				{
					detectedAdapter.add(device.getName() + "\n" + device.getAddress());
					arrayListBluetoothDevices.add(device);
					detectedAdapter.notifyDataSetChanged();
				}
				else
				{
					// A device is added only when its address matches neither a found device nor a
					// bonded one. For example, a second broadcast for the same address during one
					// scan is dropped. Comparing addresses catches repeats that arrive as separate
					// BluetoothDevice instances.
					boolean flag = true;    // flag == true will indicate new device
					int i =0;
					for(;i<arrayListBluetoothDevices.size();i++)
					{
						if(device.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress()))
						{
							flag = false;   // false indicate not a new device
						}
					}
					for(i =0;i<arrayListPairedBluetoothDevices.size();i++)
					{
						if(device.getAddress().equals(arrayListPairedBluetoothDevices.get(i).getAddress()))
						{
							flag = false;   // false indicate not a new device
						}
					}
					if(flag)    // flag == true will indicate new device
					{
						detectedAdapter.add(device.getName() + "\n" + device.getAddress());
						arrayListBluetoothDevices.add(device);
						detectedAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	//Pair Bluetooth Device
	private void pairBluetoothDevice(BluetoothDevice bluetoothDevice){
		// Stays false if the reflective call throws, so any failure ends in the error toast.
		Boolean isBonded = false;
		try {
			isBonded = createBond(bluetoothDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Android's createBond returns true when bonding has started, so the address is saved
		// before pairing actually completes.
		if(isBonded) {
			Toast.makeText(this, "Device Paired!", Toast.LENGTH_SHORT).show();
			SharedPreferencesHelper.setBluetoothConnectionAddress(bluetoothDevice.getAddress(), this);
		}else{
			Toast.makeText(this, "Error! Select Again.", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean createBond(BluetoothDevice btDevice) throws Exception{
		// Looks up createBond by name through reflection and invokes it on the given device.
		// Exceptions from the lookup or invoke propagate to the catch in pairBluetoothDevice.
		Class<?> mClass = Class.forName("android.bluetooth.BluetoothDevice");
		Method createBondMethod = mClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue;
	}

	private void loadBluetoothData(){
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The scan adapter keeps its own internal list, filled through add; the paired adapter
		// wraps arrayListPaired instead.
		detectedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		arrayListBluetoothDevices = new ArrayList<>();

		//Paired
		arrayListPairedBluetoothDevices = new ArrayList<BluetoothDevice>();
		arrayListPaired = new ArrayList<String>();
		pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListPaired);
	}

	@Override
	public void bluetoothSelected(int selectedBluetoothType) {
		// Both branches disconnect the current controller before installing the new one, so the
		// old connection is not left open. Low energy continues in ActivitySetBluetooth with
		// result code BT_SCAN_RESULT; classic continues here in the paired-devices dialog.
		if(selectedBluetoothType == 2){
			//disconnect current
			globalState.bluetoothConnectionManager.disconnect();
			globalState.bluetoothConnectionManager.setBluetoothController(new BluetoothLEController(globalState));
			//Start searching
			startActivityForResult(new Intent(this, ActivitySetBluetooth.class), BT_SCAN_RESULT);
		}else{
			//disconnect current
			globalState.bluetoothConnectionManager.disconnect();
			globalState.bluetoothConnectionManager.setBluetoothController(new BluetoothController(globalState));
			//Start searching
			showPairedBluetoothDevicesDialog();
		}
	}
}
