/*
 * Drives fragmentContainer screens under Robolectric in a landscape tablet configuration, one test
 * per group of fragment_content keys. For each screen the tests check which fragment sits in the
 * content frame, the URL its web view last loaded, and where the back key goes: into the page's
 * script, to the static myListener, or straight to finishing the screen. Each test starts signed
 * in, so the expected URLs can embed Session.ENCODED_TOKEN. Because myListener is static, it is
 * cleared after every test; otherwise a listener left over from one test would also answer the
 * back presses of later tests.
 */
package com.briretix.student.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.Pages;
import com.briretix.student.lib.R;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.fragment.SettingStuFragment;
import com.briretix.student.lib.fragment.ShopFragmentNew;
import com.briretix.student.lib.fragment.TeachingFragment;
import com.briretix.student.lib.fragment.TestReproterFragment;
import com.briretix.student.lib.fragment.pad.WebFragment;
import com.briretix.util.BriretixProp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The hosted screens: each fragment_content key, back routing and the settings rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class FragmentContainerTest {

    /**
     * Used to resolve the expected title and toast strings and to reach the external cache
     * directory that the settings screen clears.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Every test needs a signed-in session: the URLs below carry the token, and the sign-out
        // row is expected to clear it.
        Session.signIn(false);
    }

    /** The screens stay resumed here; a paused test report would have let go of the key. */
    @After
    public void letGoOfBack() {
        // A static field outlives the test instance, so a listener left here would be asked on the
        // next test's back press.
        fragmentContainer.myListener = null;
    }

    private Object shown(fragmentContainer screen) {
        // Looks the fragment up by its container id, so the check is on what actually fills the
        // content frame and not on any tag.
        return screen.getFragmentManager().findFragmentById(R.id.fl_content);
    }

    private String pageUrl(fragmentContainer screen) {
        // Reads, through the Robolectric shadow, the last URL handed to the screen's web view, so
        // the full query string built by the fragment is compared.
        return shadowOf(Pages.web(screen)).getLastLoadedUrl();
    }

    /**
     * The three web keys share one fragment. On back, the page's reply decides whether the screen
     * closes: here "about" is answered "true" and stays open, while the others are answered
     * "false" and finish.
     */
    @Test
    public void webKeysShowTheirPageUnderTheTitleAndAskThePageOnBack() {
        for (String key : new String[]{"privacy", "about", "eye_protect"}) {
            fragmentContainer screen = Pages.open(key, new Intent().putExtra("title", "T " + key));
            assertTrue(shown(screen) instanceof WebFragment);
            assertEquals("T " + key, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_title_bar).getVisibility());
            // The key goes into appType unchanged; for "privacy" the query reads
            // isAndroidPad=true&appType=privacy&token= followed by the encoded token.
            assertEquals(BriretixProp.getOem_server() + "static/yxt/?isAndroidPad=true&appType=" + key + "&token="
                    + Session.ENCODED_TOKEN, pageUrl(screen));

            // Back does not finish at once: it first runs nativeBack(); in the page and then waits
            // for the answer given on the next line.
            screen.onBackPressed();
            assertEquals("nativeBack();", Pages.lastJs(screen));
            Pages.answer(screen, key.equals("about") ? "true" : "false");
            assertEquals(!key.equals("about"), screen.isFinishing());
        }
    }

    @Test
    public void passwordPageHasNoTitleBarAndReadsAndStoresThePassword() {
        // no_title_bar removes the bar with GONE, so it takes no space, rather than only hiding
        // it.
        fragmentContainer screen = Pages.open("modify_pwd_student", new Intent().putExtra("no_title_bar", true));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_title_bar).getVisibility());
        // The trailing & makes sure the key is not just the start of a longer appType value.
        assertTrue(pageUrl(screen).contains("appType=modify_pwd_student&"));
        WebFragment page = Pages.bridge(screen, "upimeNative_");
        // Calls arrive as JSON array strings, as a page script would send them. The reply is a
        // javascript: URL that calls __record_callback with the callback name taken from the array
        // and the stored password value.
        page.getPassword("[\"pwdCb\"]");
        assertEquals("javascript:__record_callback('pwdCb','e10adc3949ba59abbe56e057f20f883e');", Pages.lastJs(screen));
        // The first array element is kept as the app's password value and is read back through
        // getPwdMd5.
        page.updatePassword("[\"0cc175b9c0f1b6a831c399e269772661\"]");
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AppLike.getAppLike().getPwdMd5());

        // An empty argument array is enough for navigationBack to finish the screen.
        page.navigationBack("[]");
        assertTrue(screen.isFinishing());

        // A privacy screen opened with an outside url gets no password reply at all: nothing is
        // evaluated in its page.
        fragmentContainer other = Pages.open("privacy", new Intent().putExtra("url", "https://other.example/p.html"));
        ((WebFragment) Pages.bridge(other, "upimeNative_")).getPassword("[\"pwdCb\"]");
        assertNull(Pages.lastJs(other));
    }

    /**
     * Setting, teaching and shop finish on back without waiting for a page answer. The two
     * web-backed screens still send window.nativeBack(); to their page first.
     */
    @Test
    public void screensNoTabHostsShowAndGoBack() {
        fragmentContainer setting = Pages.open("setting", new Intent());
        assertTrue(shown(setting) instanceof SettingStuFragment);
        setting.onBackPressed();
        assertTrue(setting.isFinishing());

        fragmentContainer teaching = Pages.open("teaching", new Intent());
        assertTrue(shown(teaching) instanceof TeachingFragment);
        // The teaching key maps to appType=teachingcenter, and unlike the web keys its URL carries
        // no isAndroidPad flag.
        assertTrue(pageUrl(teaching).contains("static/yxt/?appType=teachingcenter&token=" + Session.ENCODED_TOKEN));
        teaching.onBackPressed();
        assertEquals("window.nativeBack();", Pages.lastJs(teaching));
        assertTrue(teaching.isFinishing());

        fragmentContainer shop = Pages.open("shop", new Intent());
        assertTrue(shown(shop) instanceof ShopFragmentNew);
        // The shop loads a page from the app's bundled assets with appType=market, not from the
        // server.
        assertTrue(pageUrl(shop).startsWith("file:///android_asset/new_zy.html?appType=market&token="));
        shop.onBackPressed();
        assertEquals("window.nativeBack();", Pages.lastJs(shop));
        assertTrue(shop.isFinishing());
    }

    /**
     * The test report builds its URL from the intent extras and registers its fragment as the
     * static back listener. A listener that returns false lets the screen tell the page it is back
     * in the foreground and then finish.
     */
    @Test
    public void testReportGetsTheRecordAndBackAsksTheListenerAlone() {
        fragmentContainer screen = Pages.open("test_reporter", new Intent().putExtra("recordName", "期中")
                .putExtra("recordId", "r5").putExtra("createTime", 1700000000000L).putExtra("duration", 45));
        assertTrue(shown(screen) instanceof TestReproterFragment);
        // createTime is passed as the raw long, and the name goes in as given, without
        // percent-encoding.
        assertTrue(pageUrl(screen).contains("appType=livereport&token=" + Session.ENCODED_TOKEN
                + "&createTime=1700000000000&userType=s&name=期中&recordId=r5&userId=4021"));
        assertTrue(pageUrl(screen).endsWith("&duration=45"));
        // Opening the report is enough to make its fragment the static listener.
        assertEquals(shown(screen), fragmentContainer.myListener);

        int[] asked = {0};
        // The counter proves the listener is asked exactly once per press: ++asked[0] gives 1, and
        // 1 > 1 is false, so the screen goes on to finish.
        fragmentContainer.myListener = () -> ++asked[0] > 1;
        screen.onBackPressed();
        assertEquals(1, asked[0]);
        assertEquals("window.applicationEnterForeground();", Pages.lastJs(screen));
        assertTrue(screen.isFinishing());

        // With the fragment itself as listener, the back press reaches the page as nativeBack
        // instead.
        fragmentContainer.myListener = (TestReproterFragment) shown(screen);
        screen.onBackPressed();
        assertEquals("window.nativeBack();", Pages.lastJs(screen));
    }

    @Test
    public void settingRowsOpenTheirPagesClearTheCacheAndSignOut() throws Exception {
        // Set before the screen is created, so the status row shows the open text on its first
        // bind.
        AppLike.EyeProtect.setOpen(true);
        fragmentContainer setting = Pages.open("setting", new Intent());
        assertEquals("打开", ((TextView) setting.findViewById(R.id.tv_eye_protect_status)).getText().toString());
        // Each row holds the view id to click, the fragment_content key it should start and the
        // string resource expected as the title.
        Object[][] rows = {{R.id.modify_rl, "modify_pwd_student", R.string.modify_pwd},
                {R.id.privacy_rl, "privacy", R.string.privacy}, {R.id.verison_rl, "about", R.string.version_info},
                {R.id.eye_protect_rl, "eye_protect", R.string.eye_protect}};
        for (Object[] row : rows) {
            setting.findViewById((int) row[0]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass through the
            // loop sees only its own row's start.
            Intent started = shadowOf(setting).getNextStartedActivity();
            assertEquals(fragmentContainer.class.getName(), started.getComponent().getClassName());
            assertEquals(row[1], started.getStringExtra("fragment_content"));
            assertEquals(app.getString((int) row[2]), started.getStringExtra("title"));
            // Only the password row asks for the title bar to be dropped.
            assertEquals(row[1].equals("modify_pwd_student"), started.getBooleanExtra("no_title_bar", false));
        }

        // The file sits in a subfolder, so the empty listing afterwards shows that folders are
        // removed too, not just top-level files.
        File junk = new File(app.getExternalCacheDir(), "pages/old.jpg");
        junk.getParentFile().mkdirs();
        assertTrue(junk.createNewFile());
        setting.findViewById(R.id.clear_rl).performClick();
        // Lets posted work finish, so the cleared folder and the toast are in place before they
        // are checked.
        Pages.idle();
        assertEquals(0, app.getExternalCacheDir().list().length);
        assertEquals(app.getString(R.string.clean_cache_over), ShadowToast.getTextOfLatestToast());

        // Signing out clears the stored token and closes the settings screen.
        setting.findViewById(R.id.loginout_rl).performClick();
        Pages.idle();
        assertNull(AppLike.getAppLike().getToken());
        assertTrue(setting.isFinishing());
    }
}
