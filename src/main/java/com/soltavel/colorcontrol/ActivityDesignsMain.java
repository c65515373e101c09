package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.soltavel.colorcontrol.adapters.PresetListAdapter;
import com.soltavel.colorcontrol.adapters.RemovePresetListViewAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;

import java.util.ArrayList;

/**
 * Lists the saved designs, adds or removes them, and opens ActivityDesignEdit when a design is
 * tapped.
 */
public class ActivityDesignsMain extends BluetoothActivity
{

	// DATA
	private GlobalState globalState;
	/**
	 * This field is static, so every instance shares it, and each onCreate reassigns it from
	 * GlobalState.
	 */
	private static DatabaseHelper databaseHelper;
	private  ArrayList<Preset> sceneList;
	/**
	 * This list holds the designs checked in the remove dialog until the confirm dialog acts on
	 * them. Cancel in either dialog and the confirm dialog's Remove clear it, and
	 * setUpSceneListView replaces it.
	 */
	protected  ArrayList<Preset> presetsSelectedToBeRemoved;
	private Preset selectedPreset;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState = ((GlobalState)getApplication()); 
		databaseHelper = globalState.getDatabaseHelper();
		setContentView(R.layout.activity_designs_main);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Designs");
		actionBar.setDisplayHomeAsUpEnabled(true);

