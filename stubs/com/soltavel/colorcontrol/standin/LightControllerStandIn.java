/*
 * Stand-in for the light controller device: the "Lumen-Link" Bluetooth controller and the lights
 * behind it. It is not part of the app. It sits behind Robolectric's Bluetooth shadows, so the
 * app's own classic (RFCOMM socket) and LE (GATT) code talks to it unchanged:
 *
 * - one bonded classic device (CLASSIC_ADDRESS, serial port UUID, found by a discovery), a second
 *   classic one not paired yet (SECOND_CLASSIC_ADDRESS, found by a discovery too; createBond bonds
 *   it as a phone does once the user accepts) that the same lights answer through, and one
 *   advertising LE device (LE_ADDRESS, service ffe0 with characteristic ffe1 and its notification
 *   descriptor);
 * - a few lights, each a 6-hex-digit address and firmware "0207" or "0210", given when it is made;
 * - it decodes each command it gets (the ASCII commands of LumenBluetoothCommands and the
 *   header+body frames of LumenBluetoothLECommands), keeps what each light was last told, and
 *   answers as a light would, computed from the command. Addresses it does not hold get no answer.
 *
 * Use: register its four shadows, @Config(shadows = { LightControllerStandIn.Device.class,
 * LightControllerStandIn.Socket.class, LightControllerStandIn.Gatt.class,
 * LightControllerStandIn.Adapter.class }), turn the adapter on, then
 * new LightControllerStandIn("A1B2C3:0210", "D4E5F6:0207").attach(). Its callbacks come on the
 * main looper: idle it (shadowOf(getMainLooper()).idle(), idleFor for the connect timeout).
 */
