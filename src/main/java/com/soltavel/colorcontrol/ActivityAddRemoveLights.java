/*
 * Shows the lights stored in the database, sorted by name, and lets the user add, edit or delete
 * them. A long press on a row opens an Edit, Delete or Cancel choice. Edit and the Add button both
 * open the add-or-edit dialog, with Add passing Light.nullLight() in place of a stored light.
 * Delete asks for confirmation before removing the row. After a delete, or when the DialogObserver
 * callback reports a save, the list is rebuilt from the database so rows and lightList stay in the
 * same order.
 */
package com.soltavel.colorcontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.soltavel.colorcontrol.adapters.LightListAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.dataobjects.LightListItem;
import com.soltavel.colorcontrol.dialogs.AddOrEditLightDialogFactory;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.DialogObserver;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ActivityAddRemoveLights extends BluetoothActivity implements DialogObserver{
   
  /**
   * Static, so every instance shares it; each onCreate reassigns it from the application's
   * GlobalState.
   */
  private static DatabaseHelper databaseHelper;
  private GlobalState globalState;
    
  /**
   * Holds the lights in the same order as the adapter rows, so a row position indexes straight
   * into it.
   */
  private ArrayList<Light> lightList;
  private Light selectedLight;
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    globalState = (GlobalState)getApplication();
    // Must be set before prepareLightListView, which queries the database through it.
    databaseHelper = globalState.getDatabaseHelper();
    
    setContentView(R.layout.activity_add_remove_lights);
    getActionBar().setTitle("Lights");
        
    prepareLightListView();
    setupButtons();
  }
  
  /**
   * Empty override, so any data passed in is discarded on this screen.
   */
  @Override
  public void parseData(String data) {
  }

  private void prepareLightListView(){
    // Reloads every light on each call; the cast relies on getAllLights returning an ArrayList.
    lightList = (ArrayList<Light>) databaseHelper.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME);
    // Sized to the light count, so an empty table gives an empty array and an empty list.
    LightListItem[] LightListData = new LightListItem[lightList.size()];
    int x = 0;
        
    while (x < lightList.size()){
      LightListData[x] = new LightListItem(lightList.get(x).id, lightList.get(x).name, lightList.get(x).address);
      x++;
    }
        
    LightListAdapter adapter = new LightListAdapter(this, R.layout.light_list_view_row_item, LightListData);
    
    final ListView listViewItems = (ListView)findViewById(R.id.list);
    // A fresh adapter replaces the old one on every refresh, and the listener below is set again
    // with it.
    listViewItems.setAdapter(adapter);
    
    listViewItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps directly to lightList because both come from the same sorted query;
        // position 2 is the third light by name.
        selectedLight = lightList.get(position);
        showEditOrDeleteDialog(selectedLight);
        // Returning false leaves the long click unconsumed, so other long-click handling can still
        // run.
        return false;
      }
    });
  }
  
  private void setupButtons(){
    Button addButton = (Button) findViewById(R.id.button_add);
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Adding reuses the edit dialog with a placeholder light.
        showEditLightDialog(Light.nullLight());
      }
    });
    
    Button helpButton = (Button) findViewById(R.id.button_help);
    helpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String message = "For help adding and removing lights, select 'Get Help!' below.";
        String url = getResources().getString(R.string.add_remove_lights_help_url);
        HelpDialogFactory.build(message, url, ActivityAddRemoveLights.this);
      }
    });
  }
  
  /**
   * The parameter shadows the field of the same name, so the dialog always acts on the light
   * passed in.
   */
  private void showConfirmDeleteLightDialog(final Light selectedLight){    
    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddRemoveLights.this);
      builder
        .setTitle("Delete Light")
        .setMessage("Delete Light : " + selectedLight.name + " (" + selectedLight.address + ")")
             .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            databaseHelper.databaseHelperLight.deleteLight(selectedLight);
            // Reloading after the delete removes the row from view and keeps lightList aligned
            // with the rows.
            prepareLightListView();
          }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            //CANCEL -- DO NOTHING
          }
        });
      AlertDialog dialog = builder.create();
      dialog.show();
      // Called after show() because an AlertDialog's buttons exist only once the dialog is shown.
      AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
  }
  
  private void showEditOrDeleteDialog(final Light selectedLight){
    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddRemoveLights.this);
    builder
      .setTitle(selectedLight.name + " (" + selectedLight.address + ")")
      .setMessage("What would you like to do with Light: " + selectedLight.name)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setPositiveButton("Edit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              showEditLightDialog(selectedLight);
            }
          })
          .setNeutralButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              showConfirmDeleteLightDialog(selectedLight);
            }
          })
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              //CANCEL -- DO NOTHING
            }
          });
          AlertDialog dialog = builder.create();
          dialog.show();
  }
  
  
  private void showEditLightDialog(Light selectedLight) {
    // This activity is passed in as the DialogObserver, which is how a save reaches
    // onPositiveButtonSelected.
    AddOrEditLightDialogFactory buildLightDialogFactory = new AddOrEditLightDialogFactory(this, selectedLight, databaseHelper);
    AlertDialog alertDialog = buildLightDialogFactory.build(this);
    alertDialog.show();
    AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(alertDialog, this);
  }

  @Override
  public void onPositiveButtonSelected(Light light, boolean lightAdded) {
    prepareLightListView();
  }
}
