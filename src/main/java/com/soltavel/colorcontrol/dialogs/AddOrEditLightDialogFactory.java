/*
 * Builds the dialog for creating or editing a Light and, when its OK button is pressed, validates
 * the entered name, address and type and writes them through the database helper. The constructor
 * decides once whether the Light is new by comparing its name with the null-light name. build()
 * prefills the form from the same Light and returns an unshown dialog. On OK,
 * verifyInputAndSaveLight() updates that shared Light object and may show an error alert, and its
 * result goes to the DialogObserver together with the Light.
 */
package com.soltavel.colorcontrol.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;

public class AddOrEditLightDialogFactory {

    /**
     * Shared with the caller and the observer. verifyInputAndSaveLight() writes the chosen type
     * into this object. It also writes the name and address on the new-light path, and on a
     * successful edit.
     */
    private Light light;
    /**
     * Fixed at construction and not recomputed after light.name is overwritten on OK.
     */
    private boolean isNewLight; //else, was editing the Light
    private Activity context;
    private DatabaseHelper databaseHelper;

    public AddOrEditLightDialogFactory(Activity context, Light light, DatabaseHelper databaseHelper) {
        this.context = context;
        this.light = light;
        this.databaseHelper = databaseHelper;
        this.isNewLight = light.name.equalsIgnoreCase(Light.NULL_LIGHT_NAME);
    }


    /**
     * Returns a dialog that is created but not shown, so the caller must call show(). Cancel has
     * an empty listener, so cancelling only dismisses the dialog and the observer is not called.
     */
    public AlertDialog build(final DialogObserver dialogObserver) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_new_light, null);

        // get text views
        final EditText nameText = (EditText) dialogView.findViewById(R.id.name);
        final EditText addressText = (EditText) dialogView.findViewById(R.id.address);
        final RadioGroup lightTypeRadioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);


        // prefill text if editing the Light
        if(!light.name.equalsIgnoreCase(Light.NULL_LIGHT_NAME)) { nameText.setText(light.name);}
        // Values equal to the placeholder constants (ignoring case) are left blank, so a new Light
        // opens with empty inputs.
        if(!light.address.equalsIgnoreCase(Light.NULL_LIGHT_ADDRESS)) { addressText.setText(light.address); }

        //check correct radio button
        if(light.lightType == Light.LightType.SINGLE.getValue()) {
            lightTypeRadioGroup.check(R.id.whiteRadioButton);
        } else {
            lightTypeRadioGroup.check(R.id.rgbwRadioButton);
        }

        builder.setView(dialogView).setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The AlertDialog dismisses itself after this listener runs. Any error alert
                // raised during validation therefore appears on its own, and the form must be
                // opened again to retry.
                boolean lightAdded = verifyInputAndSaveLight(nameText.getText().toString(), addressText.getText().toString(), lightTypeRadioGroup);
                // Also called on failure, with lightAdded false; by then the Light may already
                // hold the attempted values.
                dialogObserver.onPositiveButtonSelected(light, lightAdded);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });


        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Shown when the name is empty or the uppercased address fails Light.addressPattern; its
     * single OK button only dismisses it.
     */
    private void showInvalidLightDialog() {

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Add Light")
                .setMessage("Invalid Light Entry. Please make sure you have entered a name and a valid new 6-digit light address")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", null);

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,context);

    }

    /**
     * Used on both the add and edit paths when the name or address clashes with a stored Light;
     * the address shown is the uppercased form.
     */
    private void showNotUniqueLightDialog(String newName, String newAddress) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Add Light")
                .setMessage("The Light \'" + newName +"\' or address \'" + newAddress + "\' already exists. Please choose another name or address.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", null);

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,context);

    }

    /**
     *
     * @return True if valid entry and light has been successfully added, else returns false.
     */
    private boolean verifyInputAndSaveLight(String newName, String newAddress, RadioGroup lightTypeRadioGroup){
        boolean result = true;

        // Uppercasing first means the pattern check, the uniqueness checks and storage all see one
        // form. For example, "ab12cd" is checked as "AB12CD" and, if accepted, stored that way.
        String addressUppercase = newAddress.toUpperCase();

        // verify valid fields
        if(newName.isEmpty() || addressUppercase.isEmpty() || !addressUppercase.matches(Light.addressPattern)) {
            showInvalidLightDialog();
            result = false;
        } else {
            // check radio button to see what type is selected
            int checkedRadioButtonID = lightTypeRadioGroup.getCheckedRadioButtonId();
            // Captured before the switch below overwrites the type, so the edit path can tell
            // whether only the type changed.
            int previousLightType = light.lightType;

            Log.d("DEBUG", "CHECKED ID: " + checkedRadioButtonID);
            Log.d("DEBUG", "RGBW ID: " + R.id.rgbwRadioButton);
            Log.d("DEBUG", "SINGLE ID: " + R.id.whiteRadioButton);

            switch(checkedRadioButtonID) {
                case R.id.rgbwRadioButton:
                    light.lightType = Light.LightType.RGBW.getValue();
                    break;
                case R.id.whiteRadioButton:
                    light.lightType = Light.LightType.SINGLE.getValue();
                    break;
                // When no button is checked, getCheckedRadioButtonId() returns -1. That case, and
                // any unknown ID, falls back to RGBW.
                default:
                    light.lightType = Light.LightType.RGBW.getValue();
                    break;
            }



            Log.d("DEBUG", "LIGHT TYPE: " + light.lightType);

            // For a new Light the name and address are assigned before the uniqueness check, so
            // after a rejection the Light still holds the rejected values.
            if(isNewLight) {
                // check for uniqueness of name and address
                light.name = newName;
                light.address = addressUppercase;

                if(databaseHelper.databaseHelperLight.isLightUnique(light)) {
                    databaseHelper.databaseHelperLight.addLight(light);
                } else {
                    showNotUniqueLightDialog(newName, addressUppercase);
                    result = false;
                }

            // editing current light
            } else {

                // check to make sure nothing was changed
                if(addressUppercase.equalsIgnoreCase(light.address) && newName.equalsIgnoreCase(light.name)
                        && light.lightType == previousLightType) {
                    // If the name and address (ignoring case) and the type are unchanged, nothing
                    // is saved and false is returned.
                    result = false;
                // name, address or type changed
                } else {

                    // Each field passes if no stored Light uses it, or if it equals the Light's
                    // current value ignoring case, so keeping its own name or address is not a
                    // clash. For example, changing only the type from SINGLE to RGBW fails the
                    // unchanged check on the type. Both current values then pass here, and
                    // updateLight() saves the new type.
                    if((databaseHelper.databaseHelperLight.isLightAddressUnique(addressUppercase) || addressUppercase.equalsIgnoreCase(light.address))
                            && (databaseHelper.databaseHelperLight.isLightNameUnique(newName) || newName.equalsIgnoreCase(light.name))) {
                        // Unlike the add path, the edit path assigns name and address only after
                        // both checks pass.
                        light.address = addressUppercase;
                        light.name = newName;
                        databaseHelper.databaseHelperLight.updateLight(light);
                    } else {
                        showNotUniqueLightDialog(newName,addressUppercase);
                        result = false;
                    }

                }

            }
        }
        // True only when addLight() or updateLight() was called; invalid input, a clash or an
        // unchanged edit each give false.
        return result;
    }

}
