/*
 * Test helpers that write a signed-in session into the app's shared preferences and start
 * StandInServer with the same token and user id. They also run the main looper until a condition
 * holds, and search view trees breadth-first for navigation buttons and WebViews. signIn must run
 * before an activity reads the session, and the server must know TOKEN so that requests carrying
 * it are accepted.
 */
package com.briretix.student.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.briretix.server.StandInServer;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: a signed-in session, as a sign-in writes it, and views looked up on screen. */
public class Session {

    /**
     * TOKEN holds a space, a plus, a slash and an equals sign. ENCODED_TOKEN is the form-encoded
     * form: the space becomes a plus, and the other three become percent escapes.
     */
    public static final String TOKEN = "tok en+/=";
    public static final String ENCODED_TOKEN = "tok+en%2B%2F%3D";

    public static void signIn(boolean teacher) {
        // commit() writes synchronously, so the values are stored before the caller builds an
        // activity. Only the login name, display name and teacher flag depend on the role.
        AppLike.getAppLike().getShared().edit()
                .putString(AppLike.KEY_TOKEN, TOKEN)
                .putInt(AppLike.KEY_USER_ID, 4021)
                .putString(AppLike.KEY_LOGIN_NAME, teacher ? "t_wang" : "s_li")
                .putString(AppLike.KEY_NAME, teacher ? "王老师" : "李同学")
                .putString(AppLike.KEY_AVATAR, "")
                .putString(AppLike.KEY_PWD_MD5, "e10adc3949ba59abbe56e057f20f883e")
                .putBoolean(AppLike.KEY_TEACHER, teacher)
                .putString(AppLike.KEY_LOGIN_INFO, "{\"obj\":{\"myOrg\":{\"service_phone\":\"400-100-2000\"}}}")
                .commit();
    }

    /** The server stand-in, on the configured address, knowing this session's token. */
    public static StandInServer startServer() throws Exception {
        // Other test runs on this machine may hold the port for a moment: wait for it.
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(100)) {
            // On BindException the loop retries every 100 ms until 120 s after the first try, then
            // rethrows. Any other exception propagates at once.
            try {
                StandInServer server = StandInServer.start(BriretixProp.getThrift_server());
                // The user id 4021 matches the one signIn stores.
                server.addSession(TOKEN, 4021);
                return server;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** Runs the main thread until done holds (answers come from other threads), at most 10 s. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // done is checked before each idle, so a condition that already holds returns without
        // running the looper. Past 10 s, the test fails through an assertion.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The navigation buttons shown. */
    public static List<NavigButton> shownTabs(View root) {
        List<NavigButton> tabs = new ArrayList<>();
        for (View v : all(root)) {
            // Buttons that are GONE or INVISIBLE are left out. Buttons are listed in breadth-first
            // order.
            if (v instanceof NavigButton && v.getVisibility() == View.VISIBLE) tabs.add((NavigButton) v);
        }
        return tabs;
    }

    public static WebView webView(View root) {
        for (View v : all(root)) {
            if (v instanceof WebView) return (WebView) v;
        }
        return null;
    }

    /**
     * The list doubles as the queue: i walks forward while children are appended behind it. For
     * example, a root with children A and B, where A has child C, yields root, A, B, C.
     */
    public static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) views.get(i);
                for (int j = 0; j < g.getChildCount(); j++) views.add(g.getChildAt(j));
            }
        }
        return views;
    }
}
