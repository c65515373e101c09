/*
 * Runs a "Hop Test" screen on top of the color-control layout. Four seek bars (0–1023) feed one
 * StandardColorAdjustController, and that controller is the shared state read by the value labels,
 * the preview view, the favorites dialogs and the send button. A spinner picks a target: an "All"
 * placeholder, a group, or an RGBW light. Each selection rebinds the bottom-row buttons. Zones are
 * sent to ActivityUpdateZoneColor as Gson extras, single lights support only a Bluetooth locate,
 * and favorites are read and written through DatabaseHelper. onCreate must build the controller
 * and the spinner before the views and buttons that read them.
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

/**
 * Activity that receives Bluetooth callbacks through BluetoothActivity but ignores all incoming
 * data. Its work is turning seek bar and dialog input into controller state, and sending that
 * state onward for zones.
 */
public class ActivityHopTest extends BluetoothActivity {
    /**
     * Application object cast to GlobalState; it supplies the database helper and the Bluetooth
     * connection manager used by the locate button.
     */
    private GlobalState globalState;

    /**
     * Static, so it is shared by every instance of this activity and reassigned on each onCreate.
     */
    private static DatabaseHelper databaseHelper;

    private TextView redText, greenText, blueText;
    /**
     * Created once in setUpColorSelectionUI; afterwards only its update methods are called, from
     * updateColorViewWithColorControllerAdjusters.
     */
    private ColorPreviewCreator currentColorView;

    private SeekBar redSeekBar, greenSeekBar, blueSeekBar, whiteSeekBar;
    private TextView redTextValue, greenTextValue, blueTextValue, whiteTextValue;

    private Spinner colorableObjectsSpinner;
    /**
     * Holds entries in the same order as the spinner adapter, so a spinner position indexes this
     * list directly.
     */
    private ArrayList<ColorableObject> colorableObjects;
    /**
     * Current target, starting as the "All" placeholder. Click listeners read it at click time, so
     * they act on the latest spinner choice.
     */
    private ColorableObject selectedColorableObject;

    /**
     * Single source of truth for the color; seek bars write into it and labels, preview, favorites
     * and send read from it.
     */
    private StandardColorAdjustController colorController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDatabaseHelper();

        setContentView(R.layout.activity_color_control);
        getActionBar().setTitle("Hop Test");

        // Must exist before setUpColorSelectionUI, which reads its adjusted values to build the
        // preview.
        colorController = new StandardColorAdjustController(new LightColor(0, 0, 0, 0, 100));

        // Runs before configureBottomRowButtons because it sets selectedColorableObject, which
        // that method dereferences at once.
        setUpLightSelectionSpinner();
        setUpColorSelectionUI();
        configureBottomRowButtons();

