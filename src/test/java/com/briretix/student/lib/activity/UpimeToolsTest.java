/*
 * Robolectric tests that drive upimeActivity the way the live class does: a signed-in user, an
 * intent carrying the class URL, and direct calls on the activity's mManager standing in for
 * commands from the page. They check which views, popups and dialogs appear, and which JavaScript
 * the web view is asked to run. RecordingWebView collects every evaluated script. The helpers
 * clear that list before an action and idle the main looper after it, so a test compares exactly
 * the scripts one step produced. Tests share the Application and the controller field; the leave
 * test uses the controller to run the activity through pause, stop and destroy.
 */
package com.briretix.student.lib.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.view.toolButton;
import com.briretix.util.BriretixProp;

import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The live class (upimeActivity): its start, the student's native tools and the page's commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw360dp-w640dp-h360dp-land", shadows = UpimeToolsTest.RecordingWebView.class)
public class UpimeToolsTest {

    /**
     * For a student the page loads this URL with "&androidVersion=" and the app version appended;
     * the teacher join case expects it loaded unchanged.
     */
    static final String URL = "http://127.0.0.1:18080/static/yxt/?isAndroidPad=true&appType=upime";

    /** Keeps every script a web view evaluates, not just the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per shadow, so per WebView; it grows until a helper clears it.
         */
        final List<String> scripts = new ArrayList<>();

        /**
         * Records the script first and then defers to ShadowWebView, so the shadow's own
         * bookkeeping and callback handling still run.
         */
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Overwritten by every start call, so it always holds the most recently built activity.
     */
    ActivityController<upimeActivity> controller;

    /**
     * Permissions are granted before the activity is built, so they are already in place when it
     * starts; without them the activity asks for them instead of loading the page. setup runs
     * create, start and resume, and idle then drains work those steps posted.
     */
    private upimeActivity start(boolean teacher, boolean grant, boolean join) {
        Session.signIn(teacher);
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, upimeActivity.class).putExtra("liveclassUrl", URL);
        if (join) intent.putExtra("join", true);
        controller = Robolectric.buildActivity(upimeActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** A student on a phone-sized screen, with the draw bit when draw. */
    private upimeActivity student(boolean draw) {
        upimeActivity a = start(false, true, false);
        // Turns on the draw bit, which itself sends the mode, pen and text colour scripts seen in
        // the tools test; the clear below keeps those out of the test's own checks.
        if (draw) a.mManager.switchUserStatus("[-1,2]");
        scripts(a).clear();
        return a;
    }

    /**
     * Runs only work that is already due; anything scheduled later needs idleFor to move the clock
     * forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> scripts(upimeActivity a) {
        // The cast holds because the class Config installs RecordingWebView as the WebView shadow.
        return ((RecordingWebView) Shadow.extract(a.webView.getWebView())).scripts;
    }

    /**
     * Recorded scripts carry this prefix, so expected values are wrapped the same way.
     */
    static String js(String s) {
        return "javascript:" + s;
    }

    static toolButton tool(upimeActivity a, int id) {
        return (toolButton) a.findViewById(id);
    }

    /** Taps a toolbar button and returns the scripts the tap sent. */
    static List<String> tap(upimeActivity a, int id) {
        // Returns a copy, so a later clear does not empty a list the caller still holds.
        scripts(a).clear();
        a.findViewById(id).performClick();
        idle();
        return new ArrayList<>(scripts(a));
    }

    /** Taps the choice tagged tag (a size or a colour literal) in a popup. */
    static List<String> pick(upimeActivity a, PopupWindow p, Object tag) {
        scripts(a).clear();
        // findViewWithTag compares with equals, so the tag's type must match: sizes are Integer
        // values such as 6, and colours are Strings that include their quotes, such as
        // "'#007AFF'".
        p.getContentView().findViewWithTag(tag).performClick();
        idle();
        return new ArrayList<>(scripts(a));
    }

    /** The view showing the word of string res under root. */
    static View word(View root, int res) {
        // Returns the first TextView whose text equals the resolved string, in the order
        // Session.all yields views, and fails the test when there is none.
        String s = root.getContext().getString(res);
        for (View v : Session.all(root)) {
            if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
        }
        throw new AssertionError("no " + s);
    }

    @Test
    public void studentWithPermissionsLoadsTheBoardWithTheToolbar() {
        upimeActivity a = start(false, true, false);
        WebView web = Session.webView(a.findViewById(R.id.ll_upime));
        // The loaded URL gains the app version, the toolbar shows, and the pen starts out as the
        // checked tool.
        assertEquals(URL + "&androidVersion=" + BriretixProp.getApp_ver(), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_toolbar).getVisibility());
        assertTrue(tool(a, R.id.tb_pen).getChecked());
        assertFalse(tool(a, R.id.tb_choice).getChecked());
    }

