/*
 * Lets the user mix a four-channel colour with sliders, send it to one light, to every light or to
 * a zone, and keep named favourite colours in the database. The spinner picks the target from a
 * list made of a synthetic All light, the database groups and the RGBW lights, and each selection
 * rebinds the Send and Locate buttons. StandardColorAdjustController holds the colour being
 * edited. Slider listeners write a channel into it, then the number labels and the preview are
 * redrawn from its adjusted values. Typed values reach the controller by moving a slider, while
 * chosen favourites are written into it and then pushed back out to the sliders. onCreate must
 * build the controller and the target list before the UI and buttons that read them.
 */
package com.soltavel.colorcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltavel.colorcontrol.adapters.ColorControlSpinnerAdapter;
import com.soltavel.colorcontrol.adapters.FavoriteListViewAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.colorcontrollers.StandardColorAdjustController;
import com.soltavel.colorcontrol.databaseobjects.ColorableObject;
import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;
import com.soltavel.colorcontrol.zones.ActivityUpdateZoneColor;

import java.util.ArrayList;

public class ActivityColorControl extends BluetoothActivity {

	/**
	 * Static, yet reassigned from the application's GlobalState in each onCreate; the target list
	 * and all the favourite dialogs read it.
	 */
	private static DatabaseHelper databaseHelper;
	private ColorPreviewCreator currentColorView;
	private GlobalState globalState;

	/**
	 * Slider listeners and favourites write into it, and every label, preview and send reads its
	 * adjusted values back.
	 */
	private StandardColorAdjustController colorController;

	// UI Component References
	private SeekBar redSeekBar;
	/**
	 * redText is the channel's label and redTextValue its number; both are tinted by channel
	 * strength, and the number is what textOnClick falls back to on an empty entry.
	 */
	private TextView redText;
	private TextView redTextValue;

	private SeekBar blueSeekBar;
	private TextView blueText;
	private TextView blueTextValue;

	private SeekBar greenSeekBar;
	private TextView greenText;
	private TextView greenTextValue;

	private SeekBar whiteSeekBar;
	/**
	 * White has only a value label, which shows the number but is never tinted.
	 */
	private TextView whiteTextValue;

	private Spinner colorableObjectsSpinner;

	/**
	 * Indexed the same as the spinner rows, so a spinner position maps straight to its target.
	 */
	private ArrayList<ColorableObject> colorableObjects;
	/**
	 * Either a Light or a LightZone, told apart by isLightZone(); configureBottomRowButtons casts
	 * it on that basis and dereferences it, so it must be set before that method first runs.
	 */
	private ColorableObject selectedColorableObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDatabaseHelper();

		setContentView(R.layout.activity_color_control);
		getActionBar().setTitle("Color Control");

		// Created before the UI setup, because setUpColorSelectionUI reads its adjusted values to
		// draw the first preview.
		colorController = new StandardColorAdjustController(new LightColor(0, 0, 0, 0, 100));

