/*
 * Runs a first-launch setup checklist of five rows, each with a checkbox and a label: pass key,
 * light configuration, Bluetooth device, light import and next steps. Each stepXComplete method
 * marks its row and wires that row to re-run the step. It also points the shared next button at
 * the following step and raises the static PROGRESS counter. The skip button reads PROGRESS to
 * skip the step after the furthest one reached. Bluetooth setup offers bonded devices first, then
 * unbonded ones found by a discovery scan that feeds the broadcast receiver, and saves the chosen
 * address to shared preferences. onCreate marks step one complete at once, so the flow opens at
 * light configuration.
 */
package com.soltavel.colorcontrol.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavel.colorcontrol.ActivityImportDatabaseFileListView;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.dialogs.MessageDialogFactory;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialogPackage;
import com.soltavel.colorcontrol.dialogs.SpinnerDialogPackage;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class Welcome extends Activity {

    /**
     * Request code for the import screen, matched in onActivityResult.
     */
    protected static final int IMPORT_LIGHTS = 0;
    /**
     * Equals Activity.RESULT_FIRST_USER (1), not RESULT_OK (-1), so the import screen has to
     * return exactly 1 for step four to count as complete.
     */
    public static final int IMPORT_SUCCESSFUL = 1;

    /**
     * Compared case-insensitively with the spinner selection; a selection matching neither
     * constant saves no configuration.
     */
    private static final String RGB_SELECTION = "RGB";
    private static final String RGBW_SELECTION = "RGBW";

    /**
     * Shared by every instance of this screen. It starts again at 0 in onCreate, and after that is
     * never lowered (see updateProgress). The skip button reads it to decide which step to skip.
     */
    private static int PROGRESS = 0;

    /**
     * The application object, cast once in onCreate; it supplies the Bluetooth connection manager
     * and the database helper.
     */
    private GlobalState globalState;

    /**
     * Re-pointed by every step method, so its listener and text lead to the step after the one
     * last marked.
     */
    private Button nextButton;
    /**
     * Enabled by step two and disabled by steps one and five; steps three and four leave it as it
     * is.
     */
    private Button skipButton;

    /**
     * Opens the import screen for a result; the outcome comes back through onActivityResult.
     */
    private final View.OnClickListener startLightImportOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), ActivityImportDatabaseFileListView.class);
            startActivityForResult(intent, IMPORT_LIGHTS);
        }
    };

    private final View.OnClickListener startLogInOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPassKeyDialog();
        }
    };

    private final View.OnClickListener startFinishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Both this path and the skip button at PROGRESS 4 pass false, so step five is marked skipped
     * either way.
     */
    private final View.OnClickListener startNextStepsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stepFiveComplete(false);
        }
    };

    private final View.OnClickListener startLightConfigurationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLightConfigurationDialog();
        }
    };

    /**
     * Checks the Bluetooth state on every click; when it is off, this only offers to turn it on,
     * and the user taps again to reach the device list.
     */
    private final View.OnClickListener startSetupBluetoothOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (globalState.bluetoothConnectionManager.isBluetoothEnabled()) {
                showPairedBluetoothDevicesDialog();
            }
            else {
                showEnableBluetoothDialog();
            }

        }
    };

    /**
     * Fills the scanned-device list while discovery runs; it receives nothing unless
     * startSearching has registered it.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Message.obtain();
            String action = intent.getAction();
            Log.d("DEBUG", "MESSAGE!");
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {


                Toast.makeText(context, "Device Found!", Toast.LENGTH_SHORT).show();

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // When nothing has been scanned yet there is no duplicate to check against, so the
                // first device goes straight in unless it is paired.
                if (arrayListBluetoothDevices.size() < 1 && !arrayListPairedBluetoothDevices.contains(device)) // this checks if the size of bluetooth device is 0,then add the
                {                                           // device to the arraylist.
                    detectedAdapter.add(device.getName() + "\n" + device.getAddress());
                    arrayListBluetoothDevices.add(device);
                    detectedAdapter.notifyDataSetChanged();
                } else {
                    // With at least one device already scanned, duplicates are found by address
                    // against both lists. For example, if two devices are listed and a second
                    // broadcast arrives for one of them, flag turns false and nothing is added. A
                    // new address becomes row 3 and list index 2, so the rows and the list stay
                    // aligned.
                    boolean flag = true;    // flag to indicate that particular device is already in the arlist or not

                    for (int i = 0; i < arrayListBluetoothDevices.size(); i++) {
                        if (device.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress())) {
                            flag = false;
                        }
                    }

                    for (int i = 0; i < arrayListPairedBluetoothDevices.size(); i++) {
                        if (device.getAddress().equals(arrayListPairedBluetoothDevices.get(i).getAddress())) {
                            flag = false;
                        }
                    }

                    if (flag == true) {
                        detectedAdapter.add(device.getName() + "\n" + device.getAddress());
                        arrayListBluetoothDevices.add(device);
                        detectedAdapter.notifyDataSetChanged();
                    }

                }

            }
        }
    };
    /**
     * Rows here and entries in arrayListBluetoothDevices are always appended together, so a row
     * index is also the list index; the scan dialog's click handler relies on this.
     */
    ArrayAdapter<String> detectedAdapter;
    ArrayList<BluetoothDevice> arrayListBluetoothDevices;
    /**
     * Stays null until loadBluetoothData sets it from the default adapter.
     */
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * Parallel to arrayListPaired: index i in both describes the same bonded device.
     */
    ArrayList<BluetoothDevice> arrayListPairedBluetoothDevices;
    ArrayList<String> arrayListPaired;
    ArrayAdapter<String> pairedAdapter;

    /**
     * Calls BluetoothDevice.createBond through reflection and unboxes its Boolean result. Any
     * reflection failure, or an exception thrown by the call, reaches the caller as an Exception.
     */
    private boolean createBond(BluetoothDevice btDevice)
            throws Exception {
        Class<?> mClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = mClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Builds fresh adapters and lists, replacing the old objects, so any dialog built after this
     * call uses the new ones. It runs in onCreate and again after the user agrees to enable
     * Bluetooth.
     */
    private void loadBluetoothData() {

// Intializing Bluetooth adapter

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

//intializing Arrayadapter for detected Bluetooth devices

        detectedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);

//intializing Array list for detected bluetooth.

        arrayListBluetoothDevices = new ArrayList<BluetoothDevice>();


// arrayList for paired bluetooth devices

        arrayListPairedBluetoothDevices = new ArrayList<BluetoothDevice>();
        arrayListPaired = new ArrayList<String>();
        // Backed by arrayListPaired, so edits to that list appear after notifyDataSetChanged.
        // detectedAdapter has no backing list and is changed through its own add and clear.
        pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListPaired);

    }

    /**
     * Checks the box, gives the label a single " - Complete!" suffix and colours it with the
     * accent colour.
     */
    private void markStepComplete(CheckBox checkBox, TextView textView) {

        checkBox.setChecked(true);
        String currentText = textView.getText().toString();
        String completeText = " - Complete!";
        String skippedText = " - Skipped!";

        // Removing the skipped suffix first means a step that was skipped and later done reads
        // "Label - Complete!" instead of "Label - Skipped! - Complete!".
        currentText = currentText.replace(skippedText, "");

        // The contains check stops repeated completions of the same step from stacking the suffix.
        if (!currentText.contains(completeText)) {
            textView.setText(currentText + completeText);
        }

        textView.setTextColor(getResources().getColor(R.color.accent));

    }

    /**
     * Adds " - Skipped!" once and colours the label with the main colour; an existing complete
     * suffix is left in place.
     */
    public void markStepSkipped(CheckBox checkBox, TextView textView) {

        checkBox.setChecked(true);
        String currentText = textView.getText().toString();
        String skippedText = " - Skipped!";

        if (!currentText.contains(skippedText)) {
            textView.setText(currentText + skippedText);
        }

        textView.setTextColor(getResources().getColor(R.color.main));

    }

    /**
     * Only the import request returning 1 completes step four; any other result, including backing
     * out, leaves the checklist unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMPORT_LIGHTS) {
            if (resultCode == IMPORT_SUCCESSFUL) {
                stepFourComplete(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        setContentView(R.layout.tutorial_welcome);

        globalState = (GlobalState) getApplication();

        globalState.getDatabaseHelper().getReadableDatabase();

        // Must run before any listener touches bluetoothAdapter or the device adapters and lists.
        loadBluetoothData();

        skipButton = (Button) findViewById(R.id.button_skip);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DEBUG", "SKIP PRESSED - CURRENT PROGRESS = " + PROGRESS);
                // Skips the step after the furthest one reached: 2 skips Bluetooth, 3 skips
                // import, 4 skips next steps. For example, after a device is chosen PROGRESS is 3,
                // so skip marks import skipped and turns next into "Next Steps...". Values 0, 1
                // and 5 do nothing.
                switch (PROGRESS) {
                    case (2): {
                        stepThreeComplete(false);
                        break;
                    }
                    case (3): {
                        stepFourComplete(false);
                        break;
                    }
                    case (4): {
                        stepFiveComplete(false);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });

        nextButton = (Button) findViewById(R.id.button_get_started);
        // Replaced by stepOneComplete right below, which points the button at light configuration.
        nextButton.setOnClickListener(startLogInOnClickListener);
        skipButton.setEnabled(false);
        // PROGRESS is static and can keep a higher value from an earlier instance; resetting it
        // before stepOneComplete lets updateProgress(1) take effect.
        PROGRESS = 0;
        // Marks step one done at once, hides its row and enables the light-configuration step.
        stepOneComplete(true);

    }

    /**
     * On a true bond result, saves the address and completes step three. A false result or a
     * thrown exception only shows an error toast, and the user has to open the scan again.
     */
    private void pairBluetoothDevice(BluetoothDevice bluetoothDevice) {

        // Starts false so the exception path falls through to the error toast.
        Boolean isBonded = false;

        try {
            isBonded = createBond(bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isBonded) {

            Toast.makeText(this, "Device Paired!", Toast.LENGTH_SHORT).show();
            SharedPreferencesHelper.setBluetoothConnectionAddress(bluetoothDevice.getAddress(), this);
            stepThreeComplete(true);

        } else {
            Toast.makeText(this, "Error! Select Again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks to turn Bluetooth on. OK enables it and reloads the Bluetooth fields so later dialogs
     * use fresh adapter objects; Cancel changes nothing and marks no step.
     */
    private void showEnableBluetoothDialog() {

        String title = "Enable Bluetooth";
        String message = "Bluetooth is required for this App. Select 'OK' to Enable Bluetooth.";

        DialogInterface.OnClickListener postiveButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                globalState.bluetoothConnectionManager.enableBluetooth();
                loadBluetoothData();
            }
        };

        DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //DO NOTHING
            }
        };

        MessageDialogFactory.build(title, message, this, postiveButtonOnClickListener, negativeButtonOnClickListener);

    }

    /**
     * Shows a spinner of light types from the lightTypeSelection array, saves the chosen
     * configuration and completes step two.
     */
    private void showLightConfigurationDialog() {

        ArrayList<String> arrayListForSpinner = new ArrayList<>();

        String[] stringArray = getResources().getStringArray(R.array.lightTypeSelection);
        arrayListForSpinner.addAll(Arrays.asList(stringArray));

        String title = "Light Configuration";
        String message = "Please select a light type.";

        //Build Non Editable Dialog and SpinnerDialog.
        final SpinnerDialogPackage spinnerDialogPackage = MessageDialogFactory.buildSpinnerDialogWithHTML(this, arrayListForSpinner, title, message);

        // Make the Spinner Dialog Cancelable, but do nothing if "Cancel" button is Pressed.
        DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        };
        String negativeButtonText = "Cancel";
        spinnerDialogPackage.setNegativeButtonOnClickListener(negativeButtonText, negativeButtonOnClickListener);

        // Placeholder positive button; its click listener and text are replaced once the dialog is shown.
        spinnerDialogPackage.setPositiveButtonOnClickListener(negativeButtonText, negativeButtonOnClickListener);

        // Created from the builder here so the show listener and the click handler below can refer
        // to this dialog.
        final AlertDialog alertDialog = spinnerDialogPackage.getDialogBuilder().create();

        // Set directly on the button view, not through the builder, so the dialog does not close
        // by itself; hence the explicit dismiss. Step two completes even when the selection
        // matches neither RGB nor RGBW.
        final View.OnClickListener positiveButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String selection = spinnerDialogPackage.getSpinner().getSelectedItem().toString();

                if (selection.equalsIgnoreCase(RGB_SELECTION)) {

                    SharedPreferencesHelper.setLightConfiguration(SharedPreferencesHelper.RGB, v.getContext());

                } else if (selection.equalsIgnoreCase(RGBW_SELECTION)) {

                    SharedPreferencesHelper.setLightConfiguration(SharedPreferencesHelper.RGBW, v.getContext());

                }

                stepTwoComplete(true);

                alertDialog.dismiss();

            }
        };

        // getButton returns the button only after the dialog is shown, so the swap happens in
        // onShow; the text replaces the "Cancel" placeholder label.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(positiveButtonOnClickListener);
                button.setText("OK");
            }
        });

        alertDialog.show();

    }

    /**
     * Collects a pass key, stores it in shared preferences and marks step one complete again.
     */
    private void showPassKeyDialog() {

        String titleText = "Pass Key";
        String messageText = "Please enter a <b>four digit key</b> that will be used for your lighting system.";
        String editTextOneLabelText = "Pass Key:";

        final SingleEditTextDialogPackage dialogPackage = SingleEditTextDialog.buildSingleEditTextDialog(titleText, messageText, editTextOneLabelText, this);
        final EditText passKeyEditText = dialogPackage.getEntryOne();

        //Action to assign pass key to shared prefs.
        DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferencesHelper.setLightPassKey(passKeyEditText.getText().toString(), Welcome.this);
                stepOneComplete(true);
            }
        };

        AlertDialog.Builder dialogBuilder = dialogPackage.getDialogBuilder();
        dialogBuilder.setPositiveButton("OK", positiveButtonOnClickListener);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        // Looked up after show, when the button exists; it starts disabled so an empty key cannot
        // be confirmed.
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        // All three callbacks recompute the state from the field's current text; afterTextChanged
        // runs last, so it decides the final state. For example, typing a fourth character enables
        // OK and a fifth disables it again.
        passKeyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                positiveButton.setEnabled(checkPassKey(passKeyEditText.getText().toString()));

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                positiveButton.setEnabled(checkPassKey(passKeyEditText.getText().toString()));

            }

            @Override
            public void afterTextChanged(Editable s) {

                positiveButton.setEnabled(checkPassKey(passKeyEditText.getText().toString()));

            }

            // True only for exactly four characters; three or five leave OK disabled.
            private boolean checkPassKey(String passKey) {

                return passKey.length() == 4;
            }
        });
    }

    /**
     * Lists bonded devices so the user can pick the light's Bluetooth device, with a way through
     * to a discovery scan.
     */
    private void showPairedBluetoothDevicesDialog() {

        String title = "Select " + getResources().getString(R.string.bluetoothDeviceName) + " Bluetooth Device";

        // Both lists are cleared before refilling so they stay aligned and do not collect
        // duplicates across openings.
        arrayListPaired.clear();
        arrayListPairedBluetoothDevices.clear();

        // An empty set leaves the list empty, and the dialog then shows only its two buttons.
        Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();

        if (pairedDevice.size() > 0) {
            // There are paired devices. Get the name and address of each paired device.
            for (BluetoothDevice device : pairedDevice) {
                arrayListPaired.add(device.getName() + "\n" + device.getAddress()); //Get the device's name and address
                arrayListPairedBluetoothDevices.add(device);    //added for that address for pairing
            }
        }

        // Needed because arrayListPaired changed without going through the adapter.
        pairedAdapter.notifyDataSetChanged();

        final Welcome welcome = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setAdapter(pairedAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                Log.d("DEBUG","SELECTED!");

                // which is the tapped row, and the same index in the parallel list gives its
                // device.
                BluetoothDevice selectedBluetoothDevice = arrayListPairedBluetoothDevices.get(which);

                SharedPreferencesHelper.setBluetoothConnectionAddress(selectedBluetoothDevice.getAddress(), welcome);
                stepThreeComplete(true);

            }

        });


        // Opens the scan dialog for devices that are not yet bonded.
        builder.setPositiveButton("Not Listed?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showScannedBluetoothDevicesDialog();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Shows discovered devices as they arrive; picking one stops the scan and tries to bond with
     * it.
     */
    private void showScannedBluetoothDevicesDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Lumen-Link Bluetooth Device");
        builder.setAdapter(detectedAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Discovery is stopped before bonding begins.
                bluetoothAdapter.cancelDiscovery();
                BluetoothDevice selectedBluetoothDevice = arrayListBluetoothDevices.get(which);
                pairBluetoothDevice(selectedBluetoothDevice);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                bluetoothAdapter.cancelDiscovery();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Started after show, so the receiver is registered on the shown dialog's context and rows
        // appear in the open list.
        startSearching(dialog);

    }

    /**
     * Clears both parallel collections so a new scan starts empty and the row indexes match again.
     */
    private void startSearching(final AlertDialog dialog) {

        Log.d("DEBUG", "START SEARCHING!");

        arrayListBluetoothDevices.clear(); // clear items for new discovery
        detectedAdapter.clear();

        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered on the dialog's context each time this dialog opens, and it
        // only listens for ACTION_FOUND. It is unregistered when the dialog closes.
        dialog.getContext().registerReceiver(broadcastReceiver, intentFilter);
        // Runs on every way the dialog closes (item pick, Cancel or back), so each opening has
        // exactly one register and one unregister.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissedDialog) {
                dialog.getContext().unregisterReceiver(broadcastReceiver);
            }
        });

        // Discovery runs in the background; results arrive one at a time as ACTION_FOUND
        // broadcasts to the receiver.
        bluetoothAdapter.startDiscovery();

    }

    /**
     * Final step: the next button becomes Finish, which closes this screen, and skip is disabled.
     */
    private void stepFiveComplete(boolean complete) {

        CheckBox stepFiveCheckBox = (CheckBox) findViewById(R.id.step_five_box);
        TextView stepFiveTextView = (TextView) findViewById(R.id.step_five_text);

        LinearLayout stepFiveLayout = (LinearLayout) findViewById(R.id.step_five);
        stepFiveLayout.setOnClickListener(startNextStepsOnClickListener);

        nextButton.setOnClickListener(startFinishOnClickListener);
        nextButton.setText("Finish!");
        skipButton.setEnabled(false);

        if (complete) {
            markStepComplete(stepFiveCheckBox, stepFiveTextView);
        } else {
            markStepSkipped(stepFiveCheckBox, stepFiveTextView);
        }

        updateProgress(5);

    }

    /**
     * Skip stays enabled here, so a skip at PROGRESS 4 then marks step five.
     */
    private void stepFourComplete(boolean complete) {

        CheckBox stepFourCheckBox = (CheckBox) findViewById(R.id.step_four_box);
        TextView stepFourTextView = (TextView) findViewById(R.id.step_four_text);

        LinearLayout stepFourLayout = (LinearLayout) findViewById(R.id.step_four);
        stepFourLayout.setOnClickListener(startLightImportOnClickListener);
        nextButton.setOnClickListener(startNextStepsOnClickListener);
        nextButton.setText("Next Steps...");

        if (complete) {
            markStepComplete(stepFourCheckBox, stepFourTextView);
        } else {
            markStepSkipped(stepFourCheckBox, stepFourTextView);
        }

        updateProgress(4);

    }

    /**
     * Hides the step-one row, points next at light configuration and disables skip.
     */
    private void stepOneComplete(boolean complete) {

        CheckBox stepOneCheckBox = (CheckBox) findViewById(R.id.step_one_box);
        TextView stepOneTextView = (TextView) findViewById(R.id.step_one_text);

        LinearLayout stepOneLayout = (LinearLayout) findViewById(R.id.step_one);
        stepOneLayout.setOnClickListener(startLogInOnClickListener);
        stepOneLayout.setVisibility(View.GONE);

        nextButton.setOnClickListener(startLightConfigurationOnClickListener);
        nextButton.setText("Choose Light Configuration");
        skipButton.setEnabled(false);

        if (complete) {
            markStepComplete(stepOneCheckBox, stepOneTextView);
        } else {
            markStepSkipped(stepOneCheckBox, stepOneTextView);
        }

        updateProgress(1);

    }

    /**
     * Reached by picking a bonded device, by a successful bond, or by skipping at PROGRESS 2.
     */
    private void stepThreeComplete(boolean complete) {

        CheckBox stepThreeCheckBox = (CheckBox) findViewById(R.id.step_three_box);
        TextView stepThreeTextView = (TextView) findViewById(R.id.step_three_text);

        LinearLayout stepThreeLayout = (LinearLayout) findViewById(R.id.step_three);
        stepThreeLayout.setOnClickListener(startSetupBluetoothOnClickListener);
        nextButton.setOnClickListener(startLightImportOnClickListener);
        nextButton.setText("Import Lights");

        if (complete) {
            markStepComplete(stepThreeCheckBox, stepThreeTextView);
        } else {
            markStepSkipped(stepThreeCheckBox, stepThreeTextView);
        }

        updateProgress(3);

    }

    /**
     * Always marks the step complete; it is also the step that enables skip.
     */
    private void stepTwoComplete(boolean complete) {

        CheckBox stepTwoCheckBox = (CheckBox) findViewById(R.id.step_two_box);
        TextView stepTwoTextView = (TextView) findViewById(R.id.step_two_text);

        LinearLayout stepTwoLayout = (LinearLayout) findViewById(R.id.step_two);
        stepTwoLayout.setOnClickListener(startLightConfigurationOnClickListener);
        markStepComplete(stepTwoCheckBox, stepTwoTextView);

        nextButton.setOnClickListener(startSetupBluetoothOnClickListener);
        nextButton.setText("Setup Bluetooth");
        skipButton.setEnabled(true);

        updateProgress(2);

    }

    /**
     * Only ever raises PROGRESS. For example, at PROGRESS 4, re-running light configuration calls
     * updateProgress(2) and PROGRESS stays 4, so skip then marks step five while the next button
     * reads "Setup Bluetooth".
     */
    private void updateProgress(int progress) {

        if (progress > PROGRESS) {
            PROGRESS = progress;
        }

    }

}
