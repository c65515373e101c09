package com.soltavel.colorcontrol.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.soltavel.colorcontrol.R;

/**
 * Shared look for the app's alert dialogs.
 */
public class AlertDialogOptions {

    /**
     * Gives the positive and negative buttons the app's rectangle background and orange text. Call
     * it after show(), because the buttons exist only once the dialog is shown. A button the
     * dialog does not have is skipped, and no button's visibility is changed.
     */
    public static void formateAlertDialogWithPositiveAndNegativeButtons(AlertDialog dialog, Context context) {
        formatButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE), context);
        formatButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), context);
    }

    private static void formatButton(Button button, Context context) {
        if (button == null) {
            return;
        }
        // Each button gets its own drawable, so their states are not shared.
        button.setBackground(context.getResources().getDrawable(R.drawable.rectangle_button));
        button.setTextColor(context.getResources().getColor(R.color.lumen_orange));
    }
}
