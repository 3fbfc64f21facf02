package com.zendatra.kodiplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.json.JSONObject;
import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.kodiplay.adapter.YouTubeClipAdapter;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the phone on Wi-Fi, the app started, and time passing on its screen. */
public class TestSupport {

    /** Robolectric's default network has no type name; the app reads it as a phone would. */
    public static void connectWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(manager).setActiveNetworkInfo(wifi);
    }

    public static KodiPlayActivity start() throws InterruptedException {
        connectWifi();
        KodiPlayActivity activity = Robolectric.buildActivity(KodiPlayActivity.class).setup().get();
        run(activity, 500);
        return activity;
    }

    /** Advances the main looper and draws a frame every 16 ms, while background work goes on. */
    public static void run(KodiPlayActivity activity, long millis) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
            Thread.sleep(4);
        }
    }

    /** A stand-in of stubs/ on a free loopback port, as the README starts it. */
    public static class Standin implements Closeable {
        private final Process process_;
        public final int port;

        public Standin(String script, String... args) throws IOException {
            List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/" + script, "--port", "0"));
            command.addAll(Arrays.asList(args));
            process_ = new ProcessBuilder(command).directory(new File(System.getProperty("basedir", ".")))
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String line = new BufferedReader(new InputStreamReader(process_.getInputStream())).readLine();
            port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        }

        @Override
        public void close() {
            process_.destroy();
        }
    }

    /** The YouTube stand-in, reached as the app's API and as the suggestion service's proxy, with k1 as the personal key. */
    public static Standin youtube(String... args) throws IOException {
        Standin youtube = new Standin("youtube_standin.py", args);
        System.setProperty("youtube.api.url", "http://127.0.0.1:" + youtube.port + "/youtube/v3/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + youtube.port);
        new KodiPlayPreferences(RuntimeEnvironment.getApplication()).setCustomAPI("k1");
        return youtube;
    }

    /** The Kodi stand-in, entered as the app's server. */
    public static Standin kodi(String... args) throws IOException {
        Standin kodi = new Standin("kodi_standin.py", args);
        Context context = RuntimeEnvironment.getApplication();
        KodiServerDbHelper db = new KodiServerDbHelper(context, new KodiDbHelper(context));
        db.insert(new KodiHost(null, "Kodi", "127.0.0.1", null, kodi.port, null, null, null));
        db.close();
        return kodi;
    }

    /** Asks the Kodi stand-in directly, e.g. rpc(kodi, "Playlist.GetItems", "{\"playlistid\":1}"). */
    public static JSONObject rpc(Standin kodi, String method, String params) throws IOException {
        String call = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}";
        Request request = new Request.Builder().url("http://127.0.0.1:" + kodi.port + "/jsonrpc")
                .post(RequestBody.create(call, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The search box of the action bar. */
    public static SearchView searchBox(KodiPlayActivity activity) {
        return find(activity.getWindow().getDecorView(), SearchView.class);
    }

    /** Lets time pass until the condition holds; fails after 10 s. */
    public static void waitFor(KodiPlayActivity activity, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); run(activity, 48)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The first view of the type, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A mockwebserver in front of the YouTube stand-in, entered as the app's API: it records the requests it passes on. */
    public static MockWebServer recorder(Standin youtube) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Request pass = new Request.Builder().url("http://127.0.0.1:" + youtube.port + request.getPath()).build();
                try (Response response = new OkHttpClient().newCall(pass).execute()) {
                    return new MockResponse().setResponseCode(response.code()).setBody(response.body().string());
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(502);
                }
            }
        });
        server.start();
        System.setProperty("youtube.api.url", server.url("/youtube/v3/").toString());
        return server;
    }

    /** The paths of the requests the server received since the last call. */
    public static List<String> requests(MockWebServer server) throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (RecordedRequest request; (request = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            paths.add(request.getPath());
        }
        return paths;
    }

    /** The SEARCH tab's fragment. */
    public static SearchFragment searchFragment(KodiPlayActivity activity) {
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    /**
     * Waits until the SEARCH list has loaded all its pages and shows the last list given to it
     * (its differ works in the background), as a user would before the next step: a page asked
     * for before still lands in the list shown after it.
     */
    public static void loaded(KodiPlayActivity activity) throws InterruptedException {
        run(activity, 32);
        Object scroller = ReflectionHelpers.getField(searchFragment(activity), "infiniteScroller_");
        YouTubeClipAdapter adapter = (YouTubeClipAdapter) searchFragment(activity).getListView().getAdapter();
        waitFor(activity, () -> !(Boolean) ReflectionHelpers.getField(scroller, "loading_")
                && adapter.getCurrentList().equals(ReflectionHelpers.getField(adapter, "entries_")));
    }

    /** Submits the query in the action bar's search box and waits for its results. */
    public static void search(KodiPlayActivity activity, String query) throws InterruptedException {
        loaded(activity);
        searchBox(activity).setQuery(query, true);
        loaded(activity);
    }

    /** The titles of the SEARCH list's rows. */
    public static List<String> titles(KodiPlayActivity activity) {
        YouTubeClipAdapter adapter = (YouTubeClipAdapter) searchFragment(activity).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    /** The SEARCH list's row at the position, scrolled into view. */
    public static View row(KodiPlayActivity activity, int position) throws InterruptedException {
        RecyclerView list = searchFragment(activity).getListView();
        list.scrollToPosition(position);
        run(activity, 32);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** More, then the popup's row of the action (androidx's PopupMenu shows a list in a PopupWindow). */
    public static void more(View fragmentView, int action) {
        fragmentView.findViewById(R.id.button_more).performClick();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == action) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no popup item " + action);
    }
}
