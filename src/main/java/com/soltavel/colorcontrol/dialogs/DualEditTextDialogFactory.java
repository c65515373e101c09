/*
 * Assembles a dialog with an HTML message, two labelled text fields, a title and an info icon. It
 * returns this as an unfinished builder bundled with both fields. No buttons are set and nothing
 * is created or shown. The caller adds buttons through the package, creates the dialog and reads
 * the fields afterwards.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;

public class DualEditTextDialogFactory {




    public static DualEditTextDialogPackage build(String titleText, String messageText, String editTextOneLabelText, String editTextTwoLabelText, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_dual_edit_tex, null);

        // set the message from HTML
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageText);
        // The message is parsed as HTML, so markup is rendered, and literal angle brackets or
        // ampersands in plain text must be escaped.
        messageTextView.setText(Html.fromHtml(messageText));

        EditText editTextOne = (EditText) dialogView.findViewById(R.id.editTextOne);
        TextView editTextOneLabel = (TextView) dialogView.findViewById(R.id.editTextOneLabel);
        editTextOneLabel.setText(editTextOneLabelText);

        EditText editTextTwo = (EditText) dialogView.findViewById(R.id.editTextTwo);
        TextView editTextTwoLabel = (TextView) dialogView.findViewById(R.id.editTextTwoLabel);
        editTextTwoLabel.setText(editTextTwoLabelText);


        // Only view, title and icon are set here; button text and listeners come later through the
        // returned package.
        builder.setView(dialogView)
                .setTitle(titleText)
                .setIcon(android.R.drawable.ic_dialog_info);

        DualEditTextDialogPackage dialogPackage = new DualEditTextDialogPackage(editTextOne, editTextTwo, builder);

        return dialogPackage;
    }

}