		// Order matters: the spinner setup sets selectedColorableObject to the All entry, and
		// configureBottomRowButtons dereferences it straight away.
		setUpLightSelectionSpinner();
		setUpColorSelectionUI();
		configureBottomRowButtons();
	}

	@Override
	public void parseData(String data) {
	}

	// Listens for the light selection spinner
	private class LightSelectorListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes colorableObjects directly; the buttons are then rebound because Send and
			// Locate behave differently for a zone, the All entry and a single light.
			selectedColorableObject = colorableObjects.get(pos);
			configureBottomRowButtons();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/** This allows you to click the word instead of manipulating the slider. **/
	private void textOnClick(final String colorName, final int colorMax, final TextView colorText, final SeekBar colorSeekBar) {
		// The number input type allows only digits, so a minus sign cannot be typed; parsing can
		// still fail on a number too large for an int, which the handler catches.
		final EditText input = new EditText(this);

		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Change " + colorName + " Value").setMessage("Enter a value for " + colorName + " 1 - " + colorMax).setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						String color = input.getText().toString();
						int colorValue;
						// An empty entry falls back to the value now shown, which keeps the
						// channel unchanged. Digits too long for an int are dropped.
						if (color.length() > 0) {
							try {
								colorValue = Integer.parseInt(color);
							} catch (NumberFormatException e) {
								return;
							}
						} else {
							colorValue = Integer.parseInt(colorText.getText().toString());
						}

						// Example with colorMax 1023: entering 512 passes the range check, so the
						// label shows 512 and the slider moves to getBarValueFromColor(512), and
						// that setProgress fires the slider listener, which writes the channel
						// into the controller. Entering 2000 fails the check, and nothing changes
						// and no message is shown.
						int barNumber = colorController.getBarValueFromColor(colorValue);

						if (colorValue >= 0 && colorValue <= colorMax) {
							colorText.setText(Integer.toString(colorValue));
							colorSeekBar.setProgress(barNumber);
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();
		// Runs after show(), so it works on the dialog once it is on screen.
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	}

	/**
	 * Called from onCreate and on every spinner selection; each call replaces the earlier click
	 * listeners, so the buttons always act on the current target.
	 */
	private void configureBottomRowButtons() {
		Button sendButton = (Button) findViewById(R.id.button_send);
		Button favoritesButton = (Button) findViewById(R.id.button_favorites);
		final Button locateButton = (Button) findViewById(R.id.button_Locate);

		// A zone is not written over Bluetooth here but handed to ActivityUpdateZoneColor, with
		// the zone id, the adjusted colour as JSON and the RGBW light type as JSON passed as
		// extras.
		if (selectedColorableObject.isLightZone()) {
			sendButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ActivityColorControl.this, ActivityUpdateZoneColor.class);
					intent.putExtra("zone", ((LightZone) selectedColorableObject).getId());
					// The colour is read at click time, not when the listener is bound, so slider
					// moves made after selecting the target are included.
					String lightColorGson = new Gson().toJson(colorController.getAdjustedLightColor());
					intent.putExtra("colorCode", lightColorGson);
					String lightTypeGson = new Gson().toJson(Light.LightType.RGBW);
					intent.putExtra("lightType", lightTypeGson);
					startActivity(intent);
				}
			});
			// Locate needs a single light's address, so it is off for zones.
			locateButton.setEnabled(false);
		} else {
			// The listener captures this light; picking another target rebinds Send through a
			// fresh call.
			final Light light = (Light) selectedColorableObject;
			sendButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Id -2 marks the synthetic All entry built in setUpLightSelectionSpinner, so
					// the colour goes to the target string all instead of an address. Both
					// branches send the adjusted colour together with the stored pass key.
					if (light.id == -2) {
						globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
								.writeColorToBluetooth(colorController.getAdjustedLightColor(), "all", SharedPreferencesHelper.getLightPassKey(ActivityColorControl.this), v.getContext());
					} else {
						globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
								.writeColorToBluetooth(colorController.getAdjustedLightColor(), light.address, SharedPreferencesHelper.getLightPassKey(ActivityColorControl.this), v.getContext());
					}
				}
			});
			// Same -2 rule: the All entry cannot be located.
			if (light.id == -2) {
				locateButton.setEnabled(false);
			} else {
				locateButton.setEnabled(true);
			}
		}

		locateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Light light = (Light) selectedColorableObject;
				// Repeats the enabled rule, so a click can only locate a single real light.
				if (!light.isLightZone() && light.id != -2) {
					globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(light.address);
				}
			}
		});

		favoritesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFavoritesMenuDialog();
			}
		});
	}

	private void setUpColorSelectionUI() {
		// Each channel row is tappable and opens textOnClick with its own value label and slider;
		// those fields are assigned further down but read only when a row is tapped, so they are
		// set by then.
		LinearLayout redBar = (LinearLayout) findViewById(R.id.red_bar);
		redBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				textOnClick("Red", 1023, redTextValue, redSeekBar);
			}
		});
		redSeekBar = (SeekBar) findViewById(R.id.seekBarRed);
		// A maximum of 1023 gives 1024 slider positions; getColorFromBarValue and
		// getBarValueFromColor convert between positions and channel values.
		redSeekBar.setMax(1023);
		redTextValue = (TextView) findViewById(R.id.textView_redValue);
		redText = (TextView) findViewById(R.id.textView_red);

		LinearLayout greenBar = (LinearLayout) findViewById(R.id.green_bar);
		greenBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				textOnClick("Green", 1023, greenTextValue, greenSeekBar);
			}
		});
		greenSeekBar = (SeekBar) findViewById(R.id.seekBarGreen);
		greenSeekBar.setMax(1023);
		greenTextValue = (TextView) findViewById(R.id.textView_greenValue);
		greenText = (TextView) findViewById(R.id.textView_green);

		LinearLayout blueBar = (LinearLayout) findViewById(R.id.blue_bar);
		blueBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				textOnClick("Blue", 1023, blueTextValue, blueSeekBar);
			}
		});
		blueSeekBar = (SeekBar) findViewById(R.id.seekBarBlue);
		blueSeekBar.setMax(1023);
		blueTextValue = (TextView) findViewById(R.id.textView_blueValue);
		blueText = (TextView) findViewById(R.id.textView_blue);

		LinearLayout whiteBar = (LinearLayout) findViewById(R.id.white_bar);
		whiteBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				textOnClick("White", 1023, whiteTextValue, whiteSeekBar);
			}
		});
		whiteSeekBar = (SeekBar) findViewById(R.id.seekBarWhite);
		whiteSeekBar.setMax(1023);
		whiteTextValue = (TextView) findViewById(R.id.textView_whiteValue);
		// With the RGB configuration the white row and slider are hidden and disabled, though the
		// white channel is still kept in the controller.
		if (SharedPreferencesHelper.getLightConfiguration(this).equalsIgnoreCase(SharedPreferencesHelper.RGB)) {
			whiteSeekBar.setEnabled(false);
			whiteSeekBar.setVisibility(View.GONE);
			whiteBar.setEnabled(false);
			whiteBar.setVisibility(View.GONE);
		}

		FrameLayout colorpreview = (FrameLayout) findViewById(R.id.colorcanvas);
		// The preview must exist before the slider listeners are attached, since each listener
		// redraws it.
		currentColorView = new ColorPreviewCreator(this, colorController.getAdjustedRed(), colorController.getAdjustedGreen(), colorController.getAdjustedBlue(), colorController.getAdjustedWhite(), 100);
		colorpreview.addView(currentColorView);

		setUpSeekBarEventListeners();
	}

	/**
	 * All four listeners follow one path: the slider position is converted to a channel value,
	 * written into the controller, and labels and preview are redrawn from the controller's
	 * adjusted values rather than the raw position. fromUser is ignored, so moves made by
	 * setProgress in textOnClick and in the favourite picker also update the controller.
	 */
	private void setUpSeekBarEventListeners() {
		// Set up red slider
		redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// updates the text with the progress of the seek bar
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int newRed = colorController.getColorFromBarValue(progress);
				colorController.updateRed(newRed);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// updates the text with the progress of the seek bar
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int newBlue = colorController.getColorFromBarValue(progress);
				colorController.updateBlue(newBlue);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// updates the text with the progress of the seek bar
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int newGreen = colorController.getColorFromBarValue(progress);
				colorController.updateGreen(newGreen);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// updates the text with the progress of the seek bar
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int newWhite = colorController.getColorFromBarValue(progress);
				colorController.updateWhite(newWhite);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void setUpLightSelectionSpinner() {
		colorableObjectsSpinner = (Spinner) findViewById(R.id.lightSelection);
		colorableObjectsSpinner.setOnItemSelectedListener(new LightSelectorListener());

		// Row order is the All entry at index 0, then every group, then the RGBW lights sorted by
		// name; the adapter is built on this same list, so spinner positions equal these indices.
		colorableObjects = new ArrayList<ColorableObject>();
		// Also becomes the initial selection, so the buttons have a target before the user picks
		// one.
		Light allLights = new Light(-2, "All", "", 0L, 0, 0);
		selectedColorableObject = allLights;
		colorableObjects.add(0, allLights);
		colorableObjects.addAll(databaseHelper.getAllGroups());
		colorableObjects.addAll(databaseHelper.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.RGBW));

		// Creating adapter for spinner
		ColorControlSpinnerAdapter dataAdapter = new ColorControlSpinnerAdapter(colorableObjects, getLayoutInflater());

		// attaching data adapter to spinner
		colorableObjectsSpinner.setAdapter(dataAdapter);
	}

	/**
	 * Both buttons reopen the favourites list, which is queried again, so after a delete the
	 * removed entry no longer appears.
	 */
	private void showConfirmDeleteFavoritesDialog(final Favorite favoriteToBeDeleted) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Favorite").setMessage("Delete Favorite : " + favoriteToBeDeleted.name + " ?").setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						databaseHelper.deleteFavorite(favoriteToBeDeleted);
						showSelectFavoriteDialog();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showSelectFavoriteDialog();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	}

	/**
	 * Entry point for the Favorites button: the positive button leads to picking a saved colour,
	 * the negative one to saving the current colour under a name.
	 */
	private void showFavoritesMenuDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Favorite Colors").setIcon(android.R.drawable.ic_menu_save).setPositiveButton("Select Favorite", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSelectFavoriteDialog();
			}
		}).setNegativeButton("Save Current Color to Favorites", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSaveNewFavoriteDialog();

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	}

	/**
	 * Shows a fixed notice built around the app name from resources; both buttons only close it.
	 */
	private void showFeatureNotAvailable() {
		final String companyName = getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Demo").setMessage("Thank you for trying out the NEW " + companyName + " App! This feature will be available when the full version is released.")
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setNegativeButton("-->Negative Button<--", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	}

	private void showSaveNewFavoriteDialog() {
		String title = "New Favorite";
		String positiveButtonText = "Save";
		String negativeButtonText = "Cancel";
		DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name field is looked up in the dialog by R.id.name at click time, so the
				// text is read only when Save is pressed; an empty name is saved as it is.
				EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.name);
				String name = editText.getText().toString();
				// Stores the controller's currentColor channels rather than the adjusted values
				// shown in the labels; picking the favourite later passes them back through
				// updateRed and the other setters.
				int red = colorController.currentColor.red;
				int green = colorController.currentColor.green;
				int blue = colorController.currentColor.blue;
				int white = colorController.currentColor.white;
				Favorite favorite = new Favorite(-1, name, red, green, blue, white);
				databaseHelper.addFavorite(favorite);
			}
		};
		DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		SingleEditTextDialog.build(title, positiveButtonText, positiveButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener, this);
	}

	/** Allows the user to select a previously saved favorite color **/
	private void showSelectFavoriteDialog() {

		// Queried on every open, which is how deletions made in the confirm dialog show up.
		ArrayList<Favorite> favoriteList = databaseHelper.getAllFavorites();
		FavoriteListViewAdapter adapter = new FavoriteListViewAdapter(this, R.layout.favorite_color_list_item, favoriteList);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The null listener is replaced by the list-view listeners set below, which dismiss the
		// dialog themselves.
		builder.setTitle("Favorites").setIcon(android.R.drawable.btn_star).setAdapter(adapter, null);
		final AlertDialog dialog = builder.create();
		// Rows must not take focus, or they could swallow the clicks the list listeners rely on;
		// no row stays checked.
		dialog.getListView().setItemsCanFocus(false);
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Favorite favorite = (Favorite) parent.getItemAtPosition(position);
				// The favourite goes into the controller first; setProgress on the sliders then
				// fires their listeners, which write each channel again after the round trip
				// through bar values and redraw the preview.
				colorController.updateRed(favorite.red);
				colorController.updateGreen(favorite.green);
				colorController.updateBlue(favorite.blue);
				colorController.updateWhite(favorite.white);
				updateUISeekBarsWithColorControllerAdjusters();
				// Called here as well, because a slider whose position does not change fires no
				// listener.
				updateUITextWithColorControllerAdjusters();
				dialog.dismiss();
			}
		});
		dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Favorite favorite = (Favorite) parent.getItemAtPosition(position);
				showConfirmDeleteFavoritesDialog(favorite);
				// The confirmation reopens the list. Returning true consumes the long press, so
				// the favourite is not also applied.
				dialog.dismiss();
				return true;
			}

		});

		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	}

	/**
	 * Turns each adjusted channel back into a slider position, the reverse of the
	 * getColorFromBarValue step in the listeners.
	 */
	private void updateUISeekBarsWithColorControllerAdjusters() {
		redSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedRed()));
		greenSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedGreen()));
		blueSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedBlue()));
		whiteSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedWhite()));
	}

	/** Updates the text to reflect the color controller's current values. **/
	private void updateUITextWithColorControllerAdjusters() {

		// Each label is tinted toward its channel: the value is quartered, capped at 255 and
		// subtracted from the other two components. Example: red 512 gives 128, so rgb(255, 127,
		// 127); red 1023 gives 255, so pure red; red 0 leaves white.
		int red = colorController.getAdjustedRed();
		redTextValue.setText(Integer.toString(red));
		redTextValue.setTextColor(Color.rgb(255, 255 - Math.min(red / 4, 255), 255 - Math.min(red / 4, 255)));
		redText.setTextColor(Color.rgb(255, 255 - Math.min(red / 4, 255), 255 - Math.min(red / 4, 255)));

		int green = colorController.getAdjustedGreen();
		greenTextValue.setText(Integer.toString(green));
		greenTextValue.setTextColor(Color.rgb(255 - Math.min(green / 4, 255), 255, 255 - Math.min(green / 4, 255)));
		greenText.setTextColor(Color.rgb(255 - Math.min(green / 4, 255), 255, 255 - Math.min(green / 4, 255)));

		int blue = colorController.getAdjustedBlue();
		blueTextValue.setText(Integer.toString(blue));
		blueTextValue.setTextColor(Color.rgb(255 - Math.min(blue / 4, 255), 255 - Math.min(blue / 4, 255), 255));
		blueText.setTextColor(Color.rgb(255 - Math.min(blue / 4, 255), 255 - Math.min(blue / 4, 255), 255));

		// White gets only its number, with no tint.
		int white = colorController.getAdjustedWhite();
		whiteTextValue.setText(Integer.toString(white));
	}

	/** Updates the color preview in order to reflect the seek bars. **/
	private void updateColorViewWithColorControllerAdjusters() {
		// Red, green and blue are passed unscaled while white is quartered, so a white of 1023
		// reaches the preview as 255.
		currentColorView.updateRed(colorController.getAdjustedRed());
		currentColorView.updateGreen(colorController.getAdjustedGreen());
		currentColorView.updateBlue(colorController.getAdjustedBlue());
		currentColorView.updateWhite(colorController.getAdjustedWhite() / 4);
	}
}
