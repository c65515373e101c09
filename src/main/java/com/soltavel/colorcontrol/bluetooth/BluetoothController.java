package com.soltavel.colorcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The classic controller (connection type 1): an RFCOMM serial link to the stored device address.
 * A connect thread makes up to CONNECT_TRIES tries, CONNECT_RETRY_DELAY_MS apart. Each failed try
 * that is followed by another reports DISCONNECTED_CONNECTION_AVAILABLE, the last one reports
 * DISCONNECTED, so the splash counts four retries and then moves on. Once connected, a writer
 * thread sends the output queue in order and a reader thread hands each reply that matches one of
 * expectedResponsePatterns to the current screen.
 */
public class BluetoothController {

    private static final String TAG = "Bluetooth";
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final int CONNECT_TRIES = 5;
    static final long CONNECT_RETRY_DELAY_MS = 1000;
    /**
     * Unmatched text beyond this length is dropped from the front of the buffer.
     */
    private static final int MAX_BUFFERED_CHARS = 1024;

    protected final GlobalState gs;

    /**
     * Screens clear and fill this from the main thread; the reader thread reads it.
     */
    public List<Pattern> expectedResponsePatterns = new CopyOnWriteArrayList<Pattern>();

    private final LumenCommands commandSet;
    private final StringBuilder incomingText = new StringBuilder();
    private final LinkedBlockingQueue<byte[]> outputQueue = new LinkedBlockingQueue<byte[]>();

    volatile boolean released = false;
    // Guarded by this
    Thread connectThread;
    private BluetoothSocket socket;
    private Thread readerThread;
    private Thread writerThread;

    public BluetoothController(GlobalState gs) {
        this.gs = gs;
        commandSet = new LumenBluetoothCommands(gs, this);
    }

    public LumenCommands getCurrentCommandSet() {
        return commandSet;
    }

    /**
     * Queues bytes for the writer thread. Nothing is queued while the link is down, and an empty
     * array sends nothing.
     */
    public void addOutputToQueue(byte[] output) {
        synchronized (this) {
            if (socket == null) {
                Log.d(TAG, "Not connected, output dropped");
                return;
            }
        }
        outputQueue.add(output);
    }

    synchronized boolean isConnected() {
        return socket != null;
    }

