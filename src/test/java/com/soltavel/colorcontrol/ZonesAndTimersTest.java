/*
 * Exercises zones and their timers through the home screen's zone list against the controller from
 * phone.standIn(). The helpers seed the database before launch: light() and zone() add rows and
 * return their ids, and openGardenWithOneLight builds the zone Garden with active on and off times
 * holding one never-updated light. Tests then start connected, drive the screens with script lines
 * and read back the database, each light row's visible icon through rowState, and the per-address
 * lines from describeLights. Pushes of timers and colours run in the background, so
 * waitForTheRunToEnd polls one second at a time until the zone's inactive button row is visible
 * again.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;
import com.soltavel.colorcontrol.standin.LightControllerStandIn;
import com.soltavel.colorcontrol.standin.PhoneLauncher;
import com.soltavel.colorcontrol.timer.UpdateLightsInZoneAsyncTask;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;
import com.soltavel.colorcontrol.zones.ActivityUpdateZoneColor;
import com.soltavel.colorcontrol.zones.ActivityZonesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Zones and their timers from the home screen's "Zones": the zone list, the lights of a zone, the
 * timer settings, the timer push to the lights, and a colour sent to a zone.
 */
@RunWith(RobolectricTestRunner.class)
public class ZonesAndTimersTest {

    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final PhoneLauncher phone = new PhoneLauncher();
    /**
     * Fetched after each reload so every test reads and writes the database the app itself uses.
     */
    private DatabaseHelper db;

    @Before
    public void freshDatabase() {
        app.reloadDatabase();
        db = app.getDatabaseHelper();
    }

    /**
     * Type 1 is classic, 2 LE; the two-second wait lets the splash connect and reach the home
     * screen.
     */
    private void startConnected(String address, int connectionType) throws Exception {
        SharedPreferencesHelper.setTermsAndConditionsAgreed(app);
        SharedPreferencesHelper.setBluetoothConnectionAddress(address, app);
        SharedPreferencesHelper.setBluetoothConnectionType(connectionType, app);
        phone.switchOn();
        phone.launch();
        phone.perform("wait 2");
    }

    private Light light(String name, String address, Light.LightType type, int zoneId, long updated) {
        // The fourth argument is the time last updated; 0 means never, and the last is the owning
        // zone id, 0 for none.
        Light light = new Light(0, name, address, updated, type.getValue(), zoneId);
        // addLight returns the new row id, stored back so tests can re-read the light by id.
        light.id = (int) db.databaseHelperLight.addLight(light);
        return light;
    }

    /** A zone with no lights and no times set. */
    private int zone(String name) {
        // The id addGroup returns, narrowed to int like the light ids.
        return (int) db.addGroup(new LightZone(name));
    }

    /**
     * The zone Garden (lights on at 19:45, off at 06:15) holding one light never updated, opened
     * from the zone list with the controller connected.
     */
    private Light openGardenWithOneLight(String name, String address, String controller, int type) throws Exception {
        LightZone zone = new LightZone("Garden");
        zone.setOnTime(new TimeOfDay(19, 45));
        zone.setOffTime(new TimeOfDay(6, 15));
        zone.getOnTime().setActive(true);
        zone.getOffTime().setActive(true);
        // The saved zone's id becomes the light's zone reference.
        int garden = (int) db.addGroup(zone);
        // Updated time 0 makes the light older than any zone update, so it still needs a push.
        Light light = light(name, address, Light.LightType.RGBW, garden, 0);
        // Launched only after the rows exist so the screens load them.
        startConnected(controller, type);
        openGarden();
        return light;
    }

    private void openGarden() throws Exception {
        phone.perform("tap buttonThree");
        // Taps the zone by its name in the zone list to open its detail screen.
        phone.perform("tap Garden");
    }

    /** "Update Lights" from the zone's timer dialog; the first light is then in progress. */
    private void updateLightsForThreeSeconds() throws Exception {
        phone.perform("tap button_settings");
        // Three seconds in, the push has started on the first light but not finished it.
        phone.perform("tap Update Lights");
        phone.perform("wait 3");
    }

    private List<String> namesInZone(int zoneId) {
        List<String> names = new ArrayList<>();
        for (Light light : db.databaseHelperLight.getAllLightsInGroup(zoneId)) names.add(light.name);
        return names;
    }

    /** The icon a light's row shows: completeIcon, failedIcon, activeProgressBar or naIcon. */
    private String rowState(int row) {
        View view = ((ListView) phone.foreground().findViewById(R.id.list)).getChildAt(row);
        // Icons are tried in this order and the first visible one wins; a row without an id gives
        // null and is skipped.
        for (int id : new int[] { R.id.completeIcon, R.id.failedIcon, R.id.activeProgressBar, R.id.naIcon }) {
            View icon = view.findViewById(id);
            // Returns the id's resource entry name, such as "failedIcon", so asserts compare names
            // and not ids.
            if (icon != null && icon.getVisibility() == View.VISIBLE) return app.getResources().getResourceEntryName(id);
        }
        // "none" when no icon is visible.
        return "none";
    }

