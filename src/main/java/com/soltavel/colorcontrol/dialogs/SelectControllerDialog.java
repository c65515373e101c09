/*
 * Shows a dialog asking which bluetooth controller is in use and records the answer. The BTLE
 * button stores connection type 2 in shared preferences and the Android button stores type 1. Each
 * then reports the same number to the callback, so the callback runs after the preference is
 * written.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

public class SelectControllerDialog {

    public static void showSelectBluetoothControllerDialog(final Context context, final BluetoothSelectionDialogInterface callback) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_select_controller_type, null);

        // The inflated view is only attached to the dialog; nothing in it is read here.
        builder.setView(dialogView);
        builder.setTitle("Select your bluetooth controller");
        builder.setMessage("First turn on your controller. \n\nFind the label on the back of the controller and select the one that matches.");

        // add positive button (BTLE controller, type 2)
        builder.setPositiveButton("BTLE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesHelper.setBluetoothConnectionType(2, context);
                callback.bluetoothSelected(2);
            }
        });

        // add negative button (Android controller, type 1)
        builder.setNegativeButton("Android", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesHelper.setBluetoothConnectionType(1, context);
                callback.bluetoothSelected(1);
            }
        });


        AlertDialog dialog = builder.create();
        // No cancel listener is set, so cancelling the dialog (for example with back) stores
        // nothing and the callback is not called.
        dialog.show();


    }

    /**
     * Implemented by callers to learn the chosen type: 1 for Android, 2 for BTLE.
     */
    public interface BluetoothSelectionDialogInterface{
        void bluetoothSelected(int connectionType);
    }

}
