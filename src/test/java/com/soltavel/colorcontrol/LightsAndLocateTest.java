/*
 * Drives the lights list, the locate screen, ActivityVersionCheck and ActivitySetPasscode through
 * PhoneLauncher text commands. Lights are stored straight into the database before launch. The
 * checks compare the stored rows, the rows the screen lists, and what phone.standIn() received or
 * reports for each light. The classic controller is used with connection type 1 and the LE
 * controller with type 2; the LE tests also read the raw frames that were sent.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightVersion;
import com.soltavel.colorcontrol.standin.LightControllerStandIn;
import com.soltavel.colorcontrol.standin.PhoneLauncher;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lights list and its add dialog, locating lights, the version check and sending the system
 * id, each from the home screen on the stand-in's lights.
 */
@RunWith(RobolectricTestRunner.class)
public class LightsAndLocateTest {

    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final PhoneLauncher phone = new PhoneLauncher();

    @Before
    public void freshDatabase() {
        app.reloadDatabase();
    }

    /** The home screen, connected to the given controller, with these lights stored before. */
    private void home(String address, int connectionType, Light... stored) throws Exception {
        SharedPreferencesHelper.setTermsAndConditionsAgreed(app);
        SharedPreferencesHelper.setBluetoothConnectionAddress(address, app);
        SharedPreferencesHelper.setBluetoothConnectionType(connectionType, app);
        // Lights are stored before launch so the screens load them from the start; their row ids
        // are not kept.
        for (Light light : stored) app.getDatabaseHelper().databaseHelperLight.addLight(light);
        phone.switchOn();
        phone.launch();
        phone.perform("wait 2");
    }

    /** A screen no button opens, started from the foreground one. */
    private void open(Class<? extends Activity> screen) throws Exception {
        // Starts the screen from the current activity, then waits half a second for it to come to
        // the foreground.
        phone.foreground().startActivity(new Intent(phone.foreground(), screen));
        phone.perform("wait 0.5");
    }

    private static Light light(String name, String address, Light.LightType type) {
        return new Light(-1, name, address, 0, type.getValue(), 0);
    }

    private List<Light> stored() {
        return app.getDatabaseHelper().databaseHelperLight.getAllLights(1);
    }

    /** The stand-in's line for one light. */
    private String standInLight(String address) {
        for (String line : phone.standIn().describeLights().split("\n"))
            if (line.startsWith(address)) return line;
        // Returns null when the address is not listed, so an endsWith or contains check on it
        // throws instead of failing; each check passes the line as its message.
        return null;
    }

