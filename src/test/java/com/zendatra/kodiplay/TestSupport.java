package com.zendatra.kodiplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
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
}