    /**
     * Tablet qualifiers replace the class default. A teacher with the join extra gets the bare URL
     * and no toolbar, and the status and timer commands change nothing and send no script.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void teacherOnTabletJoinsWithoutToolsOrOverlays() {
        upimeActivity a = start(true, true, true);
        assertEquals(URL, shadowOf(Session.webView(a.findViewById(R.id.ll_upime))).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.rl_toolbar).getVisibility());
        a.mManager.switchUserStatus("[-1,7]");
        a.mManager.dealUpimeCmd("[\"c[14,0,60]\"]");
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.upime_timer).getVisibility());
        assertTrue(scripts(a).isEmpty());
    }

    @Test
    public void missingPermissionsAreRequestedAndARefusalClosesTheClass() {
        upimeActivity a = start(false, false, false);
        // 666 is the request code the activity uses for camera and microphone.
        assertEquals(666, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        assertNull(Session.webView(a.findViewById(R.id.ll_upime)));

        // One denied permission out of two is enough: a dialog shows and the board is still not
        // loaded.
        a.onRequestPermissionsResult(666, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(Session.webView(a.findViewById(R.id.ll_upime)));
        dialog.findViewById(R.id.button_cancle_liveclass).performClick();
        assertTrue(a.isFinishing());

        // A second activity whose permissions both come back granted loads the page once the
        // looper is idled.
        upimeActivity b = start(false, false, false);
        b.onRequestPermissionsResult(666, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(URL + "&androidVersion=" + BriretixProp.getApp_ver(),
                shadowOf(Session.webView(b.findViewById(R.id.ll_upime))).getLastLoadedUrl());
    }

    @Test
    public void toolsSendTheirScriptsAndPopupsSetPenTextAndRubber() {
        upimeActivity a = start(false, true, false);
        a.mManager.switchUserStatus("[-1,2]");
        // Defaults sent when drawing is switched on: draw mode, pen '#FF3B30' and text colour
        // '#FF3B30'.
        assertEquals(asList(js("player.setMode(\"draw\")"), js("player.setPen('#FF3B30')"),
                js("player.setTextColor('#FF3B30')")), scripts(a));

        assertEquals(asList(js("player.setMode(\"select\")")), tap(a, R.id.tb_choice));
        assertTrue(tool(a, R.id.tb_choice).getChecked());
        assertFalse(tool(a, R.id.tb_pen).getChecked());

        // Tapping the pen while another tool is checked only selects it; tapping it again while it
        // is checked opens the pen popup.
        assertEquals(asList(js("player.setMode(\"draw\")")), tap(a, R.id.tb_pen));
        assertFalse(a.pSelectPen.isShowing());
        tap(a, R.id.tb_pen);
        assertTrue(a.pSelectPen.isShowing());
        assertEquals(asList(js("player.setPen('#007AFF')")), pick(a, a.pSelectPen, "'#007AFF'"));
        assertFalse(a.pSelectPen.isShowing());
        // Child 1 of the pen button is a colour bar; the chosen '#007AFF' comes back as the opaque
        // int 0xFF007AFF.
        View bar = tool(a, R.id.tb_pen).getChildAt(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0xFF007AFF, ((ColorDrawable) bar.getBackground()).getColor());
        tap(a, R.id.tb_pen);
        assertEquals(asList(js("player.setPenSize(6)")), pick(a, a.pSelectPen, 6));

        // Each time the text tool is selected it sends size, colour and then mode. Its popup is
        // the same pSelectPen, and picks there become setTextSize and setTextColor calls.
        assertEquals(asList(js("player.setTextSize(20)"), js("player.setTextColor('#FF3B30')"),
                js("player.setMode(\"insertText\")")), tap(a, R.id.tb_text));
        tap(a, R.id.tb_text);
        assertEquals(asList(js("player.setTextSize(28)")), pick(a, a.pSelectPen, 28));
        tap(a, R.id.tb_text);
        assertEquals(asList(js("player.setTextColor('#4CD964')")), pick(a, a.pSelectPen, "'#4CD964'"));

        assertEquals(asList(js("player.setMode(\"cleaner\")")), tap(a, R.id.tb_rubber));
        tap(a, R.id.tb_rubber);
        assertTrue(a.pSelectRube.isShowing());
        // The rubber script keeps a trailing space, so the expected text must match it exactly.
        assertEquals(asList(js("player.setRube(30) ")), pick(a, a.pSelectRube, 30));
        assertFalse(a.pSelectRube.isShowing());

        // the text tool keeps the size and colour chosen
        assertEquals(asList(js("player.setTextSize(28)"), js("player.setTextColor('#4CD964')"),
                js("player.setMode(\"insertText\")")), tap(a, R.id.tb_text));
        // The picture tool sends no script and only opens its popup.
        assertTrue(tap(a, R.id.tb_pic).isEmpty());
        assertTrue(a.pSelectPic.isShowing());
    }

    @Test
    public void withoutTheDrawBitOrDuringPptTheToolsDoNothing() {
        // Without the draw bit, no tool sends anything or opens a popup, and the checked tool
        // stays the pen.
        upimeActivity a = student(false);
        for (int id : new int[]{R.id.tb_choice, R.id.tb_pen, R.id.tb_text, R.id.tb_rubber, R.id.tb_pic}) {
            assertTrue(tap(a, id).isEmpty());
        }
        tap(a, R.id.tb_pen);
        assertFalse(a.pSelectPen.isShowing());
        assertFalse(a.pSelectPic.isShowing());
        assertTrue(tool(a, R.id.tb_pen).getChecked());

        a.mManager.switchUserStatus("[-1,2]");
        tap(a, R.id.tb_rubber);
        // Once the PPT is playing, the selection falls back to the pen even though the rubber was
        // chosen, and only the choice tool still sends a script.
        a.mManager.pptPlaying("[true]");
        assertTrue(tool(a, R.id.tb_pen).getChecked());
        assertFalse(tool(a, R.id.tb_rubber).getChecked());
        assertTrue(tap(a, R.id.tb_text).isEmpty());
        assertTrue(tap(a, R.id.tb_pic).isEmpty());
        assertFalse(a.pSelectPic.isShowing());
        assertEquals(asList(js("player.setMode(\"select\")")), tap(a, R.id.tb_choice));

        // Status 0 blocks even the choice tool and disables the pen button.
        a.mManager.switchUserStatus("[-1,0]");
        assertTrue(tap(a, R.id.tb_choice).isEmpty());
        assertFalse(tool(a, R.id.tb_pen).isEnabled());
    }

    /** The picture app answers with bytes; the board gets a base64 data URL of type, whose bytes this returns. */
    private byte[] sendsPicture(upimeActivity a, int word, byte[] bytes, String type) throws Exception {
        tap(a, R.id.tb_pic);
        word(a.pSelectPic.getContentView(), word).performClick();
        idle();
        assertFalse(a.pSelectPic.isShowing());
        // The URI path holds the byte count, so each picture size gets its own content URI to
        // register.
        Uri uri = Uri.parse("content://media/external/images/" + bytes.length);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // The picture chosen in the popup started this activity-for-result; its intent is answered
        // below with RESULT_OK and the registered URI.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        scripts(a).clear();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Waits with Session.await until a script appears, then checks that exactly one was sent
        // and that it is prepareImage with a base64 data URL of the given type.
        Session.await("prepareImage", () -> !scripts(a).isEmpty());
        String head = js("player.prepareImage(\"data:" + type + ";base64,"), tail = "\", {autoResize: true})", sent = scripts(a).get(0);
        assertEquals(1, scripts(a).size());
        assertTrue(sent, sent.startsWith(head) && sent.endsWith(tail));
        // Cuts out the text between the prefix and suffix and decodes it with the same NO_WRAP
        // flag.
        return Base64.decode(sent.substring(head.length(), sent.length() - tail.length()), Base64.NO_WRAP);
    }

