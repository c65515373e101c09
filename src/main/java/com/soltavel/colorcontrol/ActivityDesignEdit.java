/*
 * Shows the lights stored in one preset (a "design"), lets the user add, edit and remove them, and
 * sends their colors to the lights over Bluetooth. onCreate loads the preset from the "ID" extra,
 * and setUpSceneListView reloads it and its lights from the database on every call, including from
 * onResume. getLightVersionFromList picks the send path: all-VERSION0210 lists use scenes
 * (SetPreset, RemovePreset, scene recall), and anything else gets plain colors through
 * SendOutPreset. The background tasks write the shared currentSendingRow, which parseData and the
 * adapter read to match scene replies. The removal dialog fills lightSelectedToBeRemoved and
 * lightsToRemove together, and both are cleared after a removal or a cancel.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavel.colorcontrol.adapters.LightInPresetListAdapter;
import com.soltavel.colorcontrol.adapters.LightInPresetListViewWithCheckBoxAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.LightVersion;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.ListOfLightsDialogFactory;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ActivityDesignEdit extends BluetoothActivity {
	private Bundle bundle;
	private Preset preset;
	private ArrayList<LightInPreset> lightList;

	/**
	 * Index into lightList of the light being sent, or -1 when no task is sending; tasks set it
	 * per row and reset it in onPostExecute, and parseData ignores replies while it is out of
	 * range.
	 */
	private int currentSendingRow = -1;

	/**
	 * Static, so it is shared by every instance, but each onCreate reassigns it from GlobalState.
	 */
	private static DatabaseHelper databaseHelper;
	private LightInPresetListAdapter mAdapter;

	/**
	 * Keys are list positions of the lights checked in the removal dialog, kept in step with
	 * lightSelectedToBeRemoved; RemovePreset walks these keys to find which rows to send to.
	 */
	private SparseBooleanArray lightsToRemove;

	/**
	 * The checked LightInPreset objects themselves; their count appears in the confirmation text
	 * and they are what gets deleted from the database.
	 */
	protected ArrayList<LightInPreset> lightSelectedToBeRemoved;

	private ProgressDialog waitingWhileSendingOut;

	private boolean isDeletingLights;

	private GlobalState globalState;

	/**
	 * Matches a reply of "F3" followed by six hex digits; parseData treats those six characters as
	 * the light's address.
	 */
	Pattern sceneResponsePattern = Pattern.compile("F3[0-9a-fA-F]{6}");

	/**
	 * Cannot be cancelled by the user, so it stays up until a task's onPostExecute dismisses it.
	 */
	private void buildProgressDialog() {
		waitingWhileSendingOut = new ProgressDialog(ActivityDesignEdit.this);
		waitingWhileSendingOut.setMessage("Sending design to your lights, Please wait...");
		waitingWhileSendingOut.setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		globalState = (GlobalState) this.getApplication();
		databaseHelper = globalState.getDatabaseHelper();

		Intent intent = getIntent();
		bundle = intent.getExtras();
		// The bundle is kept in a field because setUpSceneListView re-reads the preset with the
		// same "ID" key on every refresh.
		preset = databaseHelper.databaseHelperPreset.getPreset(bundle.getInt("ID"));

		setContentView(R.layout.activity_designs_edit);
		ActionBar actionBar = this.getActionBar();
		actionBar.setTitle("Designs");
		actionBar.setDisplayHomeAsUpEnabled(true);

		TextView textViewTitle = (TextView) this.findViewById(R.id.text_view_title);
		textViewTitle.setText(preset.name);

		lightSelectedToBeRemoved = new ArrayList<LightInPreset>();

		lightsToRemove = new SparseBooleanArray();

		buildProgressDialog();

		setUpSceneListView();
		setUpBottomRowButtons();

		// Replaces any previously registered response patterns with the single scene-reply
		// pattern.
		globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns.clear();
		globalState.bluetoothConnectionManager.getBluetoothController().expectedResponsePatterns
		        .add(sceneResponsePattern);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.invalidateOptionsMenu();
		// Re-reading here picks up lights added or edited in ActivityDesignLightEdit; the buttons
		// are rebuilt too, because the Set button's visibility depends on the reloaded list's
		// versions.
		setUpSceneListView();
		setUpBottomRowButtons();
	}

	@Override
	public void parseData(String data) {
		// Accepts a reply only while a row is being sent and the data is at least eight characters
		// starting "F3". Example: row 2 and data "F3A1B2C3" give address "A1B2C3", and only if
		// lightList.get(2) has that address is it flagged, saved and redrawn; replies from any
		// other light are dropped.
		if (currentSendingRow >= 0 && currentSendingRow < lightList.size() && data.length() >= 8
		        && data.charAt(0) == 'F' && data.charAt(1) == '3') {
			String address = data.substring(2, 8);
			final LightInPreset lightInPreset = lightList.get(currentSendingRow);
			if (lightInPreset.lightRef.address.equals(address)) {
				lightInPreset.sceneHasBeenSet = true;
				databaseHelper.databaseHelperLightInPreset.updateLightInPreset(lightInPreset);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setUpBottomRowButtons() {
		Button addLightsButton = (Button) this.findViewById(R.id.button_add);
		String addLightButtonText = "Add\nLights";
		addLightsButton.setText(addLightButtonText);
		addLightsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Context context = v.getContext();
				Intent intent = new Intent();
				intent.setClass(context, ActivityDesignLightEdit.class);
				Bundle bundle = new Bundle();
				// Passes -1 for both the zone and its position, whereas the item-click path passes
				// the chosen light's id and row.
				bundle.putInt("ZoneID", -1);
				bundle.putInt("ZoneInPresetPosition", -1);
				bundle.putInt("PresetID", preset.id);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		Button sendPresetButton = (Button) this.findViewById(R.id.button_send);
		sendPresetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LightVersion sendingVersion = getLightVersionFromList();
				// For an all-VERSION0210 list this only recalls the scene already stored under
				// preset.sceneId; any other result sends each light's color one by one.
				if (sendingVersion == LightVersion.VERSION0210) {
					globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
					        .writeRecallSceneBluetooth(preset.sceneId);
				} else {
					buildProgressDialog();
					new SendOutPreset(v.getContext()).execute(preset);
				}
			}
		});

		final Button setPresetButton = (Button) this.findViewById(R.id.button_set);

		// The Set button is shown only for an all-VERSION0210 list; its click handler checks
		// again, since the list may have changed since setup.
		LightVersion sendingVersion = getLightVersionFromList();
		if (sendingVersion == LightVersion.VERSION0210) {
			setPresetButton.setVisibility(View.VISIBLE);
		} else {
			setPresetButton.setVisibility(View.GONE);
		}

		setPresetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LightVersion sendingVersion = getLightVersionFromList();
				if (sendingVersion == LightVersion.VERSION0210) {
					// With sendAllLights true, the row argument is ignored and every light in the
					// preset is sent.
					new SetPreset(v.getContext(), true, 0).execute(preset);
				}
			}
		});

		Button removeLightsButton = (Button) this.findViewById(R.id.button_remove);
		String removeLightButtonText = "Remove\nLights";
		removeLightsButton.setText(removeLightButtonText);
		removeLightsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRemoveLightsDialog();
			}
		});
	}

	/**
	 * A stored connection type of 1 forces VERSION0207 whatever the lights report. Otherwise the
	 * result starts as VERSION0210 and becomes VERSIONUNKNOWN once any light differs, e.g.
	 * versions [0210, 0207, 0210] give VERSIONUNKNOWN. An empty list gives VERSION0210.
	 */
	private LightVersion getLightVersionFromList() {
		LightVersion sendingVersion;
		if (SharedPreferencesHelper.getBluetoothConnectionType(this) == 1) {
			sendingVersion = LightVersion.VERSION0207;
		} else {

			sendingVersion = LightVersion.VERSION0210;
			for (int i = 0; i < lightList.size(); i++) {
				LightInPreset lightInPreset = lightList.get(i);
				if (lightInPreset.lightRef.versionNumber != sendingVersion) {
					sendingVersion = LightVersion.VERSIONUNKNOWN;
				}
			}
		}
		return sendingVersion;
	}

	public void setUpSceneListView() {
		// Reloads the preset and its lights and builds a fresh adapter starting from the current
		// currentSendingRow, so any edits made elsewhere show up.
		preset = databaseHelper.databaseHelperPreset.getPreset(bundle.getInt("ID"));
		lightList = databaseHelper.databaseHelperLightInPreset.getAllLightsInPreset(preset.id, preset);
		mAdapter = new LightInPresetListAdapter(this, R.layout.light_in_preset_list_view_row_item, lightList,
		        currentSendingRow);
		ListView listViewItems = (ListView) this.findViewById(R.id.list);
		listViewItems.setAdapter(mAdapter);

		listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				Context context = v.getContext();
				LightInPreset lightInPreset = lightList.get(position);
				final Light selectedLight = lightInPreset.lightRef;

				LightVersion sendingVersion = getLightVersionFromList();

				// The Set/Edit choice is offered only when the whole list and this light are
				// VERSION0210; otherwise the tap goes straight to the editor.
				if (sendingVersion == LightVersion.VERSION0210 && selectedLight.versionNumber == LightVersion.VERSION0210) {

					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDesignEdit.this);
					builder.setTitle("Set Scene or Edit.")
					        .setMessage("Do you want to set this light's scene color or edit the current color?")
					        .setPositiveButton("Set", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
							        // Sends the scene for just the tapped row.
							        new SetPreset(ActivityDesignEdit.this, false, position).execute(preset);
						        }
					        })
					        .setNeutralButton("Edit", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
							        Intent intent = new Intent();
							        intent.setClass(ActivityDesignEdit.this, ActivityDesignLightEdit.class);
							        Bundle bundle = new Bundle();
							        bundle.putInt("ZoneID", selectedLight.id);
							        bundle.putInt("ZoneInPresetPosition", position);
							        bundle.putInt("PresetID", preset.id);
							        intent.putExtras(bundle);
							        ActivityDesignEdit.this.startActivity(intent);

						        }
					        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {

						        }
					        });
					AlertDialog dialog = builder.create();
					dialog.show();
					AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, ActivityDesignEdit.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, ActivityDesignLightEdit.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ZoneID", selectedLight.id);
					bundle.putInt("ZoneInPresetPosition", position);
					bundle.putInt("PresetID", preset.id);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

			}
		});
	}

	/**
	 * Deletes the database rows only; callers clear the selections and refresh the list
	 * afterwards.
	 */
	private void deleteSelectedLightFromPreset(ArrayList<LightInPreset> lightRemovalList) {
		for (int i = 0; i < lightRemovalList.size(); i++) {
			LightInPreset lightToBeRemoved = lightRemovalList.get(i);
			databaseHelper.databaseHelperLightInPreset.deleteLightInPreset(lightToBeRemoved);
		}
	}

	private void showRemoveLightsDialog() {
		String title = "Remove Lights";
		DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showConfirmRemoveLightFromPresetDialog();
			}
		};
		// The check-box adapter wraps the same lightList, so positions reported by the item
		// listener are valid lightList indices.
		ListOfLightsDialogFactory.buildWithLightInPresets(title, positiveButtonOnClickListener,
		        removeLightListItemClickListener(), new LightInPresetListViewWithCheckBoxAdapter(this,
		                R.layout.light_in_preset_checked_list_view_item, lightList), lightList, this);
	}

	private void showConfirmRemoveLightFromPresetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDesignEdit.this);
		builder.setTitle("Confirm")
		        .setMessage(
		                "Are you sure you want to remove " + lightSelectedToBeRemoved.size()
		                        + " lights from the Design: " + preset.name + "?")
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setPositiveButton("Remove Lights!", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
				        LightVersion sendingVersion = getLightVersionFromList();
				        // An all-VERSION0210 list first writes a scene to each removed light
				        // through RemovePreset and deletes afterwards; other lists delete and
				        // refresh at once.
				        if (sendingVersion == LightVersion.VERSION0210) {
					        new RemovePreset(ActivityDesignEdit.this).execute();
				        } else {
					        deleteSelectedLightFromPreset(lightSelectedToBeRemoved);
					        lightSelectedToBeRemoved.clear();
					        lightsToRemove.clear();
					        setUpSceneListView();
				        }
			        }
		        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
				        // Clearing both collections keeps a later confirmation from counting or
				        // deleting lights picked this time.
				        lightSelectedToBeRemoved.clear();
				        lightsToRemove.clear();
			        }
		        });
		AlertDialog dialog = builder.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, ActivityDesignEdit.this);
	}

	private AdapterView.OnItemClickListener removeLightListItemClickListener() {

		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				CheckedTextView checkedTextView = (CheckedTextView) v;
				LightInPreset selectedLight = lightList.get(position);

				// A checked row is added to both collections and an unchecked one removed from
				// both; the contains test skips rows that were never added.
				if (checkedTextView.isChecked()) {
					lightSelectedToBeRemoved.add(selectedLight);
					lightsToRemove.put(position, true);
				} else {
					if (lightSelectedToBeRemoved.contains(selectedLight)) {
						lightSelectedToBeRemoved.remove(selectedLight);
						lightsToRemove.delete(position);
					}
				}
			}
		};
	}

	/**
	 * Writes each light's stored color as a scene for preset.sceneId, either for every light or
	 * for one row, holding the progress dialog up while it runs.
	 */
	private class SetPreset extends AsyncTask<Preset, Void, Void> {
		private final Context context;
		boolean canceled;
		boolean sendAllLights;
		int sendingRow;

		public SetPreset(Context context, boolean sendAllLights, int sendingRow) {
			this.context = context;
			this.sendAllLights = sendAllLights;
			this.sendingRow = sendingRow;
		}

		@Override
		protected Void doInBackground(Preset... params) {
			Preset p = params[0];
			canceled = false;
			if (sendAllLights) {
				// The loop counter is the shared field itself, so parseData and the adapter see
				// which row is in flight; rows come from p.lightsInPreset, while parseData indexes
				// lightList by the same number.
				for (currentSendingRow = 0; currentSendingRow < p.lightsInPreset.size() && !canceled; currentSendingRow++) {
					sendSetPreset(p);
				}
			} else {
				currentSendingRow = sendingRow;
				sendSetPreset(p);
			}
			return null;
		}

		private void sendSetPreset(Preset p) {
			LightInPreset current = p.lightsInPreset.get(currentSendingRow);
			final String address = current.lightRef.address;
			final LightColor temp = new LightColor(current.red, current.green, current.blue, current.white, 100);
			mAdapter.setCurrentSendingRow(currentSendingRow);
			// The write and the redraw run on the UI thread, while the 12-second sleep stays on
			// the worker thread, so each light gets that long to reply before the next row is
			// sent.
			runOnUiThread(new Runnable() {
				public void run() {
					globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
					        .writeSetSceneToBluetooth(temp, address, preset.sceneId);
					mAdapter.notifyDataSetChanged();
				}
			});

			try {
				Thread.sleep(12000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			if (!waitingWhileSendingOut.isShowing()) {
				waitingWhileSendingOut.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (waitingWhileSendingOut.isShowing()) {
				waitingWhileSendingOut.dismiss();
			}
			// Resetting to -1 makes parseData ignore any later replies and clears the adapter's
			// sending row.
			currentSendingRow = -1;
			mAdapter.setCurrentSendingRow(currentSendingRow);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends a fixed color as a scene to each light picked for removal, then deletes those lights
	 * from the preset once every write is done.
	 */
	private class RemovePreset extends AsyncTask<Void, Void, Void> {
		boolean canceled;
		private final Context context;

		public RemovePreset(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			canceled = false;
			// Positions refer to lightList as it was when the removal dialog was filled; each one
			// also becomes currentSendingRow so parseData can match the light's reply.
			for (int i = 0; i < lightsToRemove.size(); i++) {
				currentSendingRow = lightsToRemove.keyAt(i);
				LightInPreset current = lightList.get(currentSendingRow);
				final String address = current.lightRef.address;
				final LightColor temp = new LightColor(0xFFFF, 0x00, 0x00, 0x00, 100);
				mAdapter.setCurrentSendingRow(currentSendingRow);
				runOnUiThread(new Runnable() {
					public void run() {
						globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
						        .writeSetSceneToBluetooth(temp, address, preset.sceneId);
						mAdapter.notifyDataSetChanged();
					}
				});

				try {
					Thread.sleep(12000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (!waitingWhileSendingOut.isShowing()) {
				waitingWhileSendingOut.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (waitingWhileSendingOut.isShowing()) {
				waitingWhileSendingOut.dismiss();
			}
			currentSendingRow = -1;
			// Deletion waits until every scene write has finished; the selections are then cleared
			// and the list reloaded from the database.
			deleteSelectedLightFromPreset(lightSelectedToBeRemoved);
			lightSelectedToBeRemoved.clear();
			lightsToRemove.clear();
			mAdapter.setCurrentSendingRow(currentSendingRow);
			setUpSceneListView();
		}
	}

	/**
	 * Writes each light's stored color directly, with the pass key from preferences, pausing 5
	 * seconds per light; no reply is matched, because parseData only marks scene replies.
	 */
	private class SendOutPreset extends AsyncTask<Preset, Void, Void> {
		boolean canceled;
		private final Context context;

		public SendOutPreset(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Preset... params) {
			Preset p = params[0];
			canceled = false;
			for (int i = 0; !canceled && i < p.lightsInPreset.size(); i++) {
				currentSendingRow = i;
				LightInPreset current = p.lightsInPreset.get(i);
				final String address = current.lightRef.address;
				// The adapter's row is set on the worker thread, and only the redraw is posted to
				// the UI thread.
				mAdapter.setCurrentSendingRow(currentSendingRow);
				runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
				// Unlike the scene tasks, this write is called from the worker thread rather than
				// through runOnUiThread.
				globalState.bluetoothConnectionManager
				        .getBluetoothController()
				        .getCurrentCommandSet()
				        .writeColorToBluetooth(
				                new LightColor(current.red, current.green, current.blue, current.white, 100),
				                address,
				                SharedPreferencesHelper.getLightPassKey(ActivityDesignEdit.this),
				                context);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (!waitingWhileSendingOut.isShowing()) {
				waitingWhileSendingOut.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (waitingWhileSendingOut.isShowing()) {
				waitingWhileSendingOut.dismiss();
			}
			currentSendingRow = -1;
			mAdapter.setCurrentSendingRow(currentSendingRow);
			mAdapter.notifyDataSetChanged();
		}
	}
}