    /**
     * Starts a connect thread unless the link is up or a connect is already running.
     */
    synchronized void connect() {
        if (released || socket != null || connectThread != null)
            return;
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectWithRetries();
            }
        }, "BluetoothConnect");
        connectThread.start();
    }

    /**
     * Stops a running connect and closes the link. DISCONNECTED is reported if either was active.
     */
    synchronized void disconnect() {
        boolean wasActive = socket != null || connectThread != null;
        closeLink();
        if (wasActive)
            reportState(BluetoothConnectionState.DISCONNECTED);
    }

    /**
     * Closes the link for good. A released controller reports nothing more.
     */
    synchronized void release() {
        released = true;
        closeLink();
    }

    private void closeLink() {
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        if (writerThread != null) {
            writerThread.interrupt();
            writerThread = null;
        }
        if (socket != null) {
            closeQuietly(socket);
            socket = null;
        }
        outputQueue.clear();
    }

    synchronized boolean isCurrentConnectThread() {
        return connectThread == Thread.currentThread();
    }

    private void connectWithRetries() {
        BluetoothAdapter adapter = gs.bluetoothConnectionManager.getBluetoothAdapter();
        for (int attempt = 1; ; attempt++) {
            // Read on each try, so a device picked while this connect retries is the one tried next
            String address = SharedPreferencesHelper.getBluetoothConnectionAddress(gs);
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                // "NONE" or no Bluetooth at all: nothing to connect to
                endConnect(BluetoothConnectionState.DISCONNECTED);
                return;
            }
            BluetoothSocket newSocket = null;
            try {
                newSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                newSocket.connect();
                InputStream inputStream = newSocket.getInputStream();
                OutputStream outputStream = newSocket.getOutputStream();
                if (!startLink(newSocket, inputStream, outputStream))
                    closeQuietly(newSocket);
                return;
            } catch (IOException e) {
                Log.d(TAG, "Connect try " + attempt + " failed: " + e.getMessage());
                if (newSocket != null)
                    closeQuietly(newSocket);
            }
            if (!retryAfter(attempt))
                return;
        }
    }

    /**
     * Called by the connect thread after its failed try number attempt. When another try follows,
     * reports DISCONNECTED_CONNECTION_AVAILABLE, waits CONNECT_RETRY_DELAY_MS and returns true;
     * after the last try it reports DISCONNECTED. False too when this connect was stopped.
     */
    boolean retryAfter(int attempt) {
        if (attempt >= CONNECT_TRIES) {
            endConnect(BluetoothConnectionState.DISCONNECTED);
            return false;
        }
        synchronized (this) {
            if (!isCurrentConnectThread())
                return false;
            reportState(BluetoothConnectionState.DISCONNECTED_CONNECTION_AVAILABLE);
        }
        try {
            Thread.sleep(CONNECT_RETRY_DELAY_MS);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    synchronized void endConnect(BluetoothConnectionState state) {
        if (!isCurrentConnectThread())
            return;
        connectThread = null;
        reportState(state);
    }

    /**
     * Makes the connected socket the link and starts its reader and writer. False when this
     * connect was stopped in the meantime.
     */
    private synchronized boolean startLink(final BluetoothSocket newSocket, final InputStream inputStream,
                                           final OutputStream outputStream) {
        if (!isCurrentConnectThread())
            return false;
        connectThread = null;
        socket = newSocket;
        outputQueue.clear();
        synchronized (incomingText) {
            incomingText.setLength(0);
        }

        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(newSocket, inputStream);
            }
        }, "BluetoothReader");
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop(newSocket, outputStream);
            }
        }, "BluetoothWriter");
        readerThread.start();
        writerThread.start();

        reportState(BluetoothConnectionState.CONNECTED);
        return true;
    }

    private void readLoop(BluetoothSocket linkSocket, InputStream inputStream) {
        byte[] bytes = new byte[1024];
        Charset charset = Charset.forName("ISO-8859-1");
        try {
            while (true) {
                int count = inputStream.read(bytes);
                if (count < 0)
                    break;
                handleIncomingText(new String(bytes, 0, count, charset));
            }
        } catch (IOException e) {
            Log.d(TAG, "Read failed: " + e.getMessage());
        }
        linkLost(linkSocket);
    }

    private void writeLoop(BluetoothSocket linkSocket, OutputStream outputStream) {
        try {
            while (true) {
                byte[] output = outputQueue.take();
                if (output.length == 0)
                    continue;
                outputStream.write(output);
                outputStream.flush();
            }
        } catch (InterruptedException e) {
            return;
        } catch (IOException e) {
            Log.d(TAG, "Write failed: " + e.getMessage());
        }
        linkLost(linkSocket);
    }

    /**
     * The link broke without a disconnect: close it and report DISCONNECTED.
     */
    private synchronized void linkLost(BluetoothSocket linkSocket) {
        if (socket != linkSocket)
            return;
        closeLink();
        reportState(BluetoothConnectionState.DISCONNECTED);
    }

    /**
     * Adds incoming text to the buffer. Each time a part of it matches one of
     * expectedResponsePatterns (the earliest match wins), exactly the matched text goes to the
     * current screen's parseData and the buffer is dropped up to the end of that match.
     */
    void handleIncomingText(String text) {
        synchronized (incomingText) {
            incomingText.append(text);
            while (true) {
                Matcher firstMatch = null;
                for (Pattern pattern : expectedResponsePatterns) {
                    Matcher matcher = pattern.matcher(incomingText);
                    if (matcher.find() && (firstMatch == null || matcher.start() < firstMatch.start()))
                        firstMatch = matcher;
                }
                if (firstMatch == null)
                    break;
                postData(firstMatch.group());
                incomingText.delete(0, firstMatch.end());
            }
            if (incomingText.length() > MAX_BUFFERED_CHARS)
                incomingText.delete(0, incomingText.length() - MAX_BUFFERED_CHARS);
        }
    }

    /**
     * Reports a state change to the current screen, unless this controller has been released.
     */
    synchronized void reportState(BluetoothConnectionState state) {
        if (!released)
            gs.bluetoothConnectionManager.postStateChange(state);
    }

    private void postData(String data) {
        if (!released)
            gs.bluetoothConnectionManager.postData(data);
    }

    private static void closeQuietly(BluetoothSocket socketToClose) {
        try {
            socketToClose.close();
        } catch (IOException e) {
            Log.d(TAG, "Close failed: " + e.getMessage());
        }
    }
}
