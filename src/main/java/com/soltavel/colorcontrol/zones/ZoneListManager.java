/*
 * Shows the zone list and handles taps on it. The list passed in is the same object the adapter
 * draws from, and it is changed in place, so each change is followed by notifying the adapter. A
 * tap opens the zone view for that zone. A long press opens a dialog that deletes the zone or
 * opens a second dialog to rename it, and each of these writes through DatabaseHelper before the
 * list is refreshed.
 */
package com.soltavel.colorcontrol.zones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.ZoneListAdapter;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialogPackage;

import java.util.ArrayList;

public class ZoneListManager {

    private ArrayList<LightZone> lightZoneArrayList;
    private ZoneListAdapter zoneListAdapter;
    private DatabaseHelper databaseHelper;

    /**
     * The list must stay the same object for the life of this manager, since the adapter and both
     * listeners read it by index.
     */
    public ZoneListManager(Context context, ListView listView, ArrayList<LightZone> lightZoneArrayList, DatabaseHelper databaseHelper) {
        this.lightZoneArrayList = lightZoneArrayList;
        this.databaseHelper = databaseHelper;
        zoneListAdapter = new ZoneListAdapter(context, R.layout.zone_list_view_item, this.lightZoneArrayList);
        listView.setAdapter(zoneListAdapter);
        listView.setOnItemLongClickListener(new ZoneListItemLongClickListener(databaseHelper, context));
        listView.setOnItemClickListener(new ZoneListItemOnClickListener(context));
    }

    public void notifyDataSetChanged() {
        // Cleared and refilled rather than replaced, so the adapter keeps pointing at the list it
        // was given.
        lightZoneArrayList.clear();
        lightZoneArrayList.addAll(databaseHelper.getAllGroups());
        zoneListAdapter.notifyDataSetChanged();
    }

    public void addLightZoneToList(LightZone lightZone) {
        lightZoneArrayList.add(lightZone);
        zoneListAdapter.notifyDataSetChanged();
    }

    private class ZoneListItemOnClickListener implements AdapterView.OnItemClickListener {
        private Context context;

        public ZoneListItemOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The context must be an Activity, or this cast throws.
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, ActivityZonesView.class);
            intent.putExtra("id",lightZoneArrayList.get(position).getId());
            activity.startActivity(intent);
        }
    }

    private class ZoneListItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private Context context;
        /**
         * Holds the same DatabaseHelper the manager was given, under the same name as the outer
         * field.
         */
        private DatabaseHelper databaseHelper;

        public ZoneListItemLongClickListener(DatabaseHelper databaseHelper, Context context) {
            this.databaseHelper = databaseHelper;
            this.context = context;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The position and the zone are captured now and used later by the dialog buttons.
            final LightZone selectedLightZone = lightZoneArrayList.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(selectedLightZone.getName());
            builder.setMessage("Total Lights: " + selectedLightZone.getListOfLights().size());
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The zone is removed from the database first, then from the list at the
                    // position captured on the long press.
                    databaseHelper.deleteGroup(selectedLightZone);
                    lightZoneArrayList.remove(position);
                    zoneListAdapter.notifyDataSetChanged();
                }
            });
            builder.setNeutralButton("Edit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    buildEditZoneDialog(selectedLightZone).show();
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.create().show();
            // Returning true marks the long press as handled, so the normal click listener does
            // not also fire.
            return true;
        }

        private AlertDialog buildEditZoneDialog(final LightZone selectedLightZone) {
            final SingleEditTextDialogPackage dialogPackage = SingleEditTextDialog.buildSingleEditTextDialog(
                    "Edit Zone Name",
                    "Enter a new <b>name</b> for your <b>Zone</b>",
                    "Name: ", context);
            final EditText editText = dialogPackage.getEntryOne();
            editText.setText(selectedLightZone.getName());
            // Plain text input with the auto-complete flag set.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
            dialogPackage.setPositiveButtonOnClickListener("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String enteredName = editText.getText().toString();
                    // An empty name leaves both the zone and the database unchanged.
                    if (enteredName.length() > 0) {
                        selectedLightZone.setZoneName(enteredName);
                        databaseHelper.updateGroup(selectedLightZone);
                        // The list holds this same LightZone object, so the refresh shows the new
                        // name without reloading from the database.
                        zoneListAdapter.notifyDataSetChanged();
                    }
                }
            });
            dialogPackage.setNegativeButtonOnClickListener("Cancel", null);
            return dialogPackage.getDialogBuilder().create();
        }
    }
}
