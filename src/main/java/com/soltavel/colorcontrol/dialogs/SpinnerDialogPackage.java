/*
 * Bundles an unfinished AlertDialog.Builder with its spinner, so a caller can add buttons, create
 * the dialog and read the selection in a listener.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

public class SpinnerDialogPackage {

    private final Spinner spinner;

    private final AlertDialog.Builder dialogBuilder;


    /**
     * Takes the builder first and the spinner second, the reverse of the edit-text packages'
     * field-then-builder order.
     */
    public SpinnerDialogPackage(AlertDialog.Builder dialogBuilder, Spinner spinner) {
        this.dialogBuilder = dialogBuilder;
        this.spinner = spinner;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    public Spinner getSpinner() {
        return spinner;
    }


    // set negative button listener
    public void setNegativeButtonOnClickListener(String buttonText, DialogInterface.OnClickListener listener) {
        // These setters change only the builder, so they must run before create().
        dialogBuilder.setNegativeButton(buttonText, listener);
    }

    // set positive button listener
    public void setPositiveButtonOnClickListener(String buttonText, DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(buttonText, listener);
    }
}
