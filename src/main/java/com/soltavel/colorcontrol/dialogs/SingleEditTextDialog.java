/*
 * Holds two builders for one-field input dialogs. build() inflates a single-field layout and sets
 * the caller's button texts and listeners, then creates, shows, formats and returns the dialog.
 * buildSingleEditTextDialog() reuses the two-field number layout with its second field hidden. It
 * returns an unfinished builder plus the first field, leaving buttons, creation and showing to the
 * caller.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;

public class SingleEditTextDialog {



    public static AlertDialog build(String title, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the dialog is returned, not this view, so listeners can reach the input only
        // through the dialog itself.
        View dialogView = inflater.inflate(R.layout.dialog_single_edit_text, null);


        builder.setView(dialogView)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_input_add)
                .setPositiveButton(positiveButtonText, positiveButtonOnClickListener)
                .setNegativeButton(negativeButtonText, negativeButtonOnClickListener);

        AlertDialog dialog = builder.create();

        dialog.show();

        // Formatting runs after show(), on the visible dialog.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,context);

        return dialog;
    }



    public static SingleEditTextDialogPackage buildSingleEditTextDialog( String titleText, String messageText, String editTextOneLabelText, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two-field number layout is used, so the visible field keeps whatever input settings
        // that layout gives editTextOne.
        View dialogView = inflater.inflate(R.layout.dialog_dual_edit_number, null);

        // set the message from HTML
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageText);
        // The message is parsed as HTML, so markup is rendered rather than shown literally.
        messageTextView.setText(Html.fromHtml(messageText));

        EditText editTextOne = (EditText) dialogView.findViewById(R.id.editTextOne);
        TextView editTextOneLabel = (TextView) dialogView.findViewById(R.id.editTextOneLabel);
        editTextOneLabel.setText(editTextOneLabelText);

        // hide the second edit text, as it will not be used
        EditText editTextTwo = (EditText) dialogView.findViewById(R.id.editTextTwo);
        // GONE rather than INVISIBLE removes the field from the layout, so it leaves no empty
        // space.
        editTextTwo.setVisibility(View.GONE);

        TextView editTextTwoLabel = (TextView) dialogView.findViewById(R.id.editTextTwoLabel);
        editTextTwoLabel.setVisibility(View.GONE);

        builder.setView(dialogView)
                .setTitle(titleText)
                .setIcon(android.R.drawable.ic_dialog_info);

        SingleEditTextDialogPackage dialogPackage = new SingleEditTextDialogPackage(editTextOne, builder);

        return dialogPackage;
    }


}
