/*
 * Drives the colour control, dimmer and hop test screens through scripted taps, seeks and typed
 * entries, then checks what the connected controller received and what the screens show or store.
 * Each test starts with home, which saves the agreed terms, connection address and type, and light
 * configuration, adds the zone and its lights, then switches on and launches the phone. sent
 * counts the writes already received, runs its lines, waits, and turns only the new writes into
 * strings, so each assertion sees just the commands its own taps caused. Picking position 1 of
 * lightSelection makes Send open the zone colour screen, whose extras zoneScreenColour checks and
 * returns.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltavel.colorcontrol.adapters.FavoriteListViewAdapter;
import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.standin.LightControllerStandIn;
import com.soltavel.colorcontrol.standin.PhoneLauncher;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;
import com.soltavel.colorcontrol.zones.ActivityUpdateZoneColor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The colour control, favourites, dimmer and hop test screens, driven through the launcher with a
 * zone "Den" holding the RGBW light "Desk" (A1B2C3) and the White light "Hall" (D4E5F6).
 */
@RunWith(RobolectricTestRunner.class)
public class ColourAndDimmerTest {

    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final PhoneLauncher phone = new PhoneLauncher();
    /**
     * Set by home and read by sent: true only for connection type 2, where writes are shown as hex
     * instead of ASCII text.
     */
    private boolean le;

    @Before
    public void freshDatabase() {
        app.reloadDatabase();
    }

    /** The home screen, connected, with the zone and its two lights stored. */
    private void home(String address, int connectionType, String lightConfiguration) throws Exception {
        le = connectionType == 2;
        SharedPreferencesHelper.setTermsAndConditionsAgreed(app);
        SharedPreferencesHelper.setBluetoothConnectionAddress(address, app);
        SharedPreferencesHelper.setBluetoothConnectionType(connectionType, app);
        SharedPreferencesHelper.setLightConfiguration(lightConfiguration, app);
        DatabaseHelper db = app.getDatabaseHelper();
        // addGroup returns a long row id; cast to int, it becomes the zone reference of both
        // lights, which are passed id -1.
        int den = (int) db.addGroup(new LightZone("Den"));
        db.databaseHelperLight.addLight(new Light(-1, "Desk", "A1B2C3", 0L, Light.LightType.RGBW.getValue(), den));
        db.databaseHelperLight.addLight(new Light(-1, "Hall", "D4E5F6", 0L, Light.LightType.SINGLE.getValue(), den));
        phone.switchOn();
        phone.launch();
        phone.perform("wait 2");
    }

    private void perform(String... lines) throws Exception {
        for (String line : lines) phone.perform(line);
    }

    /** What reached the controller while the lines ran: ASCII commands, or LE writes in hex. */
    private List<String> sent(String... lines) throws Exception {
        // Counting first lets subList keep only the writes made by these lines; with 3 writes
        // before and 5 after, items 3 and 4 are returned.
        int before = phone.standIn().received().size();
        perform(lines);
        phone.perform("wait 1");
        List<byte[]> received = phone.standIn().received();
        List<String> sent = new ArrayList<>();
        for (byte[] write : received.subList(before, received.size())) {
            StringBuilder hex = new StringBuilder();
            // Formatter treats a negative Byte as unsigned, so a byte 0x98 prints as 98, not
            // FFFFFF98, matching the LE frames expected below.
            for (byte b : write) hex.append(String.format("%02X", b));
            sent.add(le ? hex.toString() : new String(write, StandardCharsets.US_ASCII));
        }
        return sent;
    }

    private String text(int id) {
        return ((TextView) phone.foreground().findViewById(id)).getText().toString();
    }

    /**
     * Returns the first line of describeLights that starts with the address, or null; tests pass
     * it as the assertion message so a failure shows the whole line.
     */
    private String light(String address) {
        for (String line : phone.standIn().describeLights().split("\n"))
            if (line.startsWith(address)) return line;
        return null;
    }

    /** The zone colour screen the Send opened, and the colour extra it got. */
    private String zoneScreenColour(Light.LightType expectedType) {
        Activity zoneScreen = phone.foreground();
        assertTrue(zoneScreen instanceof ActivityUpdateZoneColor);
        assertEquals("Den", ((TextView) zoneScreen.findViewById(R.id.zoneNameTextView)).getText().toString());
        assertEquals(expectedType, new Gson().fromJson(
                zoneScreen.getIntent().getStringExtra(ActivityUpdateZoneColor.LIGHT_TYPE), Light.LightType.class));
        // The colour extra is left as a JSON string so each caller parses it as LightColor or
        // DimmerColor.
        return zoneScreen.getIntent().getStringExtra(ActivityUpdateZoneColor.COLOR_CODE);
    }