    /** The phone runs until the zone's update row is back, at most the given seconds. */
    private void waitForTheRunToEnd(int seconds) throws Exception {
        // Ends early once button_row_inactive is visible; otherwise gives up after the given
        // number of seconds without failing.
        for (int i = 0; i < seconds && phone.foreground().findViewById(R.id.button_row_inactive).getVisibility()
                != View.VISIBLE; i++)
            phone.perform("wait 1");
    }

    private String standInLight(String address) {
        // describeLights gives one line per light starting with its address; the first line that
        // matches is returned.
        for (String line : phone.standIn().describeLights().split("\n"))
            if (line.startsWith(address)) return line;
        // An empty string when no line matches, which makes the contains asserts fail.
        return "";
    }

    private void pickTime(String layout, int hour, int minute, boolean pm) throws Exception {
        phone.perform("tap " + layout);
        // Switches the system time picker to keyboard entry so hour and minute can be typed.
        phone.perform("tap android:toggle_mode");
        phone.perform("type android:input_hour " + hour);
        phone.perform("type android:input_minute " + minute);
        // The AM/PM spinner takes index 1 for PM: 7, 45, PM is stored as 19 * 60 + 45 = 1185
        // minutes.
        phone.perform("pick android:am_pm_spinner " + (pm ? 1 : 0));
        phone.perform("tap OK");
    }

