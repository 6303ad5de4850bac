/*
 * Robolectric tests for the page-to-native bridge, calling bridge methods directly with the
 * JSON-array strings a page would pass. The bridge objects are WebFragment, HomeFragmentS and
 * TeachingFragment. Each bridge is fetched by its interface name through Pages.bridge, either from
 * a Main built after Session.signIn or from a fragmentContainer opened by openPage, which also
 * stores the host in screen. Results are read back from files in the public Pictures folder,
 * toasts, system settings, started activities and the last script sent through Pages.lastJs.
 */
package com.briretix.student.lib.fragment.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.Pages;
import com.briretix.student.lib.R;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.SSActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.fragment.TeachingFragment;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** Jobs 2-7 of the web-page bridge: album, account, eye care, suanshu, live class, grading. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class WebPageAccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Public Pictures directory, where album saves and invite cards are expected to land.
     */
    private final File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    private Main main(boolean teacher) {
        Session.signIn(teacher);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Pages.idle();
        return main;
    }

    /**
     * Generic so the caller's variable type picks the bridge class; a mismatch fails as a
     * ClassCastException at that assignment.
     */
    private <T> T home(Main main) {
        return Pages.bridge(main, "upimeNative_");
    }

    /**
     * Host of the page from the latest openPage, used to read started activities and sent scripts.
     */
    private fragmentContainer screen;

    /** A plain WebFragment page, hosted as SettingStuFragment's rows host them. */
    private WebFragment openPage() {
        Session.signIn(false);
        screen = Pages.open("about", new Intent());
        return Pages.bridge(screen, "upimeNative_");
    }

    @Test
    public void albumSaveAsksForStorageFirstThenSaves() throws Exception {
        WebFragment page = openPage();
        String picture = Base64.encodeToString(Pages.png(20, 20), Base64.NO_WRAP);
        // Arguments are the base64 image, the file name and the callback name.
        page.savePhotoToAlbum("[\"" + picture + "\",\"score.png\",\"albumCb\"]");
        // Without storage permission the page starts an activity for result with request code 100
        // and writes nothing yet.
        assertEquals(100, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        assertFalse(new File(gallery, "score.png").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the grant is in place, answering request 100 writes the file and calls back true.
        page.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(gallery, "score.png").length() > 0);
        assertEquals("window.__record_callback('albumCb',true);", Pages.lastJs(screen));
    }

    @Test
    public void inviteCardIsSavedToTheGalleryOrReportedFailed() {
        WebFragment page = openPage();
        // The group name becomes the file name of the saved card.
        page.savecode("[{\"groupName\":\"三年二班\",\"code\":\"K7Q2\"}]");
        Pages.idle();
        assertTrue(new File(gallery, "三年二班.png").length() > 0);
        assertEquals(app.getString(R.string.group_invite_save_succ), ShadowToast.getTextOfLatestToast());

        // A name holding a slash is expected to end in the failure toast.
        page.savecode("[{\"groupName\":\"a/b\",\"code\":\"1\"}]");
        Pages.idle();
        assertEquals(app.getString(R.string.group_invite_save_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentHomeTabSavesTheInviteAndRecords() {
        HomeFragmentS home = home(main(false));
        home.savecode("[{\"groupName\":\"初二(5)班\",\"code\":\"X7Q2\"}]");
        Pages.idle();
        assertEquals(app.getString(R.string.group_invite_save_succ), ShadowToast.getTextOfLatestToast());
        home.startEditor("[[\"h2\",\"h2/cmds\",\"h2/rcmds\"]]");
        home.startRecord("[\"cmds\",\"recCb\"]");
        // The home tab answers in its own form: "javascript:" with double quotes and no "window.",
        // unlike WebFragment's callbacks.
        assertEquals("javascript:__record_callback(\"recCb\",0);", Pages.lastJs(home.getActivity()));
    }

    @Test
    public void studentHomePageGoesFullscreenChangesTheAvatarAndJumps() throws Exception {
        Main main = main(false);
        HomeFragmentS home = home(main);
        home.requireFullscreen("[true]");
        Pages.idle();
        assertEquals(View.GONE, main.findViewById(R.id.fl_navigation).getVisibility());
        home.requireFullscreen("[false]");
        Pages.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_navigation).getVisibility());

        File avatar = new File(app.getCacheDir(), "head.png");
        Files.write(avatar.toPath(), Pages.png(37, 41));
        // Waits with Session.await until the navigation button's image is a bitmap 37 pixels wide,
        // the size of the file written above.
        home.updateAvatar("[\"file://" + avatar.getAbsolutePath() + "\"]");
        ImageView img = ((NavigButton) main.findViewById(R.id.nb_user)).getImg();
        Session.await("the new avatar", () -> {
            Drawable d = img.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 37;
        });

        home.jumpTolink("[{\"type\":\"nhomework\"}]");
        Pages.idle();
        assertTrue(((NavigButton) main.findViewById(R.id.nb_zy)).getChecked());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_main) instanceof StudentZyFragment);
    }

    @Test
    public void teacherPageJumpsToTheTabWithItsFlag() {
        Main main = main(true);
        WebFragment home = home(main);
        // Op "chat" adds "&chat=true" to the live class URL loaded in the selected tab.
        home.jumpTolink("[{\"type\":\"liveclass\",\"op\":\"chat\"}]");
        Pages.idle();
        assertTrue(((NavigButton) main.findViewById(R.id.nb_lc)).getChecked());
        assertEquals(SingleUrlGetter.getLiveclass() + "&chat=true",
                shadowOf(Session.webView(main.findViewById(R.id.fl_main))).getLastLoadedUrl());
    }

    @Test
    public void pageSignsOutOrReportsABadTokenSilently() {
        // Pass 0 signs out through the bridge and pass 1 reports a bad token. Both must clear the
        // token and finish Main, and each pass builds a fresh, signed-in Main.
        for (int i = 0; i < 2; i++) {
            Main main = main(false);
            HomeFragmentS home = home(main);
            if (i == 0) home.upimeBridge_logout("[]");
            else home.tokenError("401");
            Pages.idle();
            assertNull(AppLike.getAppLike().getToken());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void eyeCareRemindsOnceTheSetHoursHavePassed() {
        WebFragment page = openPage();
        page.protectEyeSwitch("true");
        // 7200000 ms is 2 hours. The alert stays away at 119 minutes, shows at 120, and its
        // message is formatted with 2.
        page.setProtectEyeModeTime("[7200000]");
        page.getProtectEyeModeTime("[\"eyeCb\"]");
        assertTrue(Pages.lastJs(screen).matches("window.__record_callback\\('eyeCb',\\d{1,3}\\);"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.eye_protect_alert, 2), shadowOf(alert).getMessage().toString());

        alert.dismiss();
        // With eye care off, three more hours bring no new alert, so the latest dialog is still
        // the dismissed one.
        page.protectEyeSwitch("false");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The user's answer on the write-settings screen. */
    private void writeSettings(int mode) {
        // The AppOps mode decides whether the app counts as allowed to write system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void brightnessIsReadAndWrittenOnlyWithPermission() {
        WebFragment page = openPage();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 47);
        page.getSystemBrightness("[\"lightCb\"]");
        // Brightness is reported on a 0 to 235 scale: 47 / 235 = 0.2, formatted with %f as the
        // callback value.
        assertEquals(String.format("window.__record_callback('lightCb',%f);", 47 / 235f), Pages.lastJs(screen));

        writeSettings(AppOpsManager.MODE_IGNORED);
        // Without the write permission, the write-settings screen is opened and the brightness
        // stays 47.
        page.changeSystemBrightness("[0.5]");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        assertEquals(47, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        writeSettings(AppOpsManager.MODE_ALLOWED);
        page.changeSystemBrightness("[0.5]");
        // 0.5 of 235 is 117.5, stored as 117, and the brightness mode is set to manual.
        assertEquals(117, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void suanshuOpensTheOralArithmeticPage() {
        openPage().suanshu("[]");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SSActivity.class.getName(), started.getComponent().getClassName());

        SSActivity ss = Robolectric.buildActivity(SSActivity.class, started).setup().get();
        Pages.idle();
        // The oral arithmetic page URL is built from the OEM server and the encoded token.
        assertEquals(BriretixProp.getOem_server() + "static/yxt/?isAndroidPad=true&appType=suanshu&token="
                + Session.ENCODED_TOKEN, shadowOf(Pages.web(ss)).getLastLoadedUrl());
        // Back is passed to the page as nativeBack(); the activity finishes only after the page
        // answers "false".
        ss.onBackPressed();
        assertEquals("nativeBack();", Pages.lastJs(ss));
        assertFalse(ss.isFinishing());
        Pages.answer(ss, "false");
        assertTrue(ss.isFinishing());
    }

    @Test
    public void liveClassStartsWithTheUrlItBuilds() throws Exception {
        openPage().upimeBridge_launch("[{\"myid\":4021,\"groupIds\":[5],\"teacherObj\":"
                + "{\"loginName\":\"t_wang\"},\"mediaType\":1,\"endTime\":99}]");
        // The launch info is rewritten before it goes into the URL: endTime becomes ret, the
        // teacher object gains empty name and avatarUrl, and the keys are reordered. It is then
        // URL-encoded as UTF-8.
        String clsinfo = "{\"myid\":4021,\"groupIds\":[5],\"mediaType\":1,\"ret\":99,\"teacherObj\":"
                + "{\"loginName\":\"t_wang\",\"name\":\"\",\"avatarUrl\":\"\"}}";
        assertLaunched(screen, URLEncoder.encode(clsinfo, "utf-8"));

        Session.signIn(true);
        fragmentContainer teaching = Pages.open("teaching", new Intent());
        TeachingFragment t = Pages.bridge(teaching, "BriretixJSBridge");
        t.upimeBridge_launch("[{\"myid\":1}]");
        // The teaching bridge passes its argument text through unchanged. Both launches expect
        // userid=4021, so the userid does not follow the page's myid, which is 1 here.
        assertLaunched(teaching, URLEncoder.encode("[{\"myid\":1}]", "utf-8"));
    }

    private void assertLaunched(fragmentContainer screen, String clsinfo) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(upimeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppLike.getAppLike().getLiveclassUrl() + "&token=" + Session.ENCODED_TOKEN + "&clsinfo="
                + clsinfo + "&userid=4021", started.getStringExtra("liveclassUrl"));
    }

    private static String extras(Intent intent, String... keys) {
        // Keeps the keys in the order given, so toString yields a string comparable to the
        // expected one; an absent key shows as null.
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : keys) values.put(key, intent.getExtras().get(key));
        return values.toString();
    }

    @Test
    public void pizhuOpensGradingWithTheHomeworkAndKeepsTheCallback() {
        WebFragment page = openPage();
        long before = System.currentTimeMillis();
        page.pizhu("[{\"zyId\":\"zy9\",\"plist_path\":\"/data/zy9\",\"pizhu_file_id\":\"f3\",\"pizhu_url\":\"http://x/f3\","
                + "\"is_zyj\":true,\"image_path_list\":[\"p1.jpg\"],\"evaluate_score\":88,\"evaluate_comment\":\"好\"},\"pgCb\"]");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckHomeWorkActivity.class.getName(), started.getComponent().getClassName());
        // evaluate_label is not in the page's object but arrives as -1, and image_path_list
        // arrives as JSON text.
        assertEquals("{zyId=zy9, plist_path=/data/zy9, pizhu_file_id=f3, pizhu_url=http://x/f3, is_zyj=true, "
                + "image_path_list=[\"p1.jpg\"], evaluate_score=88, evaluate_label=-1, evaluate_comment=好, pigai_cb=pgCb}",
                extras(started, "zyId", "plist_path", "pizhu_file_id", "pizhu_url", "is_zyj", "image_path_list",
                        "evaluate_score", "evaluate_label", "evaluate_comment", "pigai_cb"));
        assertEquals("pgCb", page.pigaiCb);
        // pgDuration is a timestamp taken during the call, so it is at least before, and the same
        // value is passed on as the PGDURATION extra.
        assertTrue(page.pgDuration >= before && started.getLongExtra(WebFragment.PGDURATION, 0) == page.pgDuration);
    }
}
