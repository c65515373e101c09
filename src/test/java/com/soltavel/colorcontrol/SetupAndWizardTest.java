/*
 * Drives the app through PhoneLauncher from a launch, checking the first-run terms, the welcome
 * wizard's steps, picking and scanning for a controller, the setup screen's controller and
 * light-type switches, and backup export and import. Before each test, the database is reloaded
 * and the phone switched on. start() then marks the terms agreed and, when given an address,
 * stores it so the launch lands past the wizard. Each action is a script line handed to
 * phone.perform. Results are read back from SharedPreferencesHelper, the foreground activity's
 * views, Robolectric's dialog and toast shadows, the database or external storage.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.soltavel.colorcontrol.bluetooth.BluetoothLEController;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.standin.LightControllerStandIn;
import com.soltavel.colorcontrol.standin.PhoneLauncher;
import com.soltavel.colorcontrol.tutorial.TermsAndConditions;
import com.soltavel.colorcontrol.tutorial.Welcome;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The first run (terms, welcome wizard) and the setup screen with backup and import, driven from
 * the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupAndWizardTest {

    /**
     * Row text of the already paired classic controller, its name then its address; tapping it
     * picks that device in the wizard and in the setup device list.
     */
    private static final String PAIRED_ROW = "Lumen-Link 00:12:6F:4C:10:01";

    /**
     * The Robolectric application cast to GlobalState, so tests reach its database helper and
     * bluetoothConnectionManager directly.
     */
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final PhoneLauncher phone = new PhoneLauncher();

    @Before
    public void freshPhone() throws Exception {
        // The reload runs first so rows added by an earlier test cannot show up in lights() or the
        // import list.
        app.reloadDatabase();
        phone.switchOn();
    }

    /** Terms agreed before; the wizard done too when an address is given. */
    private void start(String address) throws Exception {
        // With null the connection address stays unset, which is why tests that call start(null)
        // begin in the wizard and tap button_get_started first.
        SharedPreferencesHelper.setTermsAndConditionsAgreed(app);
        if (address != null) SharedPreferencesHelper.setBluetoothConnectionAddress(address, app);
        phone.launch();
        // The one-second wait lets the splash hand over to its next screen before the first tap.
        phone.perform("wait 1");
    }

    /**
     * Runs each script line in order; a failing line stops the rest through its exception.
     */
    private void perform(String... lines) throws Exception {
        for (String line : lines) phone.perform(line);
    }

    private boolean checked(int id) {
        // Casts without checking, so the id must name a CheckBox on the current foreground screen.
        return ((CheckBox) phone.foreground().findViewById(id)).isChecked();
    }

    /** The rows of a screen that is one list (the import and BLE scan screens). */
    private int rows() {
        // Takes the first child of the content view as the ListView, so on a screen whose root is
        // not a list this throws ClassCastException.
        return ((ListView) ((ViewGroup) phone.foreground().findViewById(android.R.id.content)).getChildAt(0)).getCount();
    }

    private List<Light> lights() {
        // Sorted by name, so index 0 is the alphabetically first light.
        return app.getDatabaseHelper().databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME);
    }

    private void addLight(String name, String address) {
        // The id is -1 and the last three fields are 0: never updated, type value 0, no zone.
        app.getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, name, address, 0, 0, 0));
    }

    @Test
    public void termsContinueOnlyOnceTickedThenStoredAndTheSplashMovesOn() throws Exception {
        // No terms stored yet, so the launch opens the terms screen.
        phone.launch();
        // Continue is tapped before the box is ticked; the two asserts below show that the tap
        // neither moves on nor stores agreement.
        phone.perform("tap continueButton");
        assertTrue(phone.foreground() instanceof TermsAndConditions);
        assertFalse(SharedPreferencesHelper.getTermsAndConditionsAgreed(app));
        perform("check agreeCheckBox", "tap continueButton");
        assertTrue(SharedPreferencesHelper.getTermsAndConditionsAgreed(app));
        assertTrue(phone.foreground() instanceof Welcome);
    }

    @Test
    public void wizardStoresLightTypeAndPairedDeviceAndFinishesHome() throws Exception {
        start(null);
        // Spinner index 1 is the RGB light type, as the next assert checks.
        perform("tap button_get_started", "pick spinner 1", "tap OK");
        assertEquals(SharedPreferencesHelper.RGB, SharedPreferencesHelper.getLightConfiguration(app));
        // The second step picks the paired controller; its address is stored and the step's box
        // ticks.
        perform("tap button_get_started", "tap " + PAIRED_ROW);
        assertEquals(LightControllerStandIn.CLASSIC_ADDRESS, SharedPreferencesHelper.getBluetoothConnectionAddress(app));
        assertTrue(checked(R.id.step_three_box));
        // No backup to import: the list is empty and back leaves the step open.
        phone.perform("tap button_get_started");
        assertEquals(0, rows());
        perform("back");
        assertFalse(checked(R.id.step_four_box));
        // Skip passes the import step; the last two taps and the wait finish the wizard, which
        // must end on the home screen with the link up.
        perform("tap button_skip", "tap button_get_started", "tap button_get_started", "wait 1");
        assertTrue(phone.foreground() instanceof ActivityHomeScreen);
        assertTrue(app.bluetoothConnectionManager.isBluetoothConnected());
    }

    @Test
    public void notListedListsTheUnpairedControllerAndPickingItPairsIt() throws Exception {
        start(null);
        // The scan list leaves out the paired controller.
        perform("tap button_get_started", "tap OK", "tap button_get_started", "tap Not Listed?");
        ListView found = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Exactly one row: the second classic controller, shown as name, newline, address, while
        // the paired one is left out.
        assertEquals(1, found.getCount());
        assertEquals(LightControllerStandIn.NAME + "\n" + LightControllerStandIn.SECOND_CLASSIC_ADDRESS, found.getItemAtPosition(0));
        // Picking the row pairs it, stores its address and ticks step three, the same outcome as
        // picking a paired row.
        phone.perform("tap Lumen-Link " + LightControllerStandIn.SECOND_CLASSIC_ADDRESS);
        assertEquals("Device Paired!", ShadowToast.getTextOfLatestToast());
        assertEquals(LightControllerStandIn.SECOND_CLASSIC_ADDRESS, SharedPreferencesHelper.getBluetoothConnectionAddress(app));
        assertTrue(checked(R.id.step_three_box));
    }

    @Test
    public void aClosedScanDialogNoLongerHearsTheDiscovery() throws Exception {
        start(null);
        perform("tap button_get_started", "tap OK", "tap button_get_started", "tap Not Listed?", "tap Cancel");
        // Baseline taken after the first dialog is cancelled, so only toasts from the second scan
        // are counted.
        int toasts = ShadowToast.shownToastCount();
        // If the cancelled dialog's receiver still heard the discovery, its toasts would add to
        // the count and break the exact +2.
        perform("tap button_get_started", "tap Not Listed?");
        // one "Device Found!" per controller in range
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void wizardImportStepCompletesOnlyWhenTheImportSucceeds() throws Exception {
        // Exported before the launch so evening.db is already in the import list the wizard shows.
        addLight("Porch", "A1B2C3");
        DatabaseBackup.exportDb("evening", app);
        start(null);
        // Skip clears the device step, then the import step is opened and left with back, which
        // must not tick step four.
        perform("tap button_get_started", "tap OK", "tap button_skip", "tap button_get_started", "back");
        assertFalse(checked(R.id.step_four_box));
        // Picking the backup imports it and returns to Welcome with step four ticked.
        perform("tap button_get_started", "tap evening.db");
        assertTrue(phone.foreground() instanceof Welcome);
        assertTrue(checked(R.id.step_four_box));
    }

    @Test
    public void setupSwapsTheControllerAndStoresTheLightType() throws Exception {
        start(LightControllerStandIn.CLASSIC_ADDRESS);
        // Ticking the switch selects the LE link: type 2 stored and the manager's controller
        // replaced by a BluetoothLEController.
        perform("tap buttonFive", "check switchBluetoothSelect");
        assertEquals(2, SharedPreferencesHelper.getBluetoothConnectionType(app));
        assertTrue(app.bluetoothConnectionManager.getBluetoothController() instanceof BluetoothLEController);
        // Choosing Android from the controller dialog goes back to type 1 and a controller that is
        // not LE.
        perform("tap buttonSelectController", "tap Android");
        assertEquals(1, SharedPreferencesHelper.getBluetoothConnectionType(app));
        assertFalse(app.bluetoothConnectionManager.getBluetoothController() instanceof BluetoothLEController);
        phone.perform("pick spinnerLightTypes 1");
        assertEquals(SharedPreferencesHelper.RGB, SharedPreferencesHelper.getLightConfiguration(app));
        // Earlier activity starts are cleared so the next started activity read below is the help
        // intent.
        shadowOf(app).clearNextStartedActivities();
        perform("tap button_help", "tap Get Help!");
        // The help link must open as ACTION_VIEW on the URL from R.string.setup_help_url.
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(app.getString(R.string.setup_help_url), help.getDataString());
    }

    @Test
    public void changeDevicePicksScannedLeOrPairedClassicDevice() throws Exception {
        start(LightControllerStandIn.CLASSIC_ADDRESS);
        // With the LE switch on, the device list is a scan result holding one row, the LE
        // controller.
        perform("tap buttonFive", "check switchBluetoothSelect", "tap buttonChangeBluetoothDevice");
        assertEquals(1, rows());
        // Picking it returns to ActivitySetup, stores the address and shows it in
        // editTextBluetoothAddress.
        phone.perform("tap Lumen-Link " + LightControllerStandIn.LE_ADDRESS);
        assertTrue(phone.foreground() instanceof ActivitySetup);
        assertEquals(LightControllerStandIn.LE_ADDRESS, SharedPreferencesHelper.getBluetoothConnectionAddress(app));
        assertEquals(LightControllerStandIn.LE_ADDRESS,
                ((EditText) phone.foreground().findViewById(R.id.editTextBluetoothAddress)).getText().toString());
        // Unticking the switch turns the device list back to paired classic devices, where
        // PAIRED_ROW is picked.
        perform("check switchBluetoothSelect", "tap buttonChangeBluetoothDevice", "tap " + PAIRED_ROW);
        assertEquals(LightControllerStandIn.CLASSIC_ADDRESS, SharedPreferencesHelper.getBluetoothConnectionAddress(app));

        // a scan leaves the paired controller out, and closing it ends the scan and its receiver
        perform("tap buttonChangeBluetoothDevice", "tap Not Listed?", "wait 1");
        ListView found = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, found.getCount());
        assertEquals(LightControllerStandIn.NAME + "\n" + LightControllerStandIn.SECOND_CLASSIC_ADDRESS, found.getItemAtPosition(0));
        perform("back");
        // Back must stop discovery and unregister every ACTION_FOUND receiver, so no scan keeps
        // running behind the setup screen.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).size());
    }

    @Test
    public void aDevicePickedWhileTheConnectRetriesIsTheOneConnected() throws Exception {
        start(LightControllerStandIn.CLASSIC_ADDRESS);
        // Back from the scan: an LE connect to the stored classic address starts and fails its tries.
        perform("tap buttonFive", "check switchBluetoothSelect", "tap buttonChangeBluetoothDevice", "wait 1", "back",
                "tap buttonChangeBluetoothDevice", "wait 1", "tap Lumen-Link " + LightControllerStandIn.LE_ADDRESS, "wait 8");
        assertTrue(app.bluetoothConnectionManager.isBluetoothConnected());
    }

    @Test
    public void backupLandsAsNamedDbAndAnEmptyNameOnlyShowsItsMessage() throws Exception {
        start(LightControllerStandIn.CLASSIC_ADDRESS);
        // Save with no name typed shows the prompt toast and must leave external storage empty.
        perform("tap buttonFive", "tap button_backup", "tap Save");
        assertEquals("Please Enter a File Name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Environment.getExternalStorageDirectory().list().length);
        // With a name typed the backup lands as that name plus .db at the top of external storage.
        perform("tap button_backup", "type - evening", "tap Save");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "evening.db").isFile());
    }

    @Test
    public void importRestoresTheBackupForTheNextScreens() throws Exception {
        addLight("Porch", "A1B2C3");
        start(LightControllerStandIn.CLASSIC_ADDRESS);
        // The backup holds only Porch; "menu up" returns to the home screen.
        perform("tap buttonFive", "tap button_backup", "type - evening", "tap Save", "menu up");
        // Garage is added after the backup, so the database now differs from the file.
        perform("tap buttonSix", "tap button_add", "type name Garage", "type address D4E5F6", "tap Ok!", "menu up");
        assertEquals(2, lights().size());
        perform("tap buttonFive", "tap button_import");
        // One row: the evening.db just saved.
        assertEquals(1, rows());
        // Importing replaces the database, so the lights screen opened next must show only Porch.
        perform("tap evening.db", "menu up", "tap buttonSix");
        assertEquals(1, lights().size());
        assertEquals("Porch", lights().get(0).name);
        assertEquals(1, ((ListView) phone.foreground().findViewById(R.id.list)).getCount());
    }
}