    /**
     * Encodes a blank RGB image with ImageIO, which gives real file bytes of the requested format.
     */
    private static byte[] image(String format, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    public void aPictureTakenOrChosenGoesToTheBoard() throws Exception {
        upimeActivity a = student(true);
        tap(a, R.id.tb_pic);
        word(a.pSelectPic.getContentView(), R.string.upime_pic_take).performClick();
        idle();
        // No app yet answers the camera intent, so choosing "take" only shows the err_open_camera
        // toast.
        assertEquals(a.getString(R.string.err_open_camera), ShadowToast.getTextOfLatestToast());

        // In this loop app is an Intent, hiding the Application field; a ResolveInfo is registered
        // for both the capture and the get-content intents so the activity can start them.
        for (Intent app : new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "system.app";
            info.activityInfo.name = "system.app.Picker";
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(app, info);
        }
        // a photo goes as the compressor leaves it, fitted into 1920 x 1080; a gif as it is
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(sendsPicture(a, R.string.upime_pic_take, image("jpg", 2000, 1200), "image/png")));
        assertEquals(1800, photo.getWidth());
        assertEquals(1080, photo.getHeight());
        byte[] gif = image("gif", 40, 30);
        // A GIF is passed through byte for byte under its own type.
        assertArrayEquals(gif, sendsPicture(a, R.string.upime_pic_choose, gif, "image/gif"));

        int toasts = ShadowToast.shownToastCount();
        tap(a, R.id.tb_pic);
        word(a.pSelectPic.getContentView(), R.string.upime_pic_choose).performClick();
        idle();
        // A cancelled pick must produce neither a toast nor a script.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(scripts(a).isEmpty());
    }