    @Test
    public void colourControlSetsTheColourAndSendsItToALightLocatesItAndOpensTheZoneScreen() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, SharedPreferencesHelper.RGBW);
        // Red accepts 300; the empty green entry keeps 16; blue rejects 2000 (above 1023) and then
        // 99999999999 (too long for an int), so it stays 0.
        perform("tap buttonTwo", "seek seekBarGreen 16", "seek seekBarWhite 40",
                "tap red_bar", "type - 300", "tap Ok",
                // an empty entry keeps the value, one above 1023 or too long for an int is dropped
                "tap green_bar", "type - ", "tap Ok",
                "tap blue_bar", "type - 2000", "tap Ok", "tap blue_bar", "type - 99999999999", "tap Ok");
        assertEquals("300", text(R.id.textView_redValue));
        assertEquals("16", text(R.id.textView_greenValue));
        assertEquals("0", text(R.id.textView_blueValue));
        assertEquals(300, ((SeekBar) phone.foreground().findViewById(R.id.seekBarRed)).getProgress());
        ColorPreviewCreator preview = (ColorPreviewCreator)
                ((FrameLayout) phone.foreground().findViewById(R.id.colorcanvas)).getChildAt(0);
        assertEquals(Arrays.asList(300, 16, 0, 10), Arrays.asList(preview.red, preview.green, preview.blue, preview.white));

        phone.perform("pick lightSelection 2");
        // Each channel goes out as four lowercase hex digits, 300 as 012c, 16 as 0010, 0 as 0000,
        // 40 as 0028, followed by the light's address; Locate sends only the address after its
        // prefix.
        assertEquals(Arrays.asList("gz012c001000000028A1B2C3", "iiA1B2C3"), sent("tap button_send", "tap button_Locate"));
        assertTrue(light("A1B2C3"), light("A1B2C3").contains("colour r300 g16 b0 w40,"));
        assertTrue(light("A1B2C3"), light("A1B2C3").endsWith("located 1 times"));
        // The other light in the zone received nothing, so its colour is still unset.
        assertTrue(light("D4E5F6"), light("D4E5F6").contains("colour -,"));

        perform("pick lightSelection 1", "tap button_send");
        LightColor colour = new Gson().fromJson(zoneScreenColour(Light.LightType.RGBW), LightColor.class);
        // The zone screen gets white 40 from the seek bar, not the preview's white value.
        assertEquals(Arrays.asList(300, 16, 0, 40), Arrays.asList(colour.red, colour.green, colour.blue, colour.white));
    }

    @Test
    public void rgbConfigurationHidesTheWhiteRowAndSendsThreeChannels() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, SharedPreferencesHelper.RGB);
        perform("tap buttonTwo", "seek seekBarRed 1023", "seek seekBarBlue 5");
        assertEquals(View.GONE, phone.foreground().findViewById(R.id.white_bar).getVisibility());
        assertEquals(View.GONE, phone.foreground().findViewById(R.id.seekBarWhite).getVisibility());
        // At the default selection no address follows the three channels (1023 as 03ff, 0, 5 as
        // 0005); picking position 2 changes the prefix and appends the light's address.
        assertEquals(Arrays.asList("gw03ff00000005"), sent("tap button_send"));
        assertEquals(Arrays.asList("gx03ff00000005A1B2C3"), sent("pick lightSelection 2", "tap button_send"));
    }

    @Test
    public void leFramesFollowTheLightConfiguration() throws Exception {
        // Saved before home, so the pass key is in place when the app starts; it appears as 12AB
        // in the "All" body below.
        SharedPreferencesHelper.setLightPassKey("12AB", app);
        home(LightControllerStandIn.LE_ADDRESS, 2, SharedPreferencesHelper.RGBW);
        // In the bodies below, red 258 is carried as the two bytes 01 02 and white 3 as 00 03, and
        // every frame ends with CR LF (0D 0A).
        perform("tap buttonTwo", "seek seekBarRed 258", "seek seekBarWhite 3");
        // RGBW: a system id other than 0000 sends X to "All"; M carries the light's address
        assertEquals(Arrays.asList("67580E0D0A", "9858010200000000000312AB000D0A"), sent("tap button_send"));
        // Sending to one light swaps the pass key in the body for the light's address A1B2C3.
        assertEquals(Arrays.asList("674D0E0D0A", "98C6DD2F6FCCAC6B316D1AC21B4FEE"),
                sent("pick lightSelection 2", "tap button_send"));

        // RGB, picked in Setup: I to "All", and the 13-byte M body (slip S2) reaches the light
        perform("back", "tap buttonFive", "pick spinnerLightTypes 1", "back", "tap buttonTwo", "seek seekBarGreen 7");
        // The RGB body carries no white bytes, and red goes out as 0 from the reopened screen
        // while green 7 is 00 07.
        assertEquals(Arrays.asList("6749090D0A", "98490000000700000D0A"), sent("tap button_send"));
        assertEquals(Arrays.asList("674D0C0D0A", "98658578E1C4E5D75CF4F18C92"),
                sent("pick lightSelection 2", "tap button_send"));
        // The RGB frame has no white channel, so the light keeps white 3 from the RGBW send
        // earlier in this test.
        assertTrue(light("A1B2C3"), light("A1B2C3").contains("colour r0 g7 b0 w3,"));
    }

    @Test
    public void favouritesAreSavedRecalledAndDeletedByALongPress() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, SharedPreferencesHelper.RGBW);
        // saved in colour control
        perform("tap buttonTwo", "seek seekBarRed 100", "seek seekBarWhite 400",
                "tap button_favorites", "tap Save Current Color to Favorites", "type name Sunset", "tap Save");
        ArrayList<Favorite> favourites = app.getDatabaseHelper().getAllFavorites();
        assertEquals(1, favourites.size());
        Favorite sunset = favourites.get(0);
        // The favourite stores the seek bar values, including white 400 beyond what the preview
        // shows.
        assertEquals(Arrays.asList("Sunset", 100, 0, 0, 400),
                Arrays.<Object>asList(sunset.name, sunset.red, sunset.green, sunset.blue, sunset.white));
        // a reused row shows one preview
        FavoriteListViewAdapter rows = new FavoriteListViewAdapter(phone.foreground(), R.layout.favorite_color_list_item, favourites);
        View row = rows.getView(0, null, null);
        rows.getView(0, row, null);
        assertEquals(1, ((FrameLayout) row.findViewById(R.id.colorcanvas)).getChildCount());

        // recalled in the hop test, where a long press only asks to delete it
        perform("back", "start .ActivityHopTest", "tap button_favorites", "tap Select Favorite",
                "press Sunset", "tap Cancel");
        assertEquals(0, ((SeekBar) phone.foreground().findViewById(R.id.seekBarRed)).getProgress());
        phone.perform("tap Sunset");
        assertEquals(100, ((SeekBar) phone.foreground().findViewById(R.id.seekBarRed)).getProgress());
        assertEquals("400", text(R.id.textView_whiteValue));

        // deleted in the design light editor
        perform("back", "tap buttonOne", "tap button_add", "type name Eve", "tap Save", "tap Eve", "tap button_add",
                "tap button_favorites", "tap Select Favorite", "press Sunset");
        assertTrue(phone.foreground() instanceof ActivityDesignLightEdit);
        phone.perform("tap Delete");
        assertEquals(0, app.getDatabaseHelper().getAllFavorites().size());
        // After Delete, the open favourites dialog's list is empty as well as the table.
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void previewConversionsGiveStandardColours() {
        ColorPreviewCreator preview = new ColorPreviewCreator(app, 0, 0, 0, 0, 100);
        // hue 90 degrees at full saturation and half lightness is yellow-green
        assertArrayEquals(new int[] { 127, 255, 0 }, preview.hsl2rgb(0.25, 1, 0.5));
        // Converting XYZ to xyY and back must return the starting values within 1e-9.
        double[] xyY = preview.xyz2xyY(41.24, 21.26, 1.93);
        assertArrayEquals(new double[] { 41.24, 21.26, 1.93 }, preview.xyY2xyz(xyY[0], xyY[1], xyY[2]), 1e-9);
    }

    @Test
    public void dimmerSendsItsValueToAWhiteLightAndOpensTheZoneScreenWithIt() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, SharedPreferencesHelper.RGBW);
        perform("start .ActivityDimming", "seek seekBarSingleColor 300");
        assertEquals("300", text(R.id.textViewColorValue));
        // 512 replaces 300; the following 99999999999 is rejected as too long for an int, so 512
        // remains.
        perform("tap colorBar", "type - 512", "tap Ok", "tap colorBar", "type - 99999999999", "tap Ok");
        assertEquals("512", text(R.id.textViewColorValue));

        // The level goes out as four hex digits, 512 as 0200, followed by the white light's
        // address D4E5F6.
        assertEquals(Arrays.asList("sw0200D4E5F6"), sent("pick lightSelection 2", "tap button_send"));
        assertTrue(light("D4E5F6"), light("D4E5F6").contains("dimmer 512,"));

        perform("pick lightSelection 1", "tap button_send");
        // The zone screen is opened with the single-channel type and a DimmerColor holding the
        // typed level.
        assertEquals(512, new Gson().fromJson(zoneScreenColour(Light.LightType.SINGLE), DimmerColor.class).value);
    }

    @Test
    public void hopTestLocatesALightAndSendsItsColourToAZone() throws Exception {
        home(LightControllerStandIn.CLASSIC_ADDRESS, 1, SharedPreferencesHelper.RGBW);
        // The rejected blue entry leaves blue at 22, so the zone colour below is red 11, blue 22,
        // green and white 0.
        perform("start .ActivityHopTest", "seek seekBarRed 11", "seek seekBarBlue 22",
                "tap blue_bar", "type - 99999999999", "tap Ok");
        assertEquals(Arrays.asList("iiA1B2C3"), sent("pick lightSelection 2", "tap button_Locate"));
        assertTrue(light("A1B2C3"), light("A1B2C3").endsWith("located 1 times"));

        perform("pick lightSelection 1", "tap button_send");
        LightColor colour = new Gson().fromJson(zoneScreenColour(Light.LightType.RGBW), LightColor.class);
        assertEquals(Arrays.asList(11, 0, 22, 0), Arrays.asList(colour.red, colour.green, colour.blue, colour.white));
    }
}
