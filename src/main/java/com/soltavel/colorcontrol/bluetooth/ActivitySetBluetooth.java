/*
 * Builds the list and looks up the LE scanner once in onCreate, then scans only between onResume
 * and onPause. Scan results are moved to the main thread before addDevice changes anything, so
 * deviceAddresses and deviceAdapter are only ever changed there. A tap maps its row back to an
 * address through deviceAddresses. selectDevice then ends the scan, saves the address and
 * finishes.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;

/**
 * Scans for LE devices while shown and lists each one once (name and address). A pick stores its
 * address as the connection address and returns RESULT_OK with the extra "deviceAddress"; back
 * returns no result.
 */
public class ActivitySetBluetooth extends Activity {

    private static final String TAG = "Bluetooth";

    /**
     * Stays null when the manager has no adapter, and each scanner call checks for that.
     */
    private BluetoothLeScanner bluetoothLeScanner;
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Index-aligned with the rows of deviceAdapter.
     */
    private final ArrayList<String> deviceAddresses = new ArrayList<String>();

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            // The callback is not assumed to run on the main thread. Posting keeps the
            // contains-then-add check in addDevice and the adapter update on one thread, so two
            // results for one address cannot both pass the check.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select " + getResources().getString(R.string.bluetoothDeviceName) + " Bluetooth Device");

        ListView deviceListView = new ListView(this);
        deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDevice(deviceAddresses.get(position));
            }
        });
        setContentView(deviceListView);

        BluetoothAdapter adapter = ((GlobalState) getApplication()).bluetoothConnectionManager.getBluetoothAdapter();
        if (adapter != null)
            bluetoothLeScanner = adapter.getBluetoothLeScanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null while Bluetooth is off: the list then stays empty
        if (bluetoothLeScanner != null)
            bluetoothLeScanner.startScan(scanCallback);
        else
            Log.d(TAG, "No LE scanner");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start in onResume, so a hidden screen does not keep scanning; the next
        // resume starts a new scan with the same callback.
        stopScan();
    }

    private void stopScan() {
        if (bluetoothLeScanner != null)
            bluetoothLeScanner.stopScan(scanCallback);
    }

    private void addDevice(BluetoothDevice device) {
        String address = device.getAddress();
        // One scan reports the same device many times, and keying on the address keeps one row
        // each: three results from one address add a single row.
        if (deviceAddresses.contains(address))
            return;
        deviceAddresses.add(address);
        deviceAdapter.add(device.getName() + "\n" + address);
    }

    private void selectDevice(String address) {
        // Stopped before finishing, so the scan ends at once instead of waiting for onPause.
        stopScan();
        // Saved before returning, because the connect threads read the stored address afresh on
        // every try and so pick up this device on their next try.
        SharedPreferencesHelper.setBluetoothConnectionAddress(address, this);
        setResult(RESULT_OK, new Intent().putExtra("deviceAddress", address));
        finish();
    }
}
