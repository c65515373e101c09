/*
 * Receives the dialog's Light and whether verifyInputAndSaveLight() saved it.
 */
package com.soltavel.colorcontrol.dialogs;

import com.soltavel.colorcontrol.databaseobjects.Light;

public interface DialogObserver {
    void onPositiveButtonSelected(Light light, boolean lightAdded);
}
