/*
 * Drives the Designs screens end to end through PhoneLauncher, which carries out text commands
 * such as tap, seek, type, back and wait on the foreground activity. Each test reloads the
 * database and stores lights and designs directly. It then launches with the terms agreed and a
 * controller address and connection type already saved in shared preferences. The checks read the
 * stored LightInPreset rows, the byte frames that phone.standIn() received, that controller's
 * description line for each light, and the views on screen.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.LightVersion;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.standin.LightControllerStandIn;
import com.soltavel.colorcontrol.standin.PhoneLauncher;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Designs from the home screen: the list, a design's lights, Send, Set and the light editor, over
 * the stand-in's lights (A1B2C3 and 0A0B0C are 0210, D4E5F6 is 0207).
 */
@RunWith(RobolectricTestRunner.class)
public class DesignsTest {

    /**
     * The Robolectric application is the app's GlobalState; the test reads the same database
     * helper that the screens write to.
     */
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final PhoneLauncher phone = new PhoneLauncher();

    @Before
    public void freshDatabase() {
        app.reloadDatabase();
    }

    private DatabaseHelper db() {
        return app.getDatabaseHelper();
    }

    /**
     * Adds an RGBW light with a given firmware version; the version decides whether a design is
     * recalled as a scene or sent colour by colour.
     */
    private Light light(String name, String address, LightVersion version) {
        Light light = new Light(-1, name, address, 0, Light.LightType.RGBW.getValue(), 0);
        light.versionNumber = version;
        light.id = (int) db().databaseHelperLight.addLight(light);
        return light;
    }

    /** A design whose lights are all red 300. */
    private Preset design(String name, int sceneId, Light... lights) {
        // Rows are added in argument order, which the index-based checks on stored() rely on.
        Preset preset = new Preset(-1, name, new ArrayList<LightInPreset>());
        preset.sceneId = sceneId;
        preset.id = (int) db().databaseHelperPreset.addPreset(preset);
        for (Light light : lights)
            db().databaseHelperLightInPreset.addLightInPreset(new LightInPreset(-1, light, preset, 300, 0, 0, 0));
        return preset;
    }

    private List<LightInPreset> stored(Preset preset) {
        // Reads rows straight from the database, not from the screen.
        return db().databaseHelperLightInPreset.getAllLightsInPreset(preset.id, preset);
    }

    /** Launched with the controller picked before, then on to the Designs screen. */
    private void startOnDesigns(String address, int connectionType) throws Exception {
        // Connection type 1 goes with CLASSIC_ADDRESS and type 2 with LE_ADDRESS throughout these
        // tests.
        SharedPreferencesHelper.setTermsAndConditionsAgreed(app);
        SharedPreferencesHelper.setBluetoothConnectionAddress(address, app);
        SharedPreferencesHelper.setBluetoothConnectionType(connectionType, app);
        phone.switchOn();
        phone.launch();
        // The two-second wait lets the home screen come up before buttonOne opens Designs.
        perform("wait 2", "tap buttonOne");
    }

    private void perform(String... lines) throws Exception {
        for (String line : lines) phone.perform(line);
    }

    private String standInLight(String address) {
        // Returns an empty string when no line matches, so a contains() check on it fails instead
        // of throwing.
        for (String line : phone.standIn().describeLights().split("\n"))
            if (line.startsWith(address)) return line;
        return "";
    }

    private String shown(int id) {
        return ((TextView) phone.foreground().findViewById(id)).getText().toString();
    }

