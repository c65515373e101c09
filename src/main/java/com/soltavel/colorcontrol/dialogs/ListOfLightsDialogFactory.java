package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltavel.colorcontrol.adapters.LightInPresetListViewWithCheckBoxAdapter;
import com.soltavel.colorcontrol.adapters.LightListViewWithCheckBoxAdapter;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;

import java.util.ArrayList;

/**
 * Shows a list of lights the user can tick, with OK and Cancel. Ticks are reported only through
 * the item click listener, whose position indexes the list the adapter was built on.
 */
public class ListOfLightsDialogFactory {

    /**
     * Shows the dialog immediately. Cancel only closes it.
     */
    public static void buildWithLights(String title, DialogInterface.OnClickListener positiveButtonOnClickListener,
                                       AdapterView.OnItemClickListener itemClickListener,
                                       LightListViewWithCheckBoxAdapter adapter, Context context) {
        build(title, positiveButtonOnClickListener, itemClickListener, adapter, context);
    }

    /**
     * Shows the dialog immediately. lightList is not read here: it is the list the adapter shows,
     * which the item click listener reads by position.
     */
    public static void buildWithLightInPresets(String title, DialogInterface.OnClickListener positiveButtonOnClickListener,
                                               AdapterView.OnItemClickListener itemClickListener,
                                               LightInPresetListViewWithCheckBoxAdapter adapter,
                                               ArrayList<LightInPreset> lightList, Context context) {
        build(title, positiveButtonOnClickListener, itemClickListener, adapter, context);
    }

    private static void build(String title, DialogInterface.OnClickListener positiveButtonOnClickListener,
                              AdapterView.OnItemClickListener itemClickListener, ListAdapter adapter, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The null listener leaves check handling to the item click listener set below.
        builder.setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setAdapter(adapter, null)
                .setPositiveButton("OK", positiveButtonOnClickListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog dialog = builder.create();

        // Items take no focus so the list view handles the clicks.
        dialog.getListView().setItemsCanFocus(false);

        // Several items can be checked.
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dialog.getListView().setOnItemClickListener(itemClickListener);
        dialog.show();

        // Formatting comes after show(), because the buttons exist only once the dialog is shown.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, context);
    }
}
