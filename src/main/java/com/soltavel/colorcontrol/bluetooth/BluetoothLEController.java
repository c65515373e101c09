package com.soltavel.colorcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

/**
 * The LE controller (connection type 2). It binds BluetoothLeService and hands the service to its
 * command set once bound; a connect asked for before that starts when the service arrives. The
 * connect thread retries like the classic one, and a GATT try that reports nothing within
 * CONNECT_TIMEOUT_MS counts as failed. Notifications come back from the service as hex text and
 * go through the same pattern matching as the classic reader.
 */
public class BluetoothLEController extends BluetoothController {

    private static final String TAG = "BluetoothLe";
    static final long CONNECT_TIMEOUT_MS = 5000;

    private final LumenBluetoothLECommands commandSet;

    // Guarded by this
    private BluetoothLeService bluetoothLeService;
    private boolean bound;
    private boolean connectRequested = false;
    private boolean connected = false;
    private boolean tryFailed;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof BluetoothLeService.LocalBinder)) {
                Log.d(TAG, "BluetoothLeService not bound");
                return;
            }
            BluetoothLeService service = ((BluetoothLeService.LocalBinder) binder).getService();
            boolean startConnect;
            synchronized (BluetoothLEController.this) {
                if (released)
                    return;
                bluetoothLeService = service;
                startConnect = connectRequested;
            }
            commandSet.setBluetoothLeService(service);
            if (startConnect)
                connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (BluetoothLEController.this) {
                boolean wasConnected = connected;
                bluetoothLeService = null;
                stopLink();
                if (wasConnected)
                    reportState(BluetoothConnectionState.DISCONNECTED);
            }
            commandSet.setBluetoothLeService(null);
        }
    };

    public BluetoothLEController(GlobalState gs) {
        super(gs);
        commandSet = new LumenBluetoothLECommands(gs, null);
        bound = gs.bindService(new Intent(gs, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public LumenCommands getCurrentCommandSet() {
        return commandSet;
    }

    @Override
    synchronized boolean isConnected() {
        return connected;
    }

    @Override
    synchronized void connect() {
        if (released || connected || connectThread != null)
            return;
        if (bluetoothLeService == null) {
            connectRequested = true;
            return;
        }
        connectRequested = false;
        final BluetoothLeService service = bluetoothLeService;
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectWithRetries(service);
            }
        }, "BluetoothLeConnect");
        connectThread.start();
    }

    @Override
    void disconnect() {
        BluetoothLeService service;
        synchronized (this) {
            boolean wasActive = connected || connectThread != null;
            stopLink();
            service = bluetoothLeService;
            if (wasActive)
                reportState(BluetoothConnectionState.DISCONNECTED);
        }
        if (service != null)
            service.disconnect(this);
    }

    @Override
    void release() {
        super.release();
        BluetoothLeService service;
        boolean wasBound;
        synchronized (this) {
            stopLink();
            service = bluetoothLeService;
            bluetoothLeService = null;
            wasBound = bound;
            bound = false;
        }
        commandSet.setBluetoothLeService(null);
        if (service != null)
            service.disconnect(this);
        if (wasBound)
            gs.unbindService(serviceConnection);
    }

    private void stopLink() {
        connectRequested = false;
        connected = false;
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
    }

    private void connectWithRetries(BluetoothLeService service) {
        for (int attempt = 1; ; attempt++) {
            // Read on each try, so a device picked while this connect retries is the one tried next
            String address = SharedPreferencesHelper.getBluetoothConnectionAddress(gs);
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                endConnect(BluetoothConnectionState.DISCONNECTED);
                return;
            }
            synchronized (this) {
                if (!isCurrentConnectThread())
                    return;
                tryFailed = false;
            }
            // Called without holding this lock: the service reports back into this controller
            service.connect(address, this);
            synchronized (this) {
                long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
                long remaining = CONNECT_TIMEOUT_MS;
                while (!tryFailed && isCurrentConnectThread() && remaining > 0) {
                    try {
                        wait(remaining);
                    } catch (InterruptedException e) {
                        return;
                    }
                    remaining = deadline - System.currentTimeMillis();
                }
                // linkConnected or disconnect ended this connect
                if (!isCurrentConnectThread())
                    return;
            }
            Log.d(TAG, "Connect try " + attempt + " failed");
            service.disconnect(this);
            if (!retryAfter(attempt))
                return;
        }
    }

    /**
     * From the service: the serial characteristic is found and notifications are on.
     */
    synchronized void linkConnected() {
        if (released || connectThread == null)
            return;
        connectThread = null;
        connected = true;
        notifyAll();
        reportState(BluetoothConnectionState.CONNECTED);
    }

    /**
     * From the service: a connect try failed, or the link went down.
     */
    synchronized void linkDown() {
        if (connected) {
            connected = false;
            reportState(BluetoothConnectionState.DISCONNECTED);
        } else if (connectThread != null) {
            tryFailed = true;
            notifyAll();
        }
    }
}
