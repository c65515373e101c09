package com.soltavel.colorcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the one Bluetooth controller of the app and the screen that currently listens to it.
 * Everything the link reports (state changes and matched replies) is passed on to that screen on
 * the main thread.
 */
public class BluetoothConnectionManager {

    private volatile BluetoothController bluetoothController;
    private BluetoothActivity currentBluetoothListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The controller it replaces is released: its link is closed and it reports nothing more.
     */
    public void setBluetoothController(BluetoothController bluetoothController) {
        BluetoothController oldController = this.bluetoothController;
        this.bluetoothController = bluetoothController;
        if (oldController != null && oldController != bluetoothController)
            oldController.release();
    }

    public BluetoothController getBluetoothController() {
        return bluetoothController;
    }

    public void disconnect() {
        BluetoothController controller = bluetoothController;
        if (controller != null)
            controller.disconnect();
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null)
            adapter.enable();
    }

    /**
     * Safe to call from any thread.
     */
    public boolean isBluetoothConnected() {
        BluetoothController controller = bluetoothController;
        return controller != null && controller.isConnected();
    }

    /**
     * Null on a device without Bluetooth.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Called from the main thread. Later reports go to this screen until another one is set.
     */
    public void setCurrentBluetoothListener(BluetoothActivity listener) {
        currentBluetoothListener = listener;
    }

    /**
     * Passes a state change on to the current listener on the main thread.
     */
    void postStateChange(final BluetoothConnectionState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentBluetoothListener != null)
                    currentBluetoothListener.handleBluetoothStateChange(state);
            }
        });
    }

    /**
     * Passes a matched reply on to the current listener's parseData on the main thread.
     */
    void postData(final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentBluetoothListener != null)
                    currentBluetoothListener.parseData(data);
            }
        });
    }
}
