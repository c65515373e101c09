/*
 * Launches the app from its stored settings and checks the splash's routing, classic and LE
 * connections to the controller, the retry path when nothing answers, the exact bytes a colour
 * send puts on each link, and what a short-range scan lists from the controller's replies. Each
 * test reloads the database; setUpBefore stores agreed terms, an address and a connection type (1
 * classic, 2 LE), and start() switches on the phone, launches it and returns the first screen.
 * Bytes the controller received are read from phone.standIn().received(), a growing list, so a
 * test slices off what was there before its own action.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavel.colorcontrol.bluetooth.BluetoothLEController;
import com.soltavel.colorcontrol.dataobjects.LightListItem;
import com.soltavel.colorcontrol.standin.LightControllerStandIn;
import com.soltavel.colorcontrol.standin.PhoneLauncher;
import com.soltavel.colorcontrol.tutorial.TermsAndConditions;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app from its launcher: the splash's gate, the classic and LE links to the controller, and
 * what crosses them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndConnectTest {

    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    private final PhoneLauncher phone = new PhoneLauncher();

    @Before
    public void freshDatabase() {
        // Only the database is reloaded here; the phone is switched on inside start(), so a test
        // can change the controller between switchOn and launch.
        app.reloadDatabase();
    }

    /** Terms agreed and the controller picked before, as after the welcome wizard. */
    private void setUpBefore(String address, int connectionType) {
        SharedPreferencesHelper.setTermsAndConditionsAgreed(app);
        SharedPreferencesHelper.setBluetoothConnectionAddress(address, app);
        SharedPreferencesHelper.setBluetoothConnectionType(connectionType, app);
    }

    private Activity start() throws Exception {
        phone.switchOn();
        phone.launch();
        // Read right after launch, before any wait, so it is the screen the splash opens first.
        return phone.foreground();
    }

    @Test
    public void termsNotAgreedOpensTheTermsScreen() throws Exception {
        assertTrue(start() instanceof TermsAndConditions);
        // With no agreement the continue button starts disabled.
        assertFalse(phone.foreground().findViewById(R.id.continueButton).isEnabled());
    }

    @Test
    public void classicControllerConnectsAndTheSplashGoesHome() throws Exception {
        setUpBefore(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        start();
        // Two seconds covers the classic connect, after which the splash goes home.
        phone.perform("wait 2");
        assertTrue(phone.foreground() instanceof ActivityHomeScreen);
        assertTrue(app.bluetoothConnectionManager.isBluetoothConnected());
        // Type 1 must give a controller that is not a BluetoothLEController.
        assertFalse(app.bluetoothConnectionManager.getBluetoothController() instanceof BluetoothLEController);
    }

    @Test
    public void leControllerConnectsOverGatt() throws Exception {
        // Type 2 with the LE address makes the manager build a BluetoothLEController and connect
        // through GATT.
        setUpBefore(LightControllerStandIn.LE_ADDRESS, 2);
        start();
        phone.perform("wait 2");
        assertTrue(phone.foreground() instanceof ActivityHomeScreen);
        assertTrue(app.bluetoothConnectionManager.getBluetoothController() instanceof BluetoothLEController);
        assertTrue(app.bluetoothConnectionManager.isBluetoothConnected());
    }

    @Test
    public void noAnsweringDeviceStillReachesHomeAfterTheRetries() throws Exception {
        setUpBefore(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        phone.switchOn();
        // Silenced before launch so the very first connect attempt gets no answer.
        phone.standIn().setSilent(true);
        phone.launch();
        phone.perform("wait 2");
        // After two seconds the splash is still up and shows the retry text instead of leaving.
        assertTrue(phone.foreground() instanceof ActivityMain);
        assertEquals("Retrying Connection...",
                ((TextView) phone.foreground().findViewById(R.id.loading)).getText().toString());
        // Five more seconds, seven in all, covers the retries; the splash then goes home anyway
        // with no link.
        phone.perform("wait 5");
        assertTrue(phone.foreground() instanceof ActivityHomeScreen);
        assertFalse(app.bluetoothConnectionManager.isBluetoothConnected());
    }

    /** Red 1023, green 16, blue 0, white 512 sent to "All" from the colour screen. */
    private List<byte[]> colourSentToAll(String address, int connectionType) throws Exception {
        setUpBefore(address, connectionType);
        start();
        phone.perform("wait 2");
        phone.perform("tap buttonTwo");
        // Bytes already received, from connecting, are counted so only the frames from this send
        // are returned.
        int before = phone.standIn().received().size();
        phone.perform("seek seekBarRed 1023");
        phone.perform("seek seekBarGreen 16");
        // Blue is left untouched and goes out as 0.
        phone.perform("seek seekBarWhite 512");
        phone.perform("tap button_send");
        phone.perform("wait 1");
        List<byte[]> received = phone.standIn().received();
        // Returns a view of the received list from the send onward.
        return received.subList(before, received.size());
    }

    @Test
    public void colourReachesTheClassicControllerByteForByte() throws Exception {
        List<byte[]> sent = colourSentToAll(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        assertEquals(1, sent.size());
        // The four channels go as four hex digits each after the leading two letters: 03ff for
        // 1023, 0010 for 16, 0000 for blue, 0200 for 512.
        assertEquals("gy03ff001000000200", new String(sent.get(0), "US-ASCII"));
    }

    @Test
    public void colourReachesTheLeControllerAsHeaderThenBody() throws Exception {
        List<byte[]> sent = colourSentToAll(LightControllerStandIn.LE_ADDRESS, 2);
        assertEquals(2, sent.size());
        // Over LE the send is two writes; this first one is a short header ending in CR LF.
        assertArrayEquals(new byte[] { 0x67, 0x4A, 0x0B, 0x0D, 0x0A }, sent.get(0));
        // The body carries the same four values as two bytes each, 0x03FF, 0x0010, 0x0000, 0x0200,
        // then CR LF.
        assertArrayEquals(new byte[] { (byte) 0x98, 0x4A, 0x03, (byte) 0xFF, 0x00, 0x10, 0x00, 0x00, 0x02, 0x00,
                0x0D, 0x0A }, sent.get(1));
    }

    @Test
    public void aMatchingReplyReachesTheScreenAsExactlyTheMatchedText() throws Exception {
        setUpBefore(LightControllerStandIn.CLASSIC_ADDRESS, 1);
        start();
        phone.perform("wait 2");
        phone.perform("tap buttonFour");
        // Starts the short-range scan, gives the replies two seconds and stops it before the list
        // is read.
        phone.perform("tap button_shortRange");
        phone.perform("wait 2");
        phone.perform("tap button_stop");
        ListView list = phone.foreground().findViewById(R.id.list);
        List<String> found = new ArrayList<>();
        // Gathers each row's address; the list's toString is the failure message, so a wrong match
        // shows what was found.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            found.add(((LightListItem) list.getAdapter().getItem(i)).address);
        // "97D4E5F6" (a 0207 light) is listed only when parseData gets those 8 characters alone
        assertTrue(found.toString(), found.contains("D4E5F6"));
        assertTrue(found.toString(), found.contains("A1B2C3"));
        // Three in all, so no reply is listed twice or split into an extra entry.
        assertEquals(3, found.size());
    }
}
