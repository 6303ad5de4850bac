/*
 * Helpers for page tests that run on fragmentContainer. open starts the container on a screen key,
 * and web finds its WebView. bridge, lastJs and answer reach the page's JavaScript interfaces, the
 * last script the app evaluated, and the callback of that script. open, lastJs and answer each
 * idle the main looper, so queued work has run before they return.
 */
package com.briretix.student.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.briretix.student.lib.activity.fragmentContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** Helpers for the page tests: a hosted screen, its page and what the app evaluated in it. */
public class Pages {

    /** fragmentContainer showing the screen of the key, as SettingStuFragment's rows start it. */
    public static fragmentContainer open(String key, Intent extras) {
        // The key is put after the extras, so it overrides any "fragment_content" entry already in
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class)
                .putExtras(extras).putExtra("fragment_content", key);
        fragmentContainer activity = Robolectric.buildActivity(fragmentContainer.class, intent).setup().get();
        idle();
        return activity;
    }

    public static WebView web(Activity activity) {
        // Searches the whole window breadth-first and returns the first WebView, or null if there
        // is none.
        return Session.webView(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    public static <T> T bridge(Activity activity, String name) {
        // The caller chooses T. A wrong type fails with a ClassCastException where the result is
        // assigned.
        return (T) shadowOf(web(activity)).getJavascriptInterface(name);
    }

    public static String lastJs(Activity activity) {
        // The idle comes first, so scripts from pending work are counted.
        idle();
        return shadowOf(web(activity)).getLastEvaluatedJavascript();
    }

    /** The page answers the last script. */
    public static void answer(Activity activity, String value) {
        // Hands the value to the callback of the most recent evaluateJavascript call, then idles
        // so the app's reaction runs.
        shadowOf(web(activity)).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is a blank w by h RGB image encoded as PNG, for tests that need real picture
        // bytes.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