    @Test
    public void designsAreAddedOpenedAndOnlyTheTickedOnesRemoved() throws Exception {
        startOnDesigns(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        // Saving with no name is refused with a toast and adds no design; two named designs
        // follow.
        perform("tap button_add", "tap Save");
        assertEquals("Invalid Design Name!", ShadowToast.getTextOfLatestToast());
        perform("tap button_add", "type name Evening", "tap Save", "tap button_add", "type name Other", "tap Save");
        assertEquals(2, db().databaseHelperPreset.getAllPresets().size());

        // Tapping a design's row opens ActivityDesignEdit with the design's name as its title.
        perform("tap Evening");
        assertTrue(phone.foreground() instanceof ActivityDesignEdit);
        assertEquals("Evening", shown(R.id.text_view_title));
        perform("back");

        // Evening ticked, then Cancel: a later removal of Other leaves Evening.
        perform("tap button_remove", "tap Evening", "tap Cancel");
        // Only designs ticked in this round are deleted, and the list on screen shrinks to match.
        perform("tap button_remove", "tap Other", "tap OK", "tap Remove Design(s)!");
        List<Preset> left = db().databaseHelperPreset.getAllPresets();
        assertEquals(1, left.size());
        assertEquals("Evening", left.get(0).name);
        assertEquals(1, ((ListView) phone.foreground().findViewById(R.id.list)).getCount());

        // Help opens a dialog.
        perform("tap button_help");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lightsAreAddedEditedAndRemovedWithTheirScenesCleared() throws Exception {
        // Evening starts with Lamp1 only, at scene id 4; Lamp2 and Lamp3 are not in it yet.
        Light lamp1 = light("Lamp1", "A1B2C3", LightVersion.VERSION0210);
        light("Lamp2", "0A0B0C", LightVersion.VERSION0210);
        light("Lamp3", "BEEF01", LightVersion.VERSION0210);
        Preset evening = design("Evening", 4, lamp1);
        startOnDesigns(LightControllerStandIn.LE_ADDRESS, 2);
        perform("tap Evening", "tap button_add");

        // Add mode offers the two lights not yet in the design; the picker adds the second.
        Spinner offered = phone.foreground().findViewById(R.id.lightSelection);
        assertEquals(2, offered.getCount());
        assertEquals("Lamp2", ((Light) offered.getSelectedItem()).name);
        // Lamp2 is saved with red set to 600, and Lamp3, tapped in the picker, is added with the
        // same 600 red.
        perform("seek seekBarRed 600", "tap button_save", "tap OK", "tap Lamp3", "tap OK");
        List<LightInPreset> lights = stored(evening);
        assertEquals(3, lights.size());
        // Rows come back in insertion order: Lamp1 still at 300, then Lamp2 and Lamp3 at 600.
        assertEquals(300, lights.get(0).red);
        assertEquals(600, lights.get(1).red);
        assertEquals("Lamp3", lights.get(2).lightRef.name);
        assertEquals(600, lights.get(2).red);

        // Editing Lamp1 changes only blue, and red keeps its 300.
        perform("tap Lamp1", "tap Edit", "seek seekBarBlue 200", "tap button_save");
        assertEquals(200, stored(evening).get(0).blue);
        assertEquals(300, stored(evening).get(0).red);

        // The 13-second wait lets the removal's exchanges with the controller finish before the
        // per-light lines are read.
        perform("tap button_remove", "tap Lamp2", "tap OK", "tap Remove Lights!", "wait 13");
        lights = stored(evening);
        assertEquals(2, lights.size());
        assertEquals("Lamp3", lights.get(1).lightRef.name);
        assertTrue(standInLight("0A0B0C"), standInLight("0A0B0C").contains("scenes {4="));
        assertTrue(standInLight("A1B2C3"), standInLight("A1B2C3").contains("scenes -"));
    }

    @Test
    public void anAll0210DesignRecallsItsSceneAndAnyOtherSendsEachColour() throws Exception {
        // Scene holds only a 0210 light with scene id 7, while Mixed holds the 0207 light with
        // scene id 8.
        design("Scene", 7, light("Lamp1", "A1B2C3", LightVersion.VERSION0210));
        design("Mixed", 8, light("Lamp3", "D4E5F6", LightVersion.VERSION0207));
        startOnDesigns(LightControllerStandIn.LE_ADDRESS, 2);

        perform("tap Scene", "tap button_send", "wait 1");
        List<byte[]> received = phone.standIn().received();
        // The last frame sent carries the design's scene id, 7, as its third byte.
        assertArrayEquals(new byte[] { (byte) 0x98, 0x5A, 7, 0, 0, 0x0D, 0x0A }, received.get(received.size() - 1));

        perform("back", "tap Mixed");
        // A design that holds a 0207 light hides the Set button.
        assertEquals(View.GONE, phone.foreground().findViewById(R.id.button_set).getVisibility());
        // Send then sets the light's colour directly, and the controller's line shows red 300.
        perform("tap button_send", "wait 6");
        assertTrue(standInLight("D4E5F6"), standInLight("D4E5F6").contains("colour r300 g0 b0 w0"));
    }

    @Test
    public void setMarksOnlyTheLightsThatAnswer() throws Exception {
        // BEEF01 is a 0210 light the controller does not hold, so it never answers.
        Preset evening = design("Evening", 2, light("Lamp1", "A1B2C3", LightVersion.VERSION0210),
                light("Ghost", "BEEF01", LightVersion.VERSION0210));
        startOnDesigns(LightControllerStandIn.LE_ADDRESS, 2);
        // The 25-second wait gives both lights time to reach a result before the rows are checked.
        perform("tap Evening", "tap button_set", "wait 25");

        List<LightInPreset> lights = stored(evening);
        // sceneHasBeenSet is stored per row: true for Lamp1, which answered, and false for Ghost.
        assertTrue(lights.get(0).sceneHasBeenSet);
        assertFalse(lights.get(1).sceneHasBeenSet);
        assertTrue(standInLight("A1B2C3"), standInLight("A1B2C3").contains("scenes {2=r300 g0 b0 w0}"));
        ListView list = phone.foreground().findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.completeIcon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.failedIcon).getVisibility());
        assertEquals(1, ((FrameLayout) list.getChildAt(0).findViewById(R.id.colorcanvas)).getChildCount());
    }

