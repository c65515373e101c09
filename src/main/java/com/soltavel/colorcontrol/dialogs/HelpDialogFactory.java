/*
 * Shows a help alert titled with the app name plus " Help" and returns it already displayed. Get
 * Help! opens helpUrl in whatever app handles a VIEW intent for that URI, and Cancel only
 * dismisses the alert.
 */
package com.soltavel.colorcontrol.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.soltavel.colorcontrol.R;

public class HelpDialogFactory {

    @SuppressLint("NewApi")
    public static AlertDialog build(String message, final String helpUrl, final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String appName = context.getString(R.string.app_name);

        builder.setTitle(appName + " Help")
                .setMessage(message)
                .setIcon(android.R.drawable.ic_menu_help)
                .setPositiveButton("Get Help!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // startActivity throws ActivityNotFoundException if no installed app can
                        // handle the parsed URI.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                        context.startActivity(browserIntent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Do nothing.
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The shared formatting helper is applied after show(), to a dialog already on screen.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, context);

        return dialog;
    }

}
