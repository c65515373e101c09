/*
 * Bundles an unfinished AlertDialog.Builder with the two text fields it contains, so a caller can
 * attach buttons and read both entries from inside the button listeners.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class DualEditTextDialogPackage {

    private final EditText entryOne;
    private final EditText entryTwo;
    private final AlertDialog.Builder dialogBuilder;


    public DualEditTextDialogPackage(EditText entryOne, EditText entryTwo, AlertDialog.Builder dialogBuilder) {
        this.entryOne = entryOne;
        this.entryTwo = entryTwo;
        this.dialogBuilder = dialogBuilder;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    public EditText getEntryOne() {
        return entryOne;
    }

    public EditText getEntryTwo() { return entryTwo; }

    // set negative button listener
    public void setNegativeButtonOnClickListener(String buttonText, DialogInterface.OnClickListener listener) {
        // These setters only change the builder, so they take effect only if called before
        // getDialogBuilder().create(). Calling one twice keeps the last text and listener.
        dialogBuilder.setNegativeButton(buttonText, listener);
    }

    // set positive button listener
    public void setPositiveButtonOnClickListener(String buttonText, DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(buttonText, listener);
    }
}