    @Test
    public void zonesAreCreatedRenamedAtOnceAndDeletedFreeingTheirLights() throws Exception {
        int garden = zone("Garden");
        Light porch = light("Porch", "A1B2C3", Light.LightType.RGBW, garden, 0);
        startConnected(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        phone.perform("tap buttonThree");

        phone.perform("tap button_add");
        // Creating with no name typed stores the default name; index 1 is the new zone, after
        // Garden.
        phone.perform("tap Create");
        assertEquals("Nameless Zone", db.getAllGroups().get(1).getName());

        phone.perform("press Garden");
        phone.perform("tap Edit");
        phone.perform("type editTextOne Backyard");
        phone.perform("tap Save");
        // The list row shows the new name straight after Save, and the database holds it too.
        ListView list = phone.foreground().findViewById(R.id.list);
        assertEquals("Backyard", ((TextView) list.getChildAt(0).findViewById(R.id.zoneNameTextView)).getText().toString());
        assertEquals("Backyard", db.getGroup(garden).getName());

        phone.perform("press Backyard");
        phone.perform("tap Delete");
        // Two zones before the delete, one after.
        assertEquals(1, db.getAllGroups().size());
        // Deleting the zone clears Porch's zone reference to 0 instead of deleting the light.
        assertEquals(0, db.databaseHelperLight.getLight(porch.id).lightZoneRef);

        phone.perform("tap button_help");
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // Help opens a dialog whose message mentions zones and timers.
        assertTrue(((TextView) help.findViewById(android.R.id.message)).getText().toString().contains("zones and timers"));
    }

    @Test
    public void untickedLightsAreNeitherAddedNorRemoved() throws Exception {
        int garden = zone("Garden");
        light("Porch", "A1B2C3", Light.LightType.RGBW, 0, 0);
        light("Shed", "D4E5F6", Light.LightType.SINGLE, 0, 0);
        light("Hall", "0A0B0C", Light.LightType.RGBW, garden, 0);
        startConnected(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        openGarden();

        phone.perform("tap button_add");
        phone.perform("tap Porch");
        phone.perform("tap Shed");
        // The second tap unticks Shed, so OK adds only Porch; with Hall already there the zone
        // holds two.
        phone.perform("tap Shed");
        phone.perform("tap OK");
        assertEquals(2, namesInZone(garden).size());
        assertTrue(namesInZone(garden).contains("Porch"));

        phone.perform("tap button_remove");
        phone.perform("tap Hall");
        phone.perform("tap Porch");
        // Porch is ticked then unticked again, so only Hall is removed.
        phone.perform("tap Porch");
        phone.perform("tap OK");
        assertEquals(Collections.singletonList("Porch"), namesInZone(garden));
        // The zone screen's list refreshes to the single remaining light.
        assertEquals(1, ((ListView) phone.foreground().findViewById(R.id.list)).getCount());
    }

    @Test
    public void timerSettingsSaveTheTimesAndMakeTheLightsStaleWhileCancelStoresNothing() throws Exception {
        int garden = zone("Garden");
        // Updated now, so the light is newer than the zone and its row starts complete.
        light("Porch", "A1B2C3", Light.LightType.RGBW, garden, System.currentTimeMillis());
        startConnected(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        openGarden();
        assertEquals("completeIcon", rowState(0));

        phone.perform("tap button_settings");
        phone.perform("tap Change Light Timer");
        phone.perform("tap timerDisabledLayout");
        // Tapping the disable row ticks its checkbox.
        assertTrue(((CheckBox) phone.foreground().findViewById(R.id.disableTimerCheckbox)).isChecked());
        phone.perform("tap button_cancel");
        assertEquals(0, db.getGroup(garden).getOnTime().getTimeInMinutes());
        // After cancel the zone keeps an on time of 0 minutes and an update time of 0.
        assertEquals(0, db.getGroup(garden).getTimeLastUpdated());

        phone.perform("tap button_settings");
        phone.perform("tap Change Light Timer");
        pickTime("on_time_layout", 7, 45, true);
        pickTime("off_time_layout", 6, 15, false);
        phone.perform("tap button_save");
        LightZone saved = db.getGroup(garden);
        // 7:45 PM is 1185 minutes and 6:15 AM is 375.
        assertEquals(19 * 60 + 45, saved.getOnTime().getTimeInMinutes());
        assertEquals(6 * 60 + 15, saved.getOffTime().getTimeInMinutes());
        // Save returns to the zone screen, whose label shows the on time in 12-hour form.
        assertTrue(phone.foreground() instanceof ActivityZonesView);
        assertEquals("Lights On At: 07:45 PM",
                ((TextView) phone.foreground().findViewById(R.id.zoneOnTimeTextView)).getText().toString());
        // The save makes Porch stale, so its row turns from completeIcon to failedIcon.
        assertEquals("failedIcon", rowState(0));
    }

    @Test
    public void theDisableRowShowsWhatSaveStoresAndGivesTheTimesBack() throws Exception {
        Light porch = openGardenWithOneLight("Porch", "A1B2C3", LightControllerStandIn.CLASSIC_ADDRESS, 1);
        phone.perform("tap button_settings");
        phone.perform("tap Change Light Timer");
        // Ticking the disable row replaces the shown on time with the value below.
        phone.perform("tap timerDisabledLayout");
        TextView onLabel = phone.foreground().findViewById(R.id.overrideOnTimeDisplay);
        assertEquals("03:30 AM", onLabel.getText().toString());
        // Unticking gives back the zone's stored 07:45 PM, and saving then keeps both original
        // times.
        phone.perform("tap timerDisabledLayout");
        assertEquals("07:45 PM", onLabel.getText().toString());
        phone.perform("tap button_save");
        LightZone saved = db.getGroup(porch.lightZoneRef);
        assertEquals(19 * 60 + 45, saved.getOnTime().getTimeInMinutes());
        assertEquals(6 * 60 + 15, saved.getOffTime().getTimeInMinutes());
    }

    @Test
    public void aLocationWithOneFractionDigitIsSentOverClassic() throws Exception {
        startConnected(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        // Sent straight through the command set, not from a screen; the third argument is latitude
        // and the fourth longitude, as the expected line shows.
        app.bluetoothConnectionManager.getBluetoothController().getCurrentCommandSet()
                .writeAstronomicalTimerLocationInfo(new Light(0, "Porch", "A1B2C3", 0, 0, 0), app, 40.0, -120.5);
        // One second for the frame to reach the controller before its description is read.
        phone.perform("wait 1");
        // Each degree is shown with two decimals and a sign, so -120.5 appears as -120.50 and 40.0
        // as +40.00.
        assertTrue(standInLight("A1B2C3"), standInLight("A1B2C3").contains("location lon -120.50 lat +40.00"));
    }

    @Test
    public void withNoLocationTheTimesStillReachTheLight() throws Exception {
        Light porch = openGardenWithOneLight("Porch", "A1B2C3", LightControllerStandIn.CLASSIC_ADDRESS, 1);
        LightZone garden = db.getGroup(porch.lightZoneRef);
        // The task runs directly with null in place of a location, on the thread pool as a
        // background run.
        new UpdateLightsInZoneAsyncTask((ActivityZonesView) phone.foreground(), garden, app, null, false,
                garden.getListOfLights()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitForTheRunToEnd(40);
        String told = standInLight("A1B2C3");
        // No location reaches the light, shown as "location -", yet the on and off times still do.
        assertTrue(told, told.contains("location -, on/off on 19:45 off 06:15"));
    }

    @Test
    public void updateLightsSendsClockLocationAndTimesOverBleWithTheRealDegrees() throws Exception {
        Light porch = openGardenWithOneLight("Porch", "A1B2C3", LightControllerStandIn.LE_ADDRESS, 2);
        updateLightsForThreeSeconds();
        // Three seconds in, the first row shows its progress bar.
        assertEquals("activeProgressBar", rowState(0));

        waitForTheRunToEnd(40);
        assertEquals("completeIcon", rowState(0));
        // Completion stamps the light with a time newer than the zone's update time.
        assertTrue(db.databaseHelperLight.getLight(porch.id).timeLastUpdated > db.getGroup(porch.lightZoneRef).getTimeLastUpdated());
        String told = standInLight("A1B2C3");
        // The clock is sent, so the line must not show "clock -".
        assertFalse(told, told.contains("clock -"));
        // The degrees must appear in the description exactly as expected.
        assertTrue(told, told.contains("location lon -83.44 lat +42.57"));
        // The zone's times reach the light unchanged.
        assertTrue(told, told.contains("on/off on 19:45 off 06:15"));
    }

    @Test
    public void aLightThatDoesNotAnswerEndsFailed() throws Exception {
        // No light behind the controller has this address, so nothing answers it.
        Light ghost = openGardenWithOneLight("Ghost", "ABCDEF", LightControllerStandIn.CLASSIC_ADDRESS, 1);
        // Tapping the Ghost row starts a push to it.
        phone.perform("tap Ghost");

        // Up to seventy seconds, enough for the unanswered light's tries to end.
        waitForTheRunToEnd(70);
        assertEquals("failedIcon", rowState(0));
        // A failed push leaves the light never updated.
        assertEquals(0, db.databaseHelperLight.getLight(ghost.id).timeLastUpdated);
    }

    @Test
    public void cancelStopsThePush() throws Exception {
        Light porch = openGardenWithOneLight("Porch", "A1B2C3", LightControllerStandIn.CLASSIC_ADDRESS, 1);
        updateLightsForThreeSeconds();
        // Cancel while the first light is in progress.
        phone.perform("tap button_cancel");
        phone.perform("wait 1");

        // The run has ended, so the zone's inactive button row is visible again.
        assertEquals(View.VISIBLE, phone.foreground().findViewById(R.id.button_row_inactive).getVisibility());
        assertEquals("failedIcon", rowState(0));
        assertEquals(0, db.databaseHelperLight.getLight(porch.id).timeLastUpdated);
        // Cancelled before either was sent, the light got neither location nor times.
        assertTrue(standInLight("A1B2C3").contains("location -, on/off -"));
    }

    /** From the colour screen: red to the zone Garden, which holds an RGBW and a single-colour light. */
    private void openZoneColourForRed() throws Exception {
        int garden = zone("Garden");
        light("Porch", "A1B2C3", Light.LightType.RGBW, garden, 0);
        light("Shed", "D4E5F6", Light.LightType.SINGLE, garden, 0);
        startConnected(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        phone.perform("tap buttonTwo");
        // Spinner index 1 picks the zone Garden as the target, so Send opens the zone colour
        // screen.
        phone.perform("pick lightSelection 1");
        phone.perform("seek seekBarRed 1023");
        phone.perform("tap button_send");
        assertTrue(phone.foreground() instanceof ActivityUpdateZoneColor);
    }

    @Test
    public void zoneColourGoesToTheLightsOfItsTypeAndATapSendsToOneLight() throws Exception {
        openZoneColourForRed();
        phone.perform("tap Send");
        phone.perform("wait 4");
        assertEquals("completeIcon", rowState(0));
        // Shed is single-colour, so red does not apply to it: its row shows naIcon and the
        // controller sends it no colour.
        assertEquals("naIcon", rowState(1));
        // Porch gets red at 1023 with the other channels at 0.
        assertTrue(standInLight("A1B2C3").contains("colour r1023 g0 b0 w0"));
        assertTrue(standInLight("D4E5F6").contains("colour -"));

        int before = phone.standIn().received().size();
        // Tapping one row resends only to that light: exactly one new frame, ending with Porch's
        // address.
        phone.perform("tap Porch");
        phone.perform("wait 3");
        List<byte[]> received = phone.standIn().received();
        assertEquals(before + 1, received.size());
        assertTrue(new String(received.get(before), "US-ASCII").endsWith("A1B2C3"));
    }

    @Test
    public void zoneColourWithTheLinkDownShowsBluetoothNotConnected() throws Exception {
        openZoneColourForRed();
        // The controller stops answering; the wait lets the app see the link as down.
        phone.perform("silent on");
        phone.perform("wait 1");
        int before = phone.standIn().received().size();
        phone.perform("tap Send");
        // Send only shows the toast, and the received count stays the same.
        assertEquals("Bluetooth Not Connected", ShadowToast.getTextOfLatestToast());
        assertEquals(before, phone.standIn().received().size());
    }
}
