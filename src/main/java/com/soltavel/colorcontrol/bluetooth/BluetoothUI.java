/*
 * Switches a menu item's icon between a connected and a not-connected Bluetooth drawable, first
 * removing any collapsible action view so that the static icon is what shows.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.soltavel.colorcontrol.R;

public class BluetoothUI {

    public static void bluetoothIconShowsConnected (Context context, MenuItem item, boolean connected) {
        Drawable connectedResource = context.getResources().getDrawable(R.drawable.bluetoothconnected);
        Drawable notConnectedResource = context.getResources().getDrawable(R.drawable.bluetooth);

        Drawable icon;

        // True picks the bluetoothconnected drawable and false picks the plain bluetooth one.
        if (connected)
            icon = connectedResource;
        else
            icon = notConnectedResource;

        //Clear any action view before showing the icon
        item.collapseActionView();
        item.setActionView(null);
        item.setIcon(icon);
    }
}