        Button buttonSave = (Button) findViewById(R.id.button_save);
        // Save stays disabled and greyed out; its listener only opens the demo notice.
        buttonSave.setEnabled(false);
        buttonSave.setTextColor(getResources().getColor(R.color.greyed_out_text));
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeatureNotAvailable();
            }
        });

    }

    @Override
    public void parseData(String message) {
        // Incoming data is ignored here.
    }

    /**
     * Opens a numeric-input dialog for one channel. It does not touch the controller directly; it
     * moves the seek bar, and the seek bar listener updates the controller.
     */
    private void textOnClick(final String colorName, final int colorMax, final TextView colorText, final SeekBar colorSeekBar) {

        AlertDialog.Builder alert;
        final EditText input;
        input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        alert = new AlertDialog.Builder(this);
        alert.setTitle("Change " + colorName + " Value")
                .setMessage("Enter a value for " + colorName + " 1 - " + colorMax)
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A blank entry falls back to the label's current text, so pressing Ok on
                        // an empty field keeps the current value.
                        String color = input.getText().toString();
                        int colorValue;
                        if (color.length() > 0) {
                            try {
                                colorValue = Integer.parseInt(color);
                            } catch (NumberFormatException e) {
                                // Input that cannot be parsed, such as a number too large for an
                                // int, closes the dialog with nothing changed.
                                return;
                            }
                        } else {
                            colorValue = Integer.parseInt(colorText.getText().toString());
                        }

                        int barNumber = colorController.getBarValueFromColor(colorValue);
                        // Values outside 0..colorMax are dropped silently. With colorMax 1023, an
                        // entry of 2000 changes nothing.
                        if (colorValue >= 0 && colorValue <= colorMax) {
                            colorText.setText(Integer.toString(colorValue));
                            // setProgress fires the bar's onProgressChanged, which converts the
                            // position back through getColorFromBarValue and refreshes the labels
                            // and the preview.
                            colorSeekBar.setProgress(barNumber);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                });

        AlertDialog dialog = alert.create();
        dialog.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    /**
     * Rebinds Send and Locate for the current selection. It is called from onCreate and again on
     * every spinner selection, so each call replaces the previous listeners.
     */
    private void configureBottomRowButtons() {
        Button buttonSend = (Button) findViewById(R.id.button_send);
        Button buttonFavorites = (Button) findViewById(R.id.button_favorites);
        Button buttonLocate = (Button) findViewById(R.id.button_Locate);

        // Zone branch: Send hands the color to ActivityUpdateZoneColor instead of writing to
        // Bluetooth from here.
        if (selectedColorableObject.isLightZone()) {
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityHopTest.this, ActivityUpdateZoneColor.class);
                    intent.putExtra("zone", ((LightZone) selectedColorableObject).getId());
                    Gson gson = new Gson();
                    // The extras carry the zone id, the adjusted LightColor serialised as JSON
                    // under "colorCode", and the RGBW light type as JSON under "lightType".
                    String lightColorGson = gson.toJson(colorController.getAdjustedLightColor());
                    intent.putExtra("colorCode", lightColorGson);
                    String lightTypeGson = gson.toJson(Light.LightType.RGBW);
                    intent.putExtra("lightType", lightTypeGson);
                    startActivity(intent);
                }
            });
            // Locate is disabled for zones because its listener casts the selection to Light.
            buttonLocate.setEnabled(false);
        } else {
            // Captured when the buttons are bound; the binding is redone on each selection, so it
            // matches the current choice.
            final Light light = (Light) selectedColorableObject;
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!light.isLightZone() && light.id != -2)  {
                        // Sending a color to a single light is not implemented.
                    }
                }
            });
            buttonLocate.setEnabled(true);
        }

        // Bound in both branches but enabled only for lights. It reads selectedColorableObject
        // when clicked, not when bound.
        buttonLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Light light = (Light) selectedColorableObject;
                // The "All" placeholder (id -2) has no single address, so it is skipped along with
                // zones.
                if (!light.isLightZone() && light.id != -2) {
                    globalState.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(light.address);
                }
            }
        });

        buttonFavorites.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFavoritesMenuDialog();
            }
        });
    }

    /**
     * Wires the four channel rows. Tapping a row opens textOnClick for numeric entry, and each bar
     * covers 0..1023, the same limit passed to the dialog.
     */
    private void setUpColorSelectionUI() {

        LinearLayout redBar = (LinearLayout) findViewById(R.id.red_bar);
        redBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOnClick("Red", 1023, redTextValue, redSeekBar);
            }
        });
        redSeekBar = (SeekBar) findViewById(R.id.seekBarRed);
        redSeekBar.setMax(1023);
        redTextValue = (TextView) findViewById(R.id.textView_redValue);
        redText = (TextView) findViewById(R.id.textView_red);

        LinearLayout greenBar = (LinearLayout) findViewById(R.id.green_bar);
        greenBar.setOnClickListener(new View.OnClickListener() {
            @Override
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
            @Override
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
            @Override
            public void onClick(View v) {
                textOnClick("White", 1023, whiteTextValue, whiteSeekBar);
            }
        });
        whiteSeekBar = (SeekBar) findViewById(R.id.seekBarWhite);
        whiteSeekBar.setMax(1023);
        whiteTextValue = (TextView) findViewById(R.id.textView_whiteValue);

        // In RGB configuration the white row and bar are hidden and disabled. The controller still
        // holds a white value, which favorites can set.
        String lightConfiguration = SharedPreferencesHelper.getLightConfiguration(this);

        if (lightConfiguration.equalsIgnoreCase(SharedPreferencesHelper.RGB)) {
            whiteSeekBar.setEnabled(false);
            whiteSeekBar.setVisibility(View.GONE);

            whiteBar.setEnabled(false);
            whiteBar.setVisibility(View.GONE);
        }

        FrameLayout colorpreview = (FrameLayout) findViewById(R.id.colorcanvas);
        // The preview starts from the controller's current adjusted values, so the controller must
        // already exist.
        currentColorView = new ColorPreviewCreator(this, colorController.getAdjustedRed(), colorController.getAdjustedGreen(), colorController.getAdjustedBlue(), colorController.getAdjustedWhite(), 100);
        colorpreview.addView(currentColorView);

        // Called last because the listeners dereference all four seek bars and label fields
        // assigned above.
        setUpSeekBarEventListeners();
    }

    /**
     * Gives all four bars the same handler pattern. onProgressChanged fires for user drags and for
     * programmatic setProgress, so dialog entry and favorites also flow through here.
     */
    private void setUpSeekBarEventListeners() {
        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar position is converted to a channel value before it goes into the controller;
                // labels and preview then read the controller's adjusted values, not the raw
                // position.
                int newRed = colorController.getColorFromBarValue(progress);
                colorController.updateRed(newRed);
                updateUITextWithColorControllerAdjusters();
                updateColorViewWithColorControllerAdjusters();
            }

        });

        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newBlue = colorController.getColorFromBarValue(progress);
                colorController.updateBlue(newBlue);
                updateUITextWithColorControllerAdjusters();
                updateColorViewWithColorControllerAdjusters();
            }
        });

        greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newGreen = colorController.getColorFromBarValue(progress);
                colorController.updateGreen(newGreen);
                updateUITextWithColorControllerAdjusters();
                updateColorViewWithColorControllerAdjusters();
            }
        });

        whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newWhite = colorController.getColorFromBarValue(progress);
                colorController.updateWhite(newWhite);
                updateUITextWithColorControllerAdjusters();
                updateColorViewWithColorControllerAdjusters();
            }

        });
    }

    private void setUpLightSelectionSpinner() {
        colorableObjectsSpinner = (Spinner) findViewById(R.id.lightSelection);
        // The listener is set before the adapter. Once items exist, each selection, including the
        // spinner's own initial one, rebinds the bottom buttons.
        colorableObjectsSpinner.setOnItemSelectedListener(new LightSelectorListener());


        colorableObjects = new ArrayList<>();
        // Placeholder entry (id -2) standing for all lights.
        Light allLights = new Light(-2, "All", "", 0L, 0, 0);
        selectedColorableObject = allLights;
        // Order is the placeholder at index 0, then all groups, then RGBW lights sorted by name.
        // The adapter and LightSelectorListener rely on this same order.
        colorableObjects.add(0, allLights);
        colorableObjects.addAll(databaseHelper.getAllGroups());
        colorableObjects.addAll(databaseHelper.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.RGBW));

        ColorControlSpinnerAdapter dataAdapter = new ColorControlSpinnerAdapter(colorableObjects, getLayoutInflater());

        colorableObjectsSpinner.setAdapter(dataAdapter);
    }

    /**
     * Asks before deleting. Both Delete and Cancel reopen the favorites list, so the user returns
     * to where the long press started.
     */
    private void showConfirmDeleteFavoritesDialog(final Favorite favoriteToBeDeleted) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Delete Favorite")
            .setMessage("Delete Favorite : " + favoriteToBeDeleted.name + " ?")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // Deletes first, then reopens the list; showSelectFavoriteDialog re-reads the
                    // database, so the removed entry is gone.
                    databaseHelper.deleteFavorite(favoriteToBeDeleted);
                    showSelectFavoriteDialog();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    showSelectFavoriteDialog();
                }
            });

        AlertDialog dialogObj = dialog.create();
        dialogObj.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialogObj, this);
    }

    /**
     * Entry point from the Favorites button, with two paths: pick a saved color, or save the
     * current one.
     */
    private void showFavoritesMenuDialog() {

        AlertDialog.Builder favoritesMenu = new AlertDialog.Builder(this);

        favoritesMenu.setTitle("Favorite Colors").setIcon(android.R.drawable.ic_menu_save)
                .setPositiveButton("Select Favorite", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSelectFavoriteDialog();
                    }

                })
                .setNegativeButton("Save Current Color to Favorites", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSaveNewFavoriteDialog();
                    }
                });

        AlertDialog dialog = favoritesMenu.create();
        dialog.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    /**
     * Demo notice reached from the Save button; both buttons only close it.
     */
    private void showFeatureNotAvailable() {
        String companyName = getString(R.string.app_name);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Demo")
                .setMessage("Thank you for trying out the NEW " + companyName + " App! This feature will be available when the full version is released.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Nothing to do here but close window
                    }

                }).setNegativeButton("-->Negative Button<--", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        AlertDialog dialogObj = dialog.create();
        dialogObj.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialogObj, this);
    }

    /**
     * Saves the current color under a user-typed name, using a dialog built by
     * SingleEditTextDialog.
     */
    private void showSaveNewFavoriteDialog() {

        String title = "New Favorite";
        String positiveButtonText = "Save";
        String negativeButtonText = "Cancel";
        DialogInterface.OnClickListener positiveButtonOnClickListener =
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Dialog d = (Dialog) dialog;
                        // The name field is looked up on the dialog passed to the callback, so the
                        // layout built by SingleEditTextDialog must contain R.id.name.
                        EditText editText = (EditText) d.findViewById(R.id.name);
                        String name = editText.getText().toString();
                        // Reads the controller's currentColor fields rather than the getAdjusted*
                        // values used by the labels and preview.
                        int red = colorController.currentColor.red;
                        int green = colorController.currentColor.green;
                        int blue = colorController.currentColor.blue;
                        int white = colorController.currentColor.white;
                        // The name is stored as typed, including an empty string; the database
                        // helper receives id -1.
                        Favorite favorite = new Favorite(-1, name, red, green, blue, white);
                        databaseHelper.addFavorite(favorite);
                    }
                };
        DialogInterface.OnClickListener negativeButtonOnClickListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                };

        SingleEditTextDialog.build(title, positiveButtonText,
                positiveButtonOnClickListener, negativeButtonText,
                negativeButtonOnClickListener, this);

    }

    /**
     * Lists favorites fresh from the database on every call. A tap applies a favorite; a long
     * press offers deletion.
     */
    private void showSelectFavoriteDialog() {
        ArrayList<Favorite> favoriteList = databaseHelper.getAllFavorites();
        FavoriteListViewAdapter adapter = new FavoriteListViewAdapter(this, R.layout.favorite_color_list_item, favoriteList);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Favorites")
                .setIcon(android.R.drawable.btn_star).setAdapter(adapter, null);

        // The dialog is created but not yet shown so that listeners can be attached to its
        // ListView. The builder's adapter listener is null, so these handle all clicks.
        final AlertDialog dialog = builder.create();

        dialog.getListView().setItemsCanFocus(false);
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Favorite favorite = (Favorite) parent.getItemAtPosition(position);
                // The controller is updated first, then the bars are moved to match. Each bar
                // whose position changes fires its listener, which refreshes the labels and
                // preview.
                colorController.updateRed(favorite.red);
                colorController.updateGreen(favorite.green);
                colorController.updateBlue(favorite.blue);
                colorController.updateWhite(favorite.white);
                updateUISeekBarsWithColorControllerAdjusters();
                // Refreshes labels directly as well, covering channels whose bar position did not
                // change and so fired no listener.
                updateUITextWithColorControllerAdjusters();
                dialog.dismiss();
            }
        });
        dialog.getListView()
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   final int position, long id) {
                        final Favorite favorite = (Favorite) parent.getItemAtPosition(position);

                        // Opens the confirmation first and then dismisses this list; the
                        // confirmation reopens a fresh list afterward.
                        showConfirmDeleteFavoritesDialog(favorite);
                        dialog.dismiss();
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }

                });

        dialog.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    /**
     * Maps adjusted channel values back to bar positions with getBarValueFromColor, the inverse
     * direction of the seek bar listeners.
     */
    private void updateUISeekBarsWithColorControllerAdjusters() {
        redSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedRed()));
        greenSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedGreen()));
        blueSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedBlue()));
        whiteSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedWhite()));
    }

    /**
     * Shows each adjusted value and tints red, green and blue toward their channel as the value
     * grows. For red 0 the tint is rgb(255,255,255); for red 512 it is 512/4=128, giving
     * rgb(255,127,127); for red 1023 it is 255, giving pure red. The white label keeps its color.
     */
    private void updateUITextWithColorControllerAdjusters() {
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

        int white = colorController.getAdjustedWhite();
        whiteTextValue.setText(Integer.toString(white));
    }

    private void updateColorViewWithColorControllerAdjusters() {
        currentColorView.updateRed(colorController.getAdjustedRed());
        currentColorView.updateGreen(colorController.getAdjustedGreen());
        currentColorView.updateBlue(colorController.getAdjustedBlue());
        // Only white is divided by 4 before reaching the preview; for example 1023 becomes 255.
        // Red, green and blue are passed unscaled.
        currentColorView.updateWhite(colorController.getAdjustedWhite() / 4);
    }

    /**
     * Keeps selectedColorableObject in step with the spinner and rebinds the bottom buttons on
     * each change.
     */
    private class LightSelectorListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            // pos indexes colorableObjects directly because the adapter was built from this same
            // list in the same order.
            selectedColorableObject = colorableObjects.get(pos);
            configureBottomRowButtons();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
