package com.zendatra.kodi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;
import com.zendatra.util.NetworkHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks JSON-RPC 2.0 to one Kodi server over HTTP. Calls are sent one at a time, in the order
 * they are made, and every reply is handed to its callback on the main thread.
 */
public class KodiServerConnector {
    private static final int HOST_TIMEOUT = 2000;
    private static final MediaType JSON = MediaType.get("application/json");

    /**
     * One daemon thread for all calls, so they reach Kodi in order (removals from the highest
     * position down rely on it).
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "kodi-jsonrpc");
        thread.setDaemon(true);
        return thread;
    });
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .build();

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final KodiPlayPreferences preferences_;
    private final Handler handler_ = new Handler(Looper.getMainLooper());
    private volatile KodiHost server_;
    private volatile boolean reached_;

    public KodiServerConnector(Context context, KodiPlayPreferences prefs) {
        preferences_ = prefs;
    }

    /**
     * Takes the preferred server, or the first of all servers that accepts a connection, off the
     * main thread. No server answering leaves the connector unconnected. Calls made meanwhile are
     * sent after it, to the server found.
     */
    public void connect() {
        final List<KodiHost> hosts = preferences_.getPreferredHostOrAll();
        EXECUTOR.execute(() -> {
            KodiHost found = null;
            for (KodiHost host : hosts) {
                if (NetworkHelper.isHostAvailable(host.getAddress(), host.getPort(), HOST_TIMEOUT)) {
                    found = host;
                    break;
                }
            }
            server_ = found;
            reached_ = true;
            if (found != null) {
                final KodiHost last = found;
                handler_.post(() -> preferences_.setLastHost(last));
            }
        });
    }

    /**
     * A server was found, and the last call sent to it reached it.
     */
    public boolean isConnected() {
        return server_ != null && reached_;
    }

    public KodiHost getServer() {
        return server_;
    }

    /**
     * One call: {"jsonrpc":"2.0","id":N,"method":...,"params":...}, each with its own id.
     */
    public static JSONObject call(String method, JSONObject params) {
        return new JSONObject().put("jsonrpc", "2.0").put("id", NEXT_ID.incrementAndGet()).put("method", method).put("params", params);
    }

    /**
     * Sends one call; the callback (may be null) gets Kodi's reply, or {"error":{"message":...}}.
     */
    public void send(JSONObject call, ActionCallbackInterface<JSONObject> callback) {
        post(call.toString(), false, 1, callback);
    }

    /**
     * Sends several calls as one batch; the callback (may be null) gets {"batch":[reply, ...]},
     * with an error reply for each call when the batch fails. An empty batch is not sent.
     */
    public void send(JSONArray calls, ActionCallbackInterface<JSONObject> callback) {
        if (calls.length() == 0) {
            return;
        }
        post(calls.toString(), true, calls.length(), callback);
    }

    private void post(String body, boolean batch, int count, ActionCallbackInterface<JSONObject> callback) {
        EXECUTOR.execute(() -> {
            JSONObject reply;
            try {
                String text = execute(server_, body);
                reply = batch ? new JSONObject().put("batch", new JSONArray(text)) : new JSONObject(text);
            } catch (Exception e) {
                reply = createError(e.getMessage(), batch, count);
            }
            final JSONObject result = reply;
            if (callback != null) {
                handler_.post(() -> callback.onCallback(result));
            }
        });
    }

    private String execute(KodiHost server, String body) throws IOException {
        if (server == null) {
            throw new IOException("No Kodi server connected");
        }
        Request.Builder builder = new Request.Builder()
                .url("http://" + server.getUrl() + "/jsonrpc")
                .post(RequestBody.create(body.getBytes(StandardCharsets.UTF_8), JSON));
        if (server.hasUsername()) {
            builder.header("Authorization", Credentials.basic(server.getUsername(), server.getPassword()));
        }
        boolean reached = false;
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            reached = true;
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            reached_ = reached;
        }
    }

    private JSONObject createError(String message, boolean batch, int count) {
        JSONObject error = new JSONObject().put("error", new JSONObject().put("message", message));
        if (!batch) {
            return error;
        }
        JSONArray replies = new JSONArray();
        for (int i = 0; i < count; i++) {
            replies.put(error);
        }
        return new JSONObject().put("batch", replies);
    }
}