    @Test
    public void answerCardAndTimerFollowThePageCommands() {
        upimeActivity a = student(true);
        BriretixVideoLiveClassManager m = a.mManager;
        TextView timer = a.findViewById(R.id.upime_timer);
        // c[14,0,75] shows the timer at 75 s, which reads "01:15"; two seconds of clock later it
        // reads "01:13", so it counts down once per second.
        m.dealUpimeCmd("[\"c[14,0,75]\"]");
        idle();
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("01:15", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("01:13", timer.getText().toString());

        View card = a.findViewById(R.id.upime_answer);
        // A card with 4 options shows buttons a to d and hides e. The second number, 3, is echoed
        // in the reply, and here the later click on c replaces b, so [2] is sent and only c's mark
        // shows.
        m.dealUpimeCmd("[\"t[1,3,4,[1]]\"]");
        idle();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.uab_d).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.uab_e).getVisibility());
        card.findViewById(R.id.uab_b).performClick();
        card.findViewById(R.id.uab_c).performClick();
        card.findViewById(R.id.uab_submit).performClick();
        idle();
        assertEquals(js("sendUpimeCmd('t[3,3,[2],\"s_li\"]');"), scripts(a).get(scripts(a).size() - 1));
        assertEquals(View.VISIBLE, card.findViewById(R.id.iva_c).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.iva_b).getVisibility());

        // With 4 as the second number, both clicks on a and c are kept and sent as [0,2]; 6
        // options shows button f.
        m.dealUpimeCmd("[\"t[1,4,6,[0,2]]\"]");
        idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.uab_f).getVisibility());
        card.findViewById(R.id.uab_a).performClick();
        card.findViewById(R.id.uab_c).performClick();
        card.findViewById(R.id.uab_submit).performClick();
        idle();
        assertEquals(js("sendUpimeCmd('t[3,4,[0,2],\"s_li\"]');"), scripts(a).get(scripts(a).size() - 1));

        m.dealUpimeCmd("[\"t[2]\"]");
        // t[2] hides the card; c[14,0,0] hides the timer and leaves it at "00:00".
        m.dealUpimeCmd("[\"c[14,0,0]\"]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals("00:00", timer.getText().toString());
    }

    @Test
    public void settingsSwitchMicAndCameraSwitchTheCameraAndExit() throws Exception {
        upimeActivity a = student(false);
        // The first element is a JSON string nested inside the JSON array, so its inner quotes are
        // escaped twice.
        a.mManager.setupAgoreSDK("[\"[0,0,501,\\\"tok\\\",\\\"room1\\\",\\\"app1\\\"]\",0,2]");
        idle();
        // With this status the settings panel shows the microphone on and the camera off, and
        // opening the panel sends nothing.
        a.mManager.switchUserStatus("[-1,3]");
        scripts(a).clear();
        tap(a, R.id.tb_setting);
        assertTrue(a.pSetting.isShowing());
        View panel = a.pSetting.getContentView();
        android.widget.Switch mic = (android.widget.Switch) word(panel, R.string.upime_setting_mic);
        android.widget.Switch camera = (android.widget.Switch) word(panel, R.string.upime_setting_camera);
        assertTrue(mic.isChecked());
        assertFalse(camera.isChecked());
        assertTrue(scripts(a).isEmpty());

        mic.performClick();
        camera.performClick();
        idle();
        // Each switch reports its new state through switchUserStatus: microphone 1 off and camera
        // 4 on, each with a trailing space.
        assertEquals(asList(js("switchUserStatus(-1, 1, false) "), js("switchUserStatus(-1, 4, true) ")), scripts(a));

        // mRtcEngine is private, so it is read by reflection to watch frontCamera flip when the
        // switch-camera row is clicked.
        java.lang.reflect.Field f = BriretixVideoLiveClassManager.class.getDeclaredField("mRtcEngine");
        f.setAccessible(true);
        RtcEngine engine = (RtcEngine) f.get(a.mManager);
        assertTrue(engine.frontCamera);
        word(panel, R.string.upime_setting_switch_camera).performClick();
        assertFalse(engine.frontCamera);

        // Exit closes the panel and shows the confirm dialog instead of leaving at once.
        word(panel, R.string.upime_setting_exit).performClick();
        idle();
        assertFalse(a.pSetting.isShowing());
        AlertDialog out = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(out.isShowing());
        assertNotNull(out.findViewById(R.id.button_confirm_liveclass));
    }

    @Test
    public void leavingAsksFirstAndReleasesEverythingOnce() {
        upimeActivity a = student(false);
        WebView web = Session.webView(a.findViewById(R.id.ll_upime));
        // Back only asks; cancel closes the dialog and the activity stays open.
        a.onBackPressed();
        AlertDialog out = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(out.isShowing());
        out.findViewById(R.id.button_cancle_liveclass).performClick();
        assertFalse(out.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_confirm_liveclass).performClick();
        assertTrue(a.isFinishing());
        // After confirming, the lifecycle is run to destroy. The web view must then be destroyed
        // and detached, and no receiver for ACTION_CLOSE_SYSTEM_DIALOGS may stay registered.
        controller.pause().stop().destroy();
        idle();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(web.getParent());
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        upimeActivity b = student(false);
        // Only the "homekey" reason ends the class; "recentapps" leaves it running.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertFalse(b.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(b.isFinishing());
    }

    @Test
    public void themeAndScoreFromThePage() {
        upimeActivity a = student(true);
        TextView timer = a.findViewById(R.id.upime_timer);
        toolButton pen = tool(a, R.id.tb_pen);
        // A page background of "#2E3038" gives the toolbar and popups rgb(64, 66, 76) and white
        // labels. "#F5F8FA" gives white backgrounds, labels of rgb(33, 33, 33) and a different
        // timer colour.
        int dark = Color.rgb(64, 66, 76);
        a.mManager.updateThemeMode("[\"#2E3038\"]");
        idle();
        assertEquals(dark, ((ColorDrawable) a.findViewById(R.id.rl_toolbar).getBackground()).getColor());
        // Child 2 of a tool button is its label TextView.
        assertEquals(Color.WHITE, ((TextView) pen.getChildAt(2)).getCurrentTextColor());
        assertEquals(dark, ((ColorDrawable) a.pSetting.getContentView().getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) a.pSelectRube.getContentView().getBackground()).getColor());
        int darkTimer = timer.getCurrentTextColor();

        a.mManager.updateThemeMode("[\"#F5F8FA\"]");
        idle();
        assertEquals(Color.WHITE, ((ColorDrawable) a.findViewById(R.id.rl_toolbar).getBackground()).getColor());
        assertEquals(Color.rgb(33, 33, 33), ((TextView) pen.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) a.pSelectPic.getContentView().getBackground()).getColor());
        assertFalse(darkTimer == timer.getCurrentTextColor());

        // Of the two [id, score] pairs, the star shows the one whose id is -1, so it reads 5 and
        // not 2.
        a.mManager.updateUserScore("[[[77,2],[-1,5]]]");
        idle();
        assertEquals("5", ((TextView) a.findViewById(R.id.tv_star)).getText().toString());
    }

    /** Draws nothing; counts the draws of the board that reach it, with the canvas width. */
    static class Probe extends View {
        /**
         * draws counts onDraw calls, and canvasWidth keeps the width of the last canvas drawn on.
         */
        int draws, canvasWidth;

        Probe(android.content.Context c) {
            super(c);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            draws++;
            canvasWidth = canvas.getWidth();
        }
    }

    @Test
    public void castMirrorsTheBoardAndTheCastButtonSwitchesTheMap() {
        // A second display must exist, and the cast flag must be saved, before the activity
        // starts, so that it opens a Presentation there.
        int second = ShadowDisplayManager.addDisplay("w1280dp-h720dp");
        Session.signIn(false);
        AppLike.getAppLike().getShared().edit().putBoolean(AppLike.FLAG_SUPPORT_CAST, true).commit();
        upimeActivity a = student(false);

        Presentation p = null;
        // If several Presentations are shown, the last one listed is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Presentation) p = (Presentation) d;
        }
        assertTrue(p.isShowing());
        assertEquals(second, p.getDisplay().getDisplayId());
        View mirror = p.findViewById(R.id.mv_upime);
        Probe probe = new Probe(a);
        ((ViewGroup) a.findViewById(R.id.ll_upime)).addView(probe, 100, 100);
        // 200 ms of clock lets frames run; the probe inside the board must be drawn on a canvas as
        // wide as the mirror view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(probe.draws > 0);
        assertEquals(mirror.getWidth(), probe.canvasWidth);

        View cast = a.findViewById(R.id.bt_cast);
        View map = a.findViewById(R.id.view_map);
        // The cast button appears only with the draw bit, and each click toggles the map. A page
        // dialog hides the button, and status 0 hides the map that the third click had shown.
        assertEquals(View.GONE, cast.getVisibility());
        a.mManager.switchUserStatus("[-1,2]");
        assertEquals(View.VISIBLE, cast.getVisibility());
        cast.performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        cast.performClick();
        assertEquals(View.GONE, map.getVisibility());
        cast.performClick();
        a.mManager.showingDialog("[true]");
        assertEquals(View.GONE, cast.getVisibility());
        a.mManager.switchUserStatus("[-1,0]");
        assertEquals(View.GONE, map.getVisibility());
    }
}
