package com.soltavel.colorcontrol.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

/**
 * Base of every screen that talks to the lights. On resume the screen becomes the one that gets
 * Bluetooth replies (parseData) and state changes (handleBluetoothStateChange), both on the main
 * thread, and the link is started if a device is stored and it is down. The options menu holds the
 * Bluetooth icon (tap to connect again); "up" finishes the screen.
 */
public abstract class BluetoothActivity extends Activity {

    private static final int MENU_ITEM_BLUETOOTH = Menu.FIRST;

    /**
     * Sets no layout, so a subclass may still request window features after this runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses fill the controller's expectedResponsePatterns in their own onCreate
        getBluetoothController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((GlobalState) getApplication()).bluetoothConnectionManager.setCurrentBluetoothListener(this);
        BluetoothController controller = getBluetoothController();
        if (!SharedPreferencesHelper.getBluetoothConnectionAddress(this).equals("NONE") && !controller.isConnected())
            controller.connect();
    }

    /**
     * Gets each reply that matched one of the controller's expectedResponsePatterns, exactly as
     * matched.
     */
    public abstract void parseData(String data);

    /**
     * Redraws the options menu so the Bluetooth icon follows the link.
     */
    public void handleBluetoothStateChange(BluetoothConnectionState state) {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem bluetoothItem = menu.add(Menu.NONE, MENU_ITEM_BLUETOOTH, Menu.NONE, "Bluetooth");
        bluetoothItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        BluetoothUI.bluetoothIconShowsConnected(this, bluetoothItem,
                ((GlobalState) getApplication()).bluetoothConnectionManager.isBluetoothConnected());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_ITEM_BLUETOOTH:
                getBluetoothController().connect();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The manager's controller; one is made from the stored connection type (2 = LE, else
     * classic) when it has none yet.
     */
    private BluetoothController getBluetoothController() {
        GlobalState globalState = (GlobalState) getApplication();
        BluetoothController controller = globalState.bluetoothConnectionManager.getBluetoothController();
        if (controller == null) {
            if (SharedPreferencesHelper.getBluetoothConnectionType(this) == 2)
                controller = new BluetoothLEController(globalState);
            else
                controller = new BluetoothController(globalState);
            globalState.bluetoothConnectionManager.setBluetoothController(controller);
        }
        return controller;
    }
}
