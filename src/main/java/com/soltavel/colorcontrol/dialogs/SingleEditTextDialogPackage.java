/*
 * Bundles an unfinished AlertDialog.Builder with its one text field, so a caller can add buttons,
 * create the dialog and read the entry in a listener.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class SingleEditTextDialogPackage {

    private final EditText entryOne;
    private final AlertDialog.Builder dialogBuilder;


    public SingleEditTextDialogPackage(EditText entryOne,  AlertDialog.Builder dialogBuilder) {
        this.entryOne = entryOne;
        this.dialogBuilder = dialogBuilder;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    public EditText getEntryOne() {
        return entryOne;
    }

    // set negative button listener
    public void setNegativeButtonOnClickListener(String buttonText, DialogInterface.OnClickListener listener) {
        // These setters only change the builder and must come before create(); a later call
        // replaces the earlier text and listener.
        dialogBuilder.setNegativeButton(buttonText, listener);
    }

    // set positive button listener
    public void setPositiveButtonOnClickListener(String buttonText, DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(buttonText, listener);
    }
}