    /** The texts of one view id in each row of the list on the screen. */
    private List<String> rows(int textId) {
        // Only the rows the ListView has built as child views are read, not every adapter item.
        ListView list = phone.foreground().findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        // Writes two upper-case hex digits per byte, separated by spaces: the bytes 0x0A and 0xFF
        // give "0A FF".
        for (byte b : bytes) text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b));
        return text.toString();
    }

    private String shownMessage() {
        // Reads the message view of the latest dialog, used for the alert texts checked below.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void addInDialog(String name, String address) throws Exception {
        phone.perform("tap button_add");
        phone.perform("type name " + name);
        phone.perform("type address " + address);
        phone.perform("tap Ok!");
    }

    @Test
    public void aLightIsAddedEditedAndDeletedAndTheListFollows() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        phone.perform("tap buttonSix");
        addInDialog("Kitchen", "ab12cd");
        // The address is typed in lower case and stored in upper case, and a new light gets type
        // 0.
        assertEquals("AB12CD", stored().get(0).address);
        assertEquals(0, stored().get(0).lightType);
        assertEquals(List.of("Kitchen"), rows(R.id.name));

        // Pressing a row offers Edit and Delete.
        phone.perform("press Kitchen");
        phone.perform("tap Edit");
        phone.perform("type name Pantry");
        // The white radio button selects type 1, which the next test checks as SINGLE's value.
        phone.perform("check whiteRadioButton");
        phone.perform("tap Ok!");
        assertEquals("Pantry", stored().get(0).name);
        assertEquals(1, stored().get(0).lightType);
        assertEquals(List.of("Pantry"), rows(R.id.name));

        phone.perform("press Pantry");
        phone.perform("tap Delete");
        // Delete asks for confirmation first, naming the light and its address.
        assertEquals("Delete Light : Pantry (AB12CD)", shownMessage());
        phone.perform("tap Delete");
        assertTrue(stored().isEmpty());
        assertTrue(rows(R.id.name).isEmpty());
    }

    @Test
    public void anEditThatChangesOnlyTheTypeIsStored() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, light("Kitchen", "AB12CD", Light.LightType.RGBW));
        // This edit changes only the type, and the test expects it to be written all the same.
        for (String line : new String[] { "tap buttonSix", "press Kitchen", "tap Edit", "check whiteRadioButton", "tap Ok!" })
            phone.perform(line);
        assertEquals(Light.LightType.SINGLE.getValue(), stored().get(0).lightType);
    }

    @Test
    public void theAddDialogRefusesAnEmptyNameABadAddressAndWhatIsStored() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, light("Kitchen", "AB12CD", Light.LightType.RGBW));
        phone.perform("tap buttonSix");
        // One message covers both an empty name and an address that is not six hex digits, such as
        // 12345G.
        String invalid = "Invalid Light Entry. Please make sure you have entered a name and a valid new 6-digit light address";
        addInDialog("", "123456");
        assertEquals(invalid, shownMessage());
        phone.perform("tap OK");
        addInDialog("Hall", "12345G");
        assertEquals(invalid, shownMessage());
        phone.perform("tap OK");
        // A taken name with a new address, and then a new name with a taken address typed in lower
        // case, each bring up the exists message; the second shows the address already
        // upper-cased.
        addInDialog("Kitchen", "123456");
        assertEquals("The Light 'Kitchen' or address '123456' already exists. Please choose another name or address.",
                shownMessage());
        phone.perform("tap OK");
        addInDialog("Hall", "ab12cd");
        assertEquals("The Light 'Hall' or address 'AB12CD' already exists. Please choose another name or address.",
                shownMessage());
        phone.perform("tap OK");
        // None of the four attempts added a row.
        assertEquals(1, stored().size());
        assertEquals(List.of("Kitchen"), rows(R.id.name));
    }

    @Test
    public void locateListsNewLightsAndAFoundLightIsStored() throws Exception {
        // Porch is already stored at A1B2C3, so the scan lists only the other two lights.
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, light("Porch", "A1B2C3", Light.LightType.RGBW));
        phone.perform("tap buttonFour");
        // The long-range scan runs for 5.5 seconds before Stop is tapped.
        phone.perform("tap button_longRange");
        phone.perform("wait 5.5");
        phone.perform("tap button_stop");
        phone.perform("wait 1.5");
        int sent = phone.standIn().received().size();
        // At least two requests went out, and every frame received is the text mm11.
        assertTrue(sent >= 2);
        for (byte[] command : phone.standIn().received()) assertEquals("mm11", new String(command, "US-ASCII"));
        assertEquals(List.of("D4E5F6", "0A0B0C"), rows(R.id.address));

        // Tapping a found light sends it a locate and opens the add dialog with its address filled
        // in.
        phone.perform("tap D4E5F6");
        assertTrue(standInLight("D4E5F6"), standInLight("D4E5F6").endsWith("located 1 times"));
        assertEquals("D4E5F6", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.address)).getText().toString());
        phone.perform("type name Hall");
        phone.perform("tap Ok!");
        assertEquals("D4E5F6", stored().get(0).address);
        // Once stored, the light drops out of the found list.
        assertEquals(List.of("0A0B0C"), rows(R.id.address));
        // no scan request since Stop: only the locate command followed
        phone.perform("wait 4");
        assertEquals(sent + 1, phone.standIn().received().size());
    }

    @Test
    public void leLocateSendsTheEFrameAndListsTheLightsWithTheirFirmware() throws Exception {
        home(LightControllerStandIn.LE_ADDRESS, 2);
        phone.perform("tap buttonFour");
        phone.perform("tap button_shortRange");
        phone.perform("wait 1");
        phone.perform("tap button_stop");
        List<byte[]> sent = phone.standIn().received();
        // Over LE exactly two frames went out, and the second is compared byte for byte.
        assertEquals(2, sent.size());
        assertEquals("98 45 00 0D 0A", hex(sent.get(1)));
        // the 0207 light's reply is not of the form this screen expects over LE
        assertEquals(List.of("A1B2C3", "0A0B0C"), rows(R.id.address));
        phone.perform("tap 0A0B0C");
        phone.perform("type name Hall");
        phone.perform("tap Ok!");
        // A light added from the LE list keeps the 0210 firmware version shown in the scan.
        assertEquals(LightVersion.VERSION0210, stored().get(0).versionNumber);
        assertTrue(standInLight("0A0B0C"), standInLight("0A0B0C").endsWith("located 1 times"));
    }

    @Test
    public void versionCheckSendsTheLocateCommandFromBothButtons() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, light("Alpha", "A1B2C3", Light.LightType.RGBW),
                light("Beta", "D4E5F6", Light.LightType.SINGLE), light("Gamma", "0A0B0C", Light.LightType.RGBW));
        open(ActivityVersionCheck.class);
        // Index 1 picks Gamma at 0A0B0C; both Send and Locate reach it, so its count is 2 while
        // Alpha's stays at 0.
        phone.perform("pick lightSelection 1");
        phone.perform("tap button_send");
        phone.perform("tap button_Locate");
        phone.perform("wait 0.5");
        assertTrue(standInLight("0A0B0C"), standInLight("0A0B0C").endsWith("located 2 times"));
        assertTrue(standInLight("A1B2C3").endsWith("located 0 times"));
    }

    @Test
    public void versionCheckWithNoRgbwLightSendsNothing() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, light("Beta", "D4E5F6", Light.LightType.SINGLE));
        open(ActivityVersionCheck.class);
        // The count is taken after the screen opens, so only frames from the two taps could change
        // it.
        int sent = phone.standIn().received().size();
        phone.perform("tap button_send");
        phone.perform("tap button_Locate");
        phone.perform("wait 0.5");
        assertEquals(sent, phone.standIn().received().size());
    }

    @Test
    public void theSystemIdReachesEachLightAndASilentOneFails() throws Exception {
        // The pass key saved here is what reaches the light as its system id.
        SharedPreferencesHelper.setLightPassKey("5A17C3", app);
        // The light at FFFFFF does not answer, which the failed icon and repeated tries below bear
        // out.
        home(LightControllerStandIn.LE_ADDRESS, 2, light("Zed", "A1B2C3", Light.LightType.RGBW),
                light("Absent", "FFFFFF", Light.LightType.RGBW));
        open(ActivitySetPasscode.class);
        assertEquals(List.of("Zed", "Absent"), rows(R.id.lightNameTextView));
        phone.perform("tap buttonSendSystemId");
        // After 8 seconds the second light is still being tried, as its progress bar shows.
        phone.perform("wait 8");
        ListView list = phone.foreground().findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.activeProgressBar).getVisibility());
        // The 13 further seconds let the run finish.
        phone.perform("wait 13");
        assertTrue(standInLight("A1B2C3"), standInLight("A1B2C3").contains("system id 5A17C3"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.completeIcon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.failedIcon).getVisibility());
        assertEquals("Send System ID", ((TextView) phone.foreground().findViewById(R.id.buttonSendSystemId)).getText());
        // Collects the three address bytes of each frame that begins 0x98 'S': one try for the
        // light that answered and three for the silent one.
        List<String> tries = new ArrayList<>();
        for (byte[] body : phone.standIn().received())
            if (body[0] == (byte) 0x98 && body[1] == 'S') tries.add(String.format("%02X%02X%02X", body[2], body[3], body[4]));
        assertEquals(List.of("A1B2C3", "FFFFFF", "FFFFFF", "FFFFFF"), tries);

        // a cancel ends the run once the light being sent is done
        phone.perform("tap buttonSendSystemId");
        phone.perform("wait 1");
        // The second tap, one second after the start, cancels the run.
        phone.perform("tap buttonSendSystemId");
        phone.perform("wait 6");
        assertEquals("Send System ID", ((TextView) phone.foreground().findViewById(R.id.buttonSendSystemId)).getText());
        // The second light is never reached, so its row shows the n/a icon.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.naIcon).getVisibility());
    }
}
