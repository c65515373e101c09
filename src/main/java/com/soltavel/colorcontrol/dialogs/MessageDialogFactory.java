/*
 * Offers three dialog builders. build() creates, shows and formats an OK/Cancel alert in one call.
 * buildDontShow() makes the same alert but leaves showing to the caller and skips the formatting
 * helper. buildSpinnerDialogWithHTML() returns an unfinished builder with a spinner filled from a
 * list of strings, for the caller to add buttons to and create.
 */
package com.soltavel.colorcontrol.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;

import java.util.ArrayList;

public class MessageDialogFactory {

    @SuppressLint("NewApi")
    public static AlertDialog build(String title, String message, Context context, DialogInterface.OnClickListener postiveButtonOnClickListener, DialogInterface.OnClickListener negativeButtonOnClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_menu_help);
        // A null listener still adds the button; pressing it just dismisses the dialog.
        builder.setPositiveButton("OK", postiveButtonOnClickListener);
        builder.setNegativeButton("Cancel", negativeButtonOnClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, context);

        return dialog;
    }


    public static AlertDialog buildDontShow(String title, String message, Context context, DialogInterface.OnClickListener postiveButtonOnClickListener, DialogInterface.OnClickListener negativeButtonOnClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_menu_help);
        builder.setPositiveButton("OK", postiveButtonOnClickListener);
        builder.setNegativeButton("Cancel", negativeButtonOnClickListener);

        // Unlike build(), the dialog is neither shown nor passed to the formatting helper.
        AlertDialog dialog = builder.create();

        return dialog;
    }


    public static SpinnerDialogPackage buildSpinnerDialogWithHTML(Context context, ArrayList<String> arrayListForSpinner, String title, String message ) {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_spinner_selection, null);

        // get spinner
        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);

        // The spinner layout also holds a label and a text field. All three are set to GONE so
        // they take no space and only the spinner remains.
        TextView spinnerLabel = (TextView) dialogView.findViewById(R.id.spinnerLabel);
        spinnerLabel.setVisibility(View.GONE);

        TextView editTextLabel = (TextView) dialogView.findViewById(R.id.editTextOneLabel);
        editTextLabel.setVisibility(View.GONE);

        EditText editText = (EditText) dialogView.findViewById(R.id.editTextOne);
        editText.setVisibility(View.GONE);

        // Create a spinner adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arrayListForSpinner);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the array for the spinner
        spinner.setAdapter(adapter);

        // The message goes through Html.fromHtml, so markup is rendered. With an empty list the
        // spinner has no choices, and getSelectedItem() returns null.
        builder.setView(dialogView)
                .setTitle(title)
                .setMessage(Html.fromHtml(message));

        SpinnerDialogPackage dialogPackage = new SpinnerDialogPackage(builder, spinner);

        return dialogPackage;
    }
}
