/*
 * Starts the app under Robolectric, with native graphics on a 360 by 640 dp screen, and lets it
 * run. It then prints every visible text and writes a PNG screenshot, once for the main screen and
 * once with the navigation drawer open. Two optional system properties are applied before the
 * start: youtube.key stores a custom API key in the preferences, and kodi.port inserts a local
 * host row on that port into the server database. The files go under target/ of basedir, or of the
 * working directory when basedir is unset.
 */
package com.zendatra.kodiplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zendatra.kodi.KodiHost;
import com.zendatra.kodi.db.KodiServerDbHelper;
import com.zendatra.kodiplay.db.KodiDbHelper;
import com.zendatra.kodiplay.obf.pref.KodiPlayPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * Starts the app as a user would, in Robolectric, and shows what its main screen shows: its texts
 * on the console and a screenshot. Run alone with: mvn -q test -Dtest=AppLauncher (README).
 * A Kodi server on kodi.port and a personal API key youtube.key are entered first when given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KodiPlayPreferences preferences = new KodiPlayPreferences(context);
        // The preferences and the server row are written before TestSupport.start, so the activity
        // finds them when it starts.
        if (System.getProperty("youtube.key") != null) {
            preferences.setCustomAPI(System.getProperty("youtube.key"));
        }
        if (System.getProperty("kodi.port") != null) {
            KodiServerDbHelper db = new KodiServerDbHelper(context, new KodiDbHelper(context));
            // Integer.parseInt throws NumberFormatException on a port that is not a number, which
            // fails the run.
            db.insert(new KodiHost(null, "Kodi stand-in", "127.0.0.1", null, Integer.parseInt(System.getProperty("kodi.port")), null, null, null));
            db.close();
        }
        KodiPlayActivity activity = TestSupport.start();
        TestSupport.run(activity, 8000);
        System.out.println("[AppLauncher] visible texts: " + texts(activity.getWindow().getDecorView()));
        File main = screenshot(activity, "screenshot-main.png");

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        TestSupport.run(activity, 1000);
        System.out.println("[AppLauncher] drawer open, visible texts: " + texts(activity.getWindow().getDecorView()));
        File drawer = screenshot(activity, "screenshot-drawer.png");
        System.out.println("[AppLauncher] wrote " + main + " and " + drawer);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only a shown TextView with non-empty text and some part on screen counts;
        // getGlobalVisibleRect returns false for a view that is clipped out entirely.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The recursion is depth first in child index order, so a parent's text comes before its
        // children's texts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static File screenshot(KodiPlayActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a width or
        // height of zero, so the view must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("basedir", "."), "target/" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
