/*
 * Builds the dialog that creates a new light zone. It has one text field for the name, a Create
 * button that saves the zone and adds it to the shown zone list, and a Cancel button that only
 * closes the dialog.
 */
package com.soltavel.colorcontrol.zones;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialogPackage;

public class AddNewZoneDialogFactory {

    private Context context;
    private ZoneListManager zoneListManager;
    private DatabaseHelper databaseHelper;

    /**
     * Construct a dialog builder for creating a new zone.
     */
    protected AddNewZoneDialogFactory(Context context, ZoneListManager zoneListManager,
                                      DatabaseHelper databaseHelper){
        this.context = context;
        this.zoneListManager = zoneListManager;
        this.databaseHelper = databaseHelper;
    }

    /**
     * Construct the dialog display.
     *
     */
    protected AlertDialog build(){

        // The title, HTML-formatted message and field label are fixed; the returned package holds
        // both the text field and the dialog builder used below.
        final SingleEditTextDialogPackage dialogPackage = SingleEditTextDialog.buildSingleEditTextDialog("New Zone",
                "Enter a <b>name</b> for your new <b>Zone</b>", "Name:", context);

        DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String name = dialogPackage.getEntryOne().getText().toString();

                // Only an empty string falls back to "Nameless Zone"; a name made of spaces is
                // kept as typed.
                if(name.length() == 0){
                    name = "Nameless Zone";
                }

                LightZone newLightZone = new LightZone(name);
                // New zones start with both their on time and off time active.
                newLightZone.getOnTime().setActive(true);
                newLightZone.getOffTime().setActive(true);
                // addGroup returns a long id, which is cast to int, so the zone is stored before
                // it is added to the list.
                newLightZone.setId((int) databaseHelper.addGroup(newLightZone));

                zoneListManager.addLightZoneToList(newLightZone);
            }
        };

        dialogPackage.getEntryOne().setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        dialogPackage.setPositiveButtonOnClickListener("Create", positiveButtonOnClickListener);
        dialogPackage.setNegativeButtonOnClickListener("Cancel", null);

        // create() builds the dialog without showing it; the caller shows it.
        return dialogPackage.getDialogBuilder().create();
    }

}
