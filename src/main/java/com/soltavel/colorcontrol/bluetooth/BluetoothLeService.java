package com.soltavel.colorcontrol.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The GATT link of the LE controller. It is bound through LocalBinder, which hands out the service
 * itself. A connection counts as made once the serial service and its characteristic are found
 * and notifications are enabled. Each command is a header frame and a body frame; the body is
 * written when the header's write is reported, and the next command waits for the body's report.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLe";

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    // All guarded by this
    private BluetoothLEController controller;
    private GattCallback gattCallback;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;
    private final LinkedList<byte[][]> pendingFrames = new LinkedList<byte[][]>();
    private byte[] pendingBody;
    private boolean writing = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            closeGatt();
            controller = null;
        }
        super.onDestroy();
    }

    /**
     * Queues one command: the header frame, then the body frame. Dropped while no link is up.
     */
    public synchronized void writeCommandsToBluetooth(byte[] header, byte[] body) {
        if (characteristic == null) {
            Log.d(TAG, "Not connected, command dropped");
            return;
        }
        pendingFrames.add(new byte[][] { header, body });
        if (!writing)
            writeNextFrame();
    }

    /**
     * Makes one GATT connect try to the address; the outcome goes to the controller's
     * linkConnected or linkDown. Any earlier link is closed first.
     */
    synchronized void connect(String address, BluetoothLEController controller) {
        closeGatt();
        this.controller = controller;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            controller.linkDown();
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        GattCallback callback = new GattCallback();
        gattCallback = callback;
        BluetoothGatt gatt = device.connectGatt(this, false, callback);
        // The callback may already have run and stored the same object
        if (gattCallback == callback && gatt != null)
            bluetoothGatt = gatt;
    }

    /**
     * Closes the link if it still belongs to this controller. Nothing is reported.
     */
    synchronized void disconnect(BluetoothLEController controller) {
        if (this.controller != controller)
            return;
        closeGatt();
        this.controller = null;
    }

    private void closeGatt() {
        gattCallback = null;
        characteristic = null;
        pendingFrames.clear();
        pendingBody = null;
        writing = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Writes the header of the next queued command. Commands whose write cannot be started are
     * dropped.
     */
    private void writeNextFrame() {
        while (!pendingFrames.isEmpty() && characteristic != null) {
            byte[][] frame = pendingFrames.removeFirst();
            writing = true;
            pendingBody = frame[1];
            characteristic.setValue(frame[0]);
            if (bluetoothGatt.writeCharacteristic(characteristic))
                return;
            Log.d(TAG, "Header write not started, command dropped");
            pendingBody = null;
        }
        writing = false;
    }

    private synchronized void characteristicWritten(GattCallback callback) {
        if (callback != gattCallback || !writing)
            return;
        if (pendingBody != null) {
            byte[] body = pendingBody;
            pendingBody = null;
            characteristic.setValue(body);
            if (bluetoothGatt.writeCharacteristic(characteristic))
                return;
            Log.d(TAG, "Body write not started");
        }
        writeNextFrame();
    }

    private synchronized void servicesDiscovered(GattCallback callback, BluetoothGatt gatt) {
        if (callback != gattCallback)
            return;
        BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic gattCharacteristic =
                gattService == null ? null : gattService.getCharacteristic(CHARACTERISTIC_UUID);
        if (gattCharacteristic == null) {
            Log.d(TAG, "Serial service not found");
            closeGatt();
            if (controller != null)
                controller.linkDown();
            return;
        }
        gatt.setCharacteristicNotification(gattCharacteristic, true);
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        bluetoothGatt = gatt;
        characteristic = gattCharacteristic;
        if (controller != null)
            controller.linkConnected();
    }

    private synchronized void connectionChanged(GattCallback callback, BluetoothGatt gatt, int newState) {
        if (callback != gattCallback)
            return;
        bluetoothGatt = gatt;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            BluetoothLEController linkController = controller;
            closeGatt();
            if (linkController != null)
                linkController.linkDown();
        }
    }

    private void characteristicChanged(GattCallback callback, byte[] value) {
        BluetoothLEController linkController;
        synchronized (this) {
            if (callback != gattCallback || value == null)
                return;
            linkController = controller;
        }
        if (linkController != null)
            linkController.handleIncomingText(toHexText(value));
    }

    /**
     * Uppercase hex of every byte, except that a trailing CR LF stays as the characters "\r\n".
     */
    static String toHexText(byte[] value) {
        int length = value.length;
        boolean endsWithCrLf = length >= 2 && value[length - 2] == 0x0D && value[length - 1] == 0x0A;
        if (endsWithCrLf)
            length -= 2;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++)
            text.append(String.format("%02X", value[i] & 0xFF));
        if (endsWithCrLf)
            text.append("\r\n");
        return text.toString();
    }

    /**
     * One per connect try, so reports from a closed GATT connection are ignored.
     */
    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connectionChanged(this, gatt, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            servicesDiscovered(this, gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            characteristicWritten(this);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            characteristicChanged(this, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristicChanged(this, value);
        }
    }
}