package com.soltavel.colorcontrol.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LightControllerStandIn {

    /** The family name the app's scan dialogs look for. */
    public static final String NAME = "Lumen-Link";
    public static final String CLASSIC_ADDRESS = "00:12:6F:4C:10:01";
    /** A second classic controller, not paired until the app bonds it. */
    public static final String SECOND_CLASSIC_ADDRESS = "00:12:6F:4C:10:03";
    public static final String LE_ADDRESS = "D0:39:72:4C:10:02";
    private static final List<String> CLASSIC_ADDRESSES = Arrays.asList(CLASSIC_ADDRESS, SECOND_CLASSIC_ADDRESS);
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A GATT connect to a device that does not answer fails (status 133) after this long. */
    public static final long GATT_CONNECT_TIMEOUT_MS = 5000;

    /** The stand-in the shadows talk to; set by attach(). */
    private static volatile LightControllerStandIn attached;

    // Body length of each LE frame letter (M: RGBW or RGB to one light).
    private static final Map<Character, int[]> LE_BODY_LENGTHS = new TreeMap<>();
    static {
        LE_BODY_LENGTHS.put('J', new int[] { 12 });
        LE_BODY_LENGTHS.put('X', new int[] { 15 });
        LE_BODY_LENGTHS.put('M', new int[] { 15, 13 });
        LE_BODY_LENGTHS.put('I', new int[] { 10 });
        LE_BODY_LENGTHS.put('K', new int[] { 7 });
        LE_BODY_LENGTHS.put('E', new int[] { 5 });
        LE_BODY_LENGTHS.put('A', new int[] { 7 });
        LE_BODY_LENGTHS.put('O', new int[] { 13 });
        LE_BODY_LENGTHS.put('S', new int[] { 10 });
        LE_BODY_LENGTHS.put('P', new int[] { 11 });
        LE_BODY_LENGTHS.put('Q', new int[] { 16 });
        LE_BODY_LENGTHS.put('Y', new int[] { 16 });
        LE_BODY_LENGTHS.put('Z', new int[] { 7 });
    }

    private final Map<String, Light> lights = new LinkedHashMap<>();
    private final List<byte[]> received = new ArrayList<>();
    private final List<Socket> serialLinks = new ArrayList<>();
    private final List<Gatt> gattLinks = new ArrayList<>();
    private volatile boolean silent;

    /** Each light as "ADDRESS:FIRMWARE", e.g. "A1B2C3:0210" (firmware 0207 or 0210). */
    public LightControllerStandIn(String... addressesAndFirmware) {
        for (String light : addressesAndFirmware) {
            String[] parts = light.split(":");
            if (parts.length != 2 || !parts[0].matches("[0-9a-fA-F]{6}") || !parts[1].matches("0207|0210"))
                throw new IllegalArgumentException("a light is ADDRESS:FIRMWARE (6 hex digits, 0207 or 0210): " + light);
            lights.put(parts[0].toUpperCase(), new Light(parts[0].toUpperCase(), parts[1]));
        }
    }

    /**
     * Puts the three devices behind the default adapter, which must be on: the first classic one
     * bonded, the second not, the LE one as a scan result. From now on the custom shadows route to
     * this stand-in.
     */
    public LightControllerStandIn attach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled())
            throw new IllegalStateException("turn the Bluetooth adapter on before attaching the stand-in");

        BluetoothDevice classic = classicDevice(adapter, CLASSIC_ADDRESS, BluetoothDevice.BOND_BONDED);
        ShadowBluetoothAdapter adapterShadow = Shadow.extract(adapter);
        adapterShadow.setBondedDevices(Collections.singleton(classic));
        classicDevice(adapter, SECOND_CLASSIC_ADDRESS, BluetoothDevice.BOND_NONE);

        BluetoothDevice le = adapter.getRemoteDevice(LE_ADDRESS);
        ShadowBluetoothDevice leShadow = Shadow.extract(le);
        leShadow.setName(NAME);
        leShadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(le, ScanRecord.parseFromBytes(advertisement()), -60,
                SystemClock.elapsedRealtimeNanos()));

        attached = this;
        return this;
    }

    private static BluetoothDevice classicDevice(BluetoothAdapter adapter, String address, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice deviceShadow = Shadow.extract(device);
        deviceShadow.setName(NAME);
        deviceShadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        deviceShadow.setBondState(bondState);
        deviceShadow.setUuids(new ParcelUuid[] { new ParcelUuid(SERIAL_PORT) });
        return device;
    }

    /** Silent: no device answers (classic connect() fails, GATT connects fail), open links drop. */
    public void setSilent(boolean silent) {
        this.silent = silent;
        if (!silent) return;
        List<Socket> sockets;
        List<Gatt> gatts;
        synchronized (this) {
            sockets = new ArrayList<>(serialLinks);
            gatts = new ArrayList<>(gattLinks);
        }
        for (Socket socket : sockets) socket.drop();
        for (Gatt gatt : gatts) gatt.drop();
    }

    public boolean isSilent() {
        return silent;
    }

    /** Every write that reached the controller, in order: one per socket write or GATT write. */
    public synchronized List<byte[]> received() {
        List<byte[]> copy = new ArrayList<>();
        for (byte[] bytes : received) copy.add(bytes.clone());
        return copy;
    }

    /** What each light was last told, one line per light. */
    public synchronized String describeLights() {
        StringBuilder text = new StringBuilder();
        for (Light light : lights.values()) {
            text.append(light.address).append(" firmware ").append(light.firmware)
                    .append(": colour ").append(light.colour)
                    .append(", dimmer ").append(light.dimmer < 0 ? "-" : String.valueOf(light.dimmer))
                    .append(", clock ").append(light.clock)
                    .append(", location ").append(light.location)
                    .append(", on/off ").append(light.onOff)
                    .append(", scenes ").append(light.scenes.isEmpty() ? "-" : light.scenes.toString())
                    .append(", system id ").append(light.systemId < 0 ? "-" : String.format("%06X", light.systemId))
                    .append(", located ").append(light.locates).append(" times\n");
        }
        return text.toString();
    }

    // Flags, the 16-bit service ffe0 and the complete local name.
    private static byte[] advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 4 + 2 + name.length];
        byte[] head = { 2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFF, (byte) (name.length + 1), 0x09 };
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(name, 0, record, head.length, name.length);
        return record;
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private Light light(String address) {
        return lights.get(address.toUpperCase());
    }

    // ---- classic: ASCII commands, two-letter code first, no separator between commands ----

    private boolean answersSerial(BluetoothDevice device, UUID uuid) {
        return !silent && CLASSIC_ADDRESSES.contains(device.getAddress()) && SERIAL_PORT.equals(uuid);
    }

    private synchronized void receiveSerial(Socket link, byte[] bytes) {
        received.add(bytes.clone());
        link.pending.append(new String(bytes, StandardCharsets.US_ASCII));
        while (link.pending.length() >= 2) {
            int length = serialLength(link.pending);
            if (length < 0) {
                link.pending.deleteCharAt(0);
                continue;
            }
            if (link.pending.length() < length) break;
            String command = link.pending.substring(0, length);
            link.pending.delete(0, length);
            for (String reply : serialCommand(command))
                link.send((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    // Length of the command at the start, -1 for an unknown code.
    private static int serialLength(CharSequence pending) {
        switch (pending.subSequence(0, 2).toString()) {
            case "mm": return 4;
            case "ii": return 8;
            case "gy": return 18;
            case "gw": return 14;
            case "gz": return 24;
            case "gx": return 20;
            case "sw": return 12;
            case "st": return 20;
            case "so": return 16;
            case "at":
                // A fixed 24 characters, then the hour offset: an optional '-' and digits.
                int end = 24;
                if (end < pending.length() && pending.charAt(end) == '-') end++;
                while (end < pending.length() && Character.isDigit(pending.charAt(end))) end++;
                return end == 24 ? 25 : end;
            default: return -1;
        }
    }

    private List<String> serialCommand(String command) {
        List<String> replies = new ArrayList<>();
        String code = command.substring(0, 2);
        if (code.equals("mm")) {
            for (Light light : lights.values())
                replies.add("97" + light.address + (light.firmware.equals("0210") ? "0210" : ""));
            return replies;
        }
        if (code.equals("gy") || code.equals("gw")) {
            for (Light light : lights.values()) light.colour = serialColour(command, light.colour);
            return replies;
        }
        int addressAt = code.equals("gz") ? 18 : code.equals("gx") ? 14 : code.equals("sw") ? 6 : 2;
        Light light = light(command.substring(addressAt, addressAt + 6));
        if (light == null) return replies;
        switch (code) {
            case "ii":
                light.locates++;
                break;
            case "gz":
            case "gx":
                light.colour = serialColour(command, light.colour);
                break;
            case "sw":
                light.dimmer = Integer.parseInt(command.substring(2, 6), 16);
                break;
            case "st":
                String t = command.substring(8);
                light.clock = t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4, 6) + " "
                        + t.substring(6, 8) + "/" + t.substring(8, 10) + "/" + t.substring(10, 12);
                replies.add("85" + light.address);
                break;
            case "so":
                light.onOff = "on " + time(command.substring(8, 10), command.substring(10, 12), "27")
                        + " off " + time(command.substring(12, 14), command.substring(14, 16), "28");
                replies.add("91" + light.address);
                break;
            case "at":
                // Sign flag, degrees as two hex pairs (hundreds, rest), hex fraction; longitude first.
                light.location = "lon " + degrees(command, 8) + " lat " + degrees(command, 16)
                        + " utc " + command.substring(24);
                replies.add("88" + light.address);
                break;
        }
        return replies;
    }

    // Four hex digits per channel after the code: red, green, blue and (gy/gz) white.
    private static String serialColour(String command, String before) {
        int red = Integer.parseInt(command.substring(2, 6), 16);
        int green = Integer.parseInt(command.substring(6, 10), 16);
        int blue = Integer.parseInt(command.substring(10, 14), 16);
        boolean white = command.startsWith("gy") || command.startsWith("gz");
        return colour(red, green, blue, white ? Integer.parseInt(command.substring(14, 18), 16) : whiteOf(before));
    }

    private static String degrees(String command, int at) {
        String sign = command.substring(at, at + 2).equals("01") ? "+" : "-";
        int whole = Integer.parseInt(command.substring(at + 2, at + 4), 16) * 100
                + Integer.parseInt(command.substring(at + 4, at + 6), 16);
        return String.format("%s%d.%02d", sign, whole, Integer.parseInt(command.substring(at + 6, at + 8), 16));
    }

    private static String time(String hour, String minute, String inactiveHour) {
        return hour.equals(inactiveHour) ? "none" : hour + ":" + minute;
    }

    private static String colour(int red, int green, int blue, int white) {
        return "r" + red + " g" + green + " b" + blue + " w" + (white < 0 ? "-" : String.valueOf(white));
    }

    private static int whiteOf(String colour) {
        int at = colour.indexOf(" w");
        return at < 0 || colour.endsWith("w-") ? -1 : Integer.parseInt(colour.substring(at + 2));
    }

    // ---- LE: header 0x67 letter size CR LF, then body 0x98 letter ... CR LF of size + 1 bytes ----

    private boolean answersGatt(BluetoothDevice device) {
        return !silent && LE_ADDRESS.equals(device.getAddress());
    }

    private synchronized void receiveGatt(Gatt link, byte[] value) {
        received.add(value.clone());
        if (value.length == 5 && value[0] == 0x67 && value[3] == 0x0D && value[4] == 0x0A) {
            link.header = value.clone();
            return;
        }
        byte[] header = link.header;
        link.header = null;
        if (header == null || value.length < 4 || value[0] != (byte) 0x98 || value[1] != header[1]
                || value.length != header[2] + 1 || value[value.length - 2] != 0x0D || value[value.length - 1] != 0x0A)
            return;
        int[] lengths = LE_BODY_LENGTHS.get((char) value[1]);
        if (lengths == null || Arrays.stream(lengths).noneMatch(length -> length == value.length)) return;
        for (byte[] reply : gattCommand(value)) link.notifyApp(reply);
    }

    private List<byte[]> gattCommand(byte[] body) {
        List<byte[]> replies = new ArrayList<>();
        char letter = (char) body[1];
        switch (letter) {
            case 'J':
            case 'I':
                for (Light light : lights.values())
                    light.colour = colour(u16(body, 2), u16(body, 4), u16(body, 6),
                            letter == 'J' ? u16(body, 8) : whiteOf(light.colour));
                return replies;
            case 'X':
                for (Light light : lights.values())
                    if (light.systemId == u24(body, 10))
                        light.colour = colour(u16(body, 2), u16(body, 4), u16(body, 6), u16(body, 8));
                return replies;
            case 'Z':
                for (Light light : lights.values())
                    if (light.scenes.containsKey(body[2] & 0xFF)) light.colour = light.scenes.get(body[2] & 0xFF);
                return replies;
            case 'E':
                int signal = -50;
                for (Light light : lights.values()) {
                    // 97, address, firmware, then the range asked for, the signal, the light's system
                    // id and its dimmer value, CR LF.
                    int systemId = Math.max(light.systemId, 0);
                    int dimmer = Math.max(light.dimmer, 0);
                    int firmware = Integer.parseInt(light.firmware, 16);
                    replies.add(concat(new byte[] { (byte) 0x97 }, address(light), new byte[] {
                            (byte) (firmware >> 8), (byte) firmware, body[2], (byte) signal,
                            (byte) (systemId >> 16), (byte) (systemId >> 8), (byte) systemId,
                            (byte) (dimmer >> 8), (byte) dimmer, 0x0D, 0x0A }));
                    signal -= 6;
                }
                return replies;
        }
        int addressAt = letter == 'M' ? body.length - 5 : letter == 'Y' ? 10 : 2;
        Light light = light(String.format("%02X%02X%02X", body[addressAt], body[addressAt + 1], body[addressAt + 2]));
        if (light == null) return replies;
        switch (letter) {
            case 'M':
                light.colour = colour(u16(body, 2), u16(body, 4), u16(body, 6),
                        body.length == 15 ? u16(body, 8) : whiteOf(light.colour));
                break;
            case 'K':
                light.locates++;
                break;
            case 'A':
                int firmware = Integer.parseInt(light.firmware, 16);
                replies.add(concat(new byte[] { (byte) 0x83 }, address(light),
                        new byte[] { (byte) (firmware >> 8), (byte) firmware }));
                break;
            case 'O':
                // Hours, minutes, seconds, month, day and year in BCD.
                light.clock = String.format("%02X:%02X:%02X %02X/%02X/%02X",
                        body[5], body[6], body[7], body[8], body[9], body[10]);
                replies.add(concat(new byte[] { (byte) 0x85 }, address(light)));
                break;
            case 'S':
                light.systemId = u24(body, 5);
                replies.add(concat(new byte[] { 'S' }, address(light)));
                break;
            case 'P':
                // BCD times; hour 0x1B (on) or 0x1C (off) means no time.
                light.onOff = "on " + (body[5] == 0x1B ? "none" : String.format("%02X:%02X", body[5], body[6]))
                        + " off " + (body[7] == 0x1C ? "none" : String.format("%02X:%02X", body[7], body[8]));
                replies.add(concat(new byte[] { (byte) 0x91 }, address(light)));
                break;
            case 'Q':
                light.location = String.format("lon %s%d.%02d lat %s%d.%02d utc %02X",
                        body[5] == 1 ? "+" : "-", (body[6] & 0xFF) * 100 + (body[7] & 0xFF), body[8] & 0xFF,
                        body[9] == 1 ? "+" : "-", (body[10] & 0xFF) * 100 + (body[11] & 0xFF), body[12] & 0xFF,
                        body[13]);
                replies.add(concat(new byte[] { (byte) 0x88 }, address(light)));
                break;
            case 'Y':
                light.scenes.put(body[13] & 0xFF, colour(u16(body, 2), u16(body, 4), u16(body, 6), u16(body, 8)));
                replies.add(concat(new byte[] { (byte) 0xF3 }, address(light)));
                break;
        }
        return replies;
    }

    private static int u16(byte[] bytes, int at) {
        return ((bytes[at] & 0xFF) << 8) | (bytes[at + 1] & 0xFF);
    }

    private static int u24(byte[] bytes, int at) {
        return ((bytes[at] & 0xFF) << 16) | u16(bytes, at + 1);
    }

    private static byte[] address(Light light) {
        int address = Integer.parseInt(light.address, 16);
        return new byte[] { (byte) (address >> 16), (byte) (address >> 8), (byte) address };
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) length += part.length;
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    private static class Light {
        final String address;
        final String firmware;
        String colour = "-";
        int dimmer = -1;
        String clock = "-";
        String location = "-";
        String onOff = "-";
        final Map<Integer, String> scenes = new TreeMap<>();
        int systemId = -1;
        int locates;

        Light(String address, String firmware) {
            this.address = address;
            this.firmware = firmware;
        }
    }

    // ---- the custom shadows ----

    /** A discovery started on the adapter finds the two classic devices in range (ACTION_FOUND). */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @RealObject private BluetoothAdapter adapter;

        @Implementation
        protected boolean startDiscovery() {
            final LightControllerStandIn standIn = attached;
            if (standIn != null && !standIn.silent) {
                for (String address : CLASSIC_ADDRESSES) {
                    final BluetoothDevice classic = adapter.getRemoteDevice(address);
                    // Only EXTRA_DEVICE and EXTRA_NAME go on this ACTION_FOUND broadcast.
                    // Android's ACTION_FOUND always carries EXTRA_CLASS as well, so a receiver
                    // that reads the device class gets nothing from this stub.
                    onMainThread(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                            new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, classic)
                                    .putExtra(BluetoothDevice.EXTRA_NAME, NAME)));
                }
            }
            return super.startDiscovery();
        }
    }

    /**
     * A new RFCOMM socket per call (Robolectric's shares one), GATT links routed to the stand-in, and
     * the second classic device bonding when asked.
     */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject private BluetoothDevice device;

        // As on a phone once the user accepts: bonded, and among the adapter's bonded devices.
        @Implementation
        protected boolean createBond() {
            LightControllerStandIn standIn = attached;
            if (standIn == null || standIn.silent || !SECOND_CLASSIC_ADDRESS.equals(device.getAddress()))
                return super.createBond();
            // Bonding here is immediate and synchronous: there is no BOND_BONDING step and no
            // ACTION_BOND_STATE_CHANGED broadcast. On Android, createBond only starts bonding and
            // reports the outcome later through that broadcast.
            setBondState(BluetoothDevice.BOND_BONDED);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bonded = new LinkedHashSet<>(adapter.getBondedDevices());
            bonded.add(device);
            ShadowBluetoothAdapter adapterShadow = Shadow.extract(adapter);
            adapterShadow.setBondedDevices(bonded);
            return true;
        }

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // This socket is built without any check and never throws the declared IOException.
            // Android's createRfcommSocketToServiceRecord throws it when, for example, Bluetooth
            // is off. The uuid is only kept here and is judged later, in connect().
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ReflectionHelpers.setField(socket, "mDevice", device);
            Socket socketShadow = Shadow.extract(socket);
            socketShadow.uuid = uuid;
            return socket;
        }

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
            return Gatt.open(super.connectGatt(context, autoConnect, callback));
        }

        @Implementation(minSdk = Build.VERSION_CODES.M)
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback,
                int transport) {
            return Gatt.open(super.connectGatt(context, autoConnect, callback, transport));
        }

        @Implementation(minSdk = Build.VERSION_CODES.O)
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback,
                int transport, int phy, Handler handler) {
            return Gatt.open(super.connectGatt(context, autoConnect, callback, transport, phy, handler));
        }
    }

    /**
     * connect() fails unless the stand-in answers; the app's writes reach the stand-in, its replies
     * come back through Robolectric's input-stream feeder, written by the controller's own thread.
     */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        private UUID uuid;
        private final StringBuilder pending = new StringBuilder();
        private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        private Thread controller;
        @RealObject private BluetoothSocket socket;

        // A new test starts with no stand-in attached.
        @Resetter
        public static void reset() {
            attached = null;
        }

        @Implementation
        protected void connect() throws IOException {
            final LightControllerStandIn standIn = attached;
            if (standIn == null || !standIn.answersSerial(socket.getRemoteDevice(), uuid))
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            super.connect();
            setOutputStream(new PipedOutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[] { (byte) b }, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (!isConnected()) throw new IOException("socket closed");
                    standIn.receiveSerial(Socket.this, Arrays.copyOfRange(b, off, off + len));
                }

                @Override
                public void flush() {
                }

                // Closing this output stream leaves the socket open. Android's Bluetooth socket
                // output stream closes its socket on close(), so only Socket.close() or setSilent
                // ends a link in this stub.
                @Override
                public void close() {
                }
            });
            controller = new Thread(() -> {
                try {
                    while (true) {
                        getInputStreamFeeder().write(replies.take());
                        getInputStreamFeeder().flush();
                    }
                } catch (InterruptedException | IOException e) {
                    // the link is closed
                }
            }, "light controller " + socket.getRemoteDevice().getAddress());
            controller.setDaemon(true);
            controller.start();
            synchronized (standIn) {
                standIn.serialLinks.add(this);
            }
        }

        // Like the real socket: a link that ends makes read() throw.
        @Implementation
        protected InputStream getInputStream() {
            return new FilterInputStream(super.getInputStream()) {
                @Override
                public int read() throws IOException {
                    int b = super.read();
                    if (b < 0) throw new IOException("bt socket closed, read return: -1");
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int count = super.read(b, off, len);
                    if (count < 0) throw new IOException("bt socket closed, read return: -1");
                    return count;
                }
            };
        }

        @Implementation
        protected void close() throws IOException {
            super.close();
            drop();
        }

        private void send(byte[] reply) {
            replies.add(reply);
        }

        private void drop() {
            LightControllerStandIn standIn = attached;
            if (standIn != null) {
                synchronized (standIn) {
                    standIn.serialLinks.remove(this);
                }
            }
            if (controller != null) controller.interrupt();
            try {
                getInputStreamFeeder().close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * GATT connects only to the stand-in's LE device (else status 133 after the timeout), writes reach the
     * stand-in, and callbacks (connection, write done, notifications) come on the main looper.
     */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        private byte[] header;
        private BluetoothGattCharacteristic characteristic;
        @RealObject private BluetoothGatt gatt;

        private static BluetoothGatt open(BluetoothGatt gatt) {
            Gatt shadow = Shadow.extract(gatt);
            shadow.connectToStandIn();
            return gatt;
        }

        private void connectToStandIn() {
            final LightControllerStandIn standIn = attached;
            if (standIn == null || !standIn.answersGatt(gatt.getDevice())) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!isClosed()) getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                }, GATT_CONNECT_TIMEOUT_MS);
                return;
            }
            if (characteristic == null) {
                BluetoothGattService service = new BluetoothGattService(SERVICE,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(characteristic);
                addDiscoverableService(service);
                // Notifications are allowed for the characteristic as soon as it is made, so
                // notifyApp checks only the client config descriptor's value. On Android the app
                // must also call setCharacteristicNotification before onCharacteristicChanged
                // arrives.
                allowCharacteristicNotification(characteristic);
            }
            onMainThread(() -> {
                if (isClosed()) return;
                synchronized (standIn) {
                    standIn.gattLinks.add(this);
                }
                notifyConnection(gatt.getDevice().getAddress());
            });
        }

        @Implementation
        protected boolean connect() {
            connectToStandIn();
            return true;
        }

        @Implementation
        protected void close() {
            super.close();
            forget();
        }

        @Implementation(minSdk = Build.VERSION_CODES.O)
        protected boolean writeCharacteristic(final BluetoothGattCharacteristic written) {
            LightControllerStandIn standIn = attached;
            // There is no busy check: a second write is accepted before the first write's
            // onCharacteristicWrite has run. Android's BluetoothGatt refuses a write while an
            // earlier request is still outstanding.
            if (standIn == null || !isConnected() || written.getService() == null
                    || (written.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0)
                return false;
            byte[] value = written.getValue();
            onMainThread(() -> getGattCallback().onCharacteristicWrite(gatt, written, BluetoothGatt.GATT_SUCCESS));
            standIn.receiveGatt(this, value);
            return true;
        }

        @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
        protected int writeCharacteristic(BluetoothGattCharacteristic written, byte[] value, int writeType) {
            // writeType is ignored, so writes with and without response are handled alike. The
            // only results are SUCCESS or ERROR_UNKNOWN, where Android returns specific status
            // codes for each failure.
            written.setValue(value);
            return writeCharacteristic(written) ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_UNKNOWN;
        }

        // A notification, sent once the app has switched them on in the client config descriptor.
        private void notifyApp(final byte[] value) {
            onMainThread(() -> {
                BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
                if (!isConnected() || !Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
                    return;
                characteristic.setValue(value);
                getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
            });
        }

        private void drop() {
            forget();
            onMainThread(() -> {
                if (isConnected()) notifyDisconnection(gatt.getDevice().getAddress());
            });
        }

        private void forget() {
            LightControllerStandIn standIn = attached;
            if (standIn == null) return;
            synchronized (standIn) {
                standIn.gattLinks.remove(this);
            }
        }
    }
}
