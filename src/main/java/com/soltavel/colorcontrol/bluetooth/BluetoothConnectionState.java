package com.soltavel.colorcontrol.bluetooth;

/**
 * The state of the link to the light controller.
 */
public enum BluetoothConnectionState {
    CONNECTED,
    DISCONNECTED,
    DISCONNECTED_CONNECTION_AVAILABLE
}