		setUpBottomRowButtons();
		setUpSceneListView();
		setUpHelpBar();
	}
	
    @Override
    protected void onResume() 
    {
        super.onResume();
        // Rebuilds the options menu each time the activity returns to the foreground.
        invalidateOptionsMenu();
    }
	
	/**
	 * Only an empty name is rejected. A name of spaces has a length above zero and is saved.
	 */
	private void addNewPreset(String presetName)
	{
		
		if(presetName.length() > 0)
		{
			Preset newPreset = new Preset(-1, presetName, new ArrayList<LightInPreset>());
			
			// The scene id must be set before addPreset so that the stored design carries it.
			newPreset.sceneId = databaseHelper.databaseHelperPreset.getNextAvailableSceneId();
			
			this.databaseHelper.databaseHelperPreset.addPreset(newPreset);

			Toast.makeText(this, "Added Design!", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(this, "Invalid Design Name!", Toast.LENGTH_LONG).show();
		}
	}
		
	/**
	 * Each design's light links are deleted before the design itself. An empty list deletes
	 * nothing.
	 */
	private void deleteSelectedPresets(ArrayList<Preset> selectedPresetList)
	{
		// Delete all lights of the selected presets and the presets themselves from the DB.
		for(int i = 0; i < selectedPresetList.size(); i++)
		{
			// Grab a list of all the lights on the chosen preset to be deleted.
			ArrayList<LightInPreset> lightsToRemoveList = this.databaseHelper.databaseHelperLightInPreset.getAllLightsInPreset(selectedPresetList.get(i).id, selectedPresetList.get(i));
			
			// Delete all of the selected lights off of said preset.
			this.deleteSelectedLightsFromPreset(lightsToRemoveList);
			
			// Delete the selected preset.
			this.databaseHelper.databaseHelperPreset.deletePreset(selectedPresetList.get(i));
		}
	}
	
	/**
	 * Incoming Bluetooth data is ignored on this screen.
	 */
	@Override
	public void parseData(String data)
	{
		
	}

	private void deleteSelectedLightsFromPreset(ArrayList<LightInPreset> lightRemovalList)
	{
		// For each light that has been selected, delete the relationship between it and the specified preset from the database.
		for(int i = 0; i < lightRemovalList.size(); i++)
		{
			LightInPreset lightToBeRemoved = lightRemovalList.get(i);
			
			this.databaseHelper.databaseHelperLightInPreset.deleteLightInPreset(lightToBeRemoved);
		}
	}
	
	private void setUpBottomRowButtons()
	{
		Button addButton = (Button) findViewById(R.id.button_add);
		addButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick  (View v)
					{
						showNewPresetDialog();
					}	
				}
		);
		Button removeButton = (Button) findViewById(R.id.button_remove);
		removeButton.setOnClickListener(
				new View.OnClickListener()
				{
					
					@Override
					public void onClick  (View v)
					{
						
						showRemovePresetsDialog();
					}

				}
		);
		
	}

	private void setUpHelpBar()
	{
		Button helpButton = (Button) findViewById(R.id.button_help);
		helpButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick  (View v)
					{

						showHelpDialog();
					}

				}
		);


	}

	/**
	 * Reloads the designs from the database and is called again after every add or delete. Any
	 * pending removal selection is discarded each time.
	 */
	private void setUpSceneListView()
	{
		sceneList = databaseHelper.databaseHelperPreset.getAllPresets();
		presetsSelectedToBeRemoved = new ArrayList<Preset>();
	
		Preset[] presetListData = new Preset[sceneList.size()];
		for(int x = 0; x < sceneList.size(); x++)
		{
			// The adapter gets copies holding only id, name and lights. Taps still read sceneList
			// by position, so both must keep the same order.
			presetListData[x] = new Preset(sceneList.get(x).id, sceneList.get(x).name, sceneList.get(x).lightsInPreset);
		}
		
		PresetListAdapter adapter = 
				new PresetListAdapter(this, 
						R.layout.preset_list_view_row_item, presetListData);
		ListView listViewItems = (ListView)findViewById(R.id.list);
		listViewItems.setAdapter(adapter);

		listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public  void onItemClick  (AdapterView<?> parent, View  view, int  position, long  id)
			{
				Context context = view.getContext();
				selectedPreset = sceneList.get(position);
				Intent intent = new Intent();
				intent.setClass(context,  ActivityDesignEdit.class);
				Bundle bundle = new Bundle();
				// The editor receives only the preset id, under the key "ID".
				bundle.putInt("ID", selectedPreset.id);
				intent.putExtras(bundle);
				context.startActivity(intent);
			};

		});
	}
	private void showConfirmRemovePresetsDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm")
		.setMessage("Are you sure you want to remove " + presetsSelectedToBeRemoved.size() + " Design(s)?")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Remove Design(s)!", new DialogInterface.OnClickListener() 
				
		{
			// The order matters: delete first, then clear the selection, then rebuild the list
			// from the database.
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Remove the selected designs.
				deleteSelectedPresets(presetsSelectedToBeRemoved);
				
				// Clear the design list so we can avoid removing the designs again.
				presetsSelectedToBeRemoved.clear();
				
				// Call to re-initialize the view.
				setUpSceneListView();
			}
		}
				).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Clear the design list so we can avoid removing the designs.
						presetsSelectedToBeRemoved.clear();
					}
				});
		// The dialog is shown before formatting because AlertDialog buttons are only available
		// once it is shown.
		AlertDialog dialog = builder.create();
		dialog.show();
		
		//Format the AlertDialog
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	}

	private void showHelpDialog()
	{
		String helpMessage = "Designs allow you to save and easily switch between your favorite light configurations.\n\nFor help with setting up your designs, select 'Get Help!' below.";
		String helpUrl = getResources().getString(R.string.designs_help_url);
		HelpDialogFactory.build(helpMessage, helpUrl, this);
	}
	
	private void showNewPresetDialog()
	{

		String title = "New Design";
		String positiveButtonText = "Save";
		String negativeButtonText = "Cancel";
		DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				EditText editText = (EditText) ((Dialog)dialog).findViewById(R.id.name);
				addNewPreset(editText.getText().toString());
				setUpSceneListView();
			}
		};
		DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Cancel simply closes this dialog.
			}
		};
		SingleEditTextDialog.build(title, positiveButtonText, positiveButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener, this);
	}

	private void showRemovePresetsDialog()
	{
		//Present the user with a list of designs they can choose to delete.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The adapter is built over sceneList itself, so a click position indexes sceneList
		// directly. The null listener leaves check handling to the listener set below.
		builder.setTitle("Remove Designs")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setAdapter(new RemovePresetListViewAdapter(this, R.layout.light_in_preset_checked_list_view_item, sceneList), null)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			// OK with nothing checked still opens the confirm dialog, which then reports 0
			// designs.
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Display a confirmation dialog before removing anything.
				showConfirmRemovePresetsDialog();
			}
		}
				)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Clear the design list so the next removal starts with nothing checked.
						presetsSelectedToBeRemoved.clear();
					}
				});
		AlertDialog dialog = builder.create();
		
		//Items take no focus so the list view handles the clicks.
		dialog.getListView().setItemsCanFocus(false);
		
		//Several items can be checked.
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		dialog.getListView().setOnItemClickListener(new OnRemovePresetListItemClickListener());
		dialog.show();

		//Format the AlertDialog
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	}

	/**
	 * Keeps presetsSelectedToBeRemoved in step with each row's checked state. The contains test
	 * limits removal to designs that were added.
	 */
	private class OnRemovePresetListItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
	        // When clicked, update the list of designs to be removed.
			CheckedTextView textView = (CheckedTextView) view;
			Preset selectedPreset = sceneList.get(position);
			if(textView.isChecked())
			{
				presetsSelectedToBeRemoved.add(selectedPreset);
			}
			else if (presetsSelectedToBeRemoved.contains(selectedPreset))
			{
				presetsSelectedToBeRemoved.remove(selectedPreset);
			}			
		}
	}
}
