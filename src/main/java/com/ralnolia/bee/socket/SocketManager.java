/*
 * One process-wide connection sends position and stop messages. All socket work is queued on one
 * worker thread, so socket and out are only touched there and messages go out in call order. The
 * connection opens on the first send. Any send error closes it, and the next message reconnects.
 * stopWork sends a final message only over an open connection, then closes.
 */
package com.ralnolia.bee.socket;

import android.content.Context;

import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.util.LogUtil;

import org.json.JSONObject;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A long-lived connection to the server that reports the driver's position: one JSON object a
 * line ({"type":"gps",...} or {"type":"stop",...}). Host and port are settings (system
 * properties bee.socket.host and bee.socket.port).
 */
public class SocketManager {

    private static final String TAG = "SocketManager";
    /**
     * Created on first request under the class lock and kept for the life of the process.
     */
    private static SocketManager instance;

    /**
     * A single thread serializes connect, write and close, so these fields need no locking.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Socket socket;
    /**
     * null means there is no open connection. send() uses this to decide whether to connect.
     */
    private Writer out;

    public static synchronized SocketManager getSocketManager(Context context) {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public void sendGPS(final double lat, final double lon, final boolean orderRunning) {
        // The phone number is read on the calling thread when the call is made, not when the
        // worker runs.
        final String phone = ProfileTools.getInstance().getPhoneNumber();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject msg = new JSONObject();
                    msg.put("type", "gps");
                    msg.put("phone", phone);
                    msg.put("lat", lat);
                    msg.put("lon", lon);
                    msg.put("order", orderRunning);
                    send(msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, "sendGPS " + e);
                    // The message is dropped, not retried. Closing makes the next sendGPS open a
                    // new connection.
                    close();
                }
            }
        });
    }

    public void stopWork() {
        final String phone = ProfileTools.getInstance().getPhoneNumber();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips connecting just to say stop when no connection is open.
                    if (out != null) {
                        JSONObject msg = new JSONObject();
                        msg.put("type", "stop");
                        msg.put("phone", phone);
                        send(msg);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "stopWork " + e);
                }
                // Runs whether or not the stop message went out, so the connection never stays
                // open after stopWork.
                close();
            }
        });
    }

    private void send(JSONObject msg) throws Exception {
        if (out == null) {
            socket = new Socket();
            // Connecting waits at most 5000 ms. The shown defaults apply when the system
            // properties are unset.
            socket.connect(new InetSocketAddress(System.getProperty("bee.socket.host", "app.example"),
                    Integer.getInteger("bee.socket.port", 8090)), 5000);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }
        // The newline ends each message, so the server reads one JSON object per line.
        out.write(msg.toString() + "\n");
        out.flush();
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
        }
        socket = null;
        // Cleared even when close() threw, so send() always treats the connection as gone.
        out = null;
    }
}