    @Test
    public void theLightEditorTakesTypedValuesAndFavouritesSendsAndSaves() throws Exception {
        Preset evening = design("Evening", 0, light("Lamp3", "D4E5F6", LightVersion.VERSION0207));
        startOnDesigns(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        // Tapping the red bar opens a dialog for a typed value; the 700 typed there shows in red's
        // text view.
        perform("tap Evening", "tap Lamp3", "seek seekBarGreen 400", "tap red_bar", "type - 700", "tap Ok");
        assertEquals("700", shown(R.id.textView_redValue));

        // The favourite stores the colour on screen: red 700 and green 400.
        perform("tap button_favorites", "tap Save Current Color to Favorites", "type name Warm", "tap Save");
        Favorite warm = db().getAllFavorites().get(0);
        assertEquals("Warm", warm.name);
        assertEquals(700, warm.red);
        assertEquals(400, warm.green);

        // Red and green are set to zero first, so picking Warm visibly restores the 400 green.
        perform("seek seekBarRed 0", "seek seekBarGreen 0", "tap button_favorites", "tap Select Favorite", "tap Warm");
        assertEquals("400", shown(R.id.textView_greenValue));
        // Send reaches the 0207 light with the edited colour.
        perform("tap button_send", "wait 1");
        assertTrue(standInLight("D4E5F6"), standInLight("D4E5F6").contains("colour r700 g400 b0 w0"));

        // Save stores the colour and returns to ActivityDesignEdit.
        perform("tap button_save");
        assertTrue(phone.foreground() instanceof ActivityDesignEdit);
        assertEquals(700, stored(evening).get(0).red);
        assertEquals(400, stored(evening).get(0).green);

        // every light is in the design: the notice is left only by its OK, which closes the editor
        perform("tap button_add", "back");
        // Pressing back leaves the notice showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        perform("tap OK");
        assertTrue(phone.foreground() instanceof ActivityDesignEdit);
    }
}
