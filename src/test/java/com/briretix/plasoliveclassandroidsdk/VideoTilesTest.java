/*
 * Drives the live-class activity under Robolectric the way the page and the video service would,
 * then checks tiles, icons, scripts and engine state. The Page shadow records every script the
 * activity runs and keeps each getUserInfoByMediaId callback; page() answers those from users,
 * playing the page's side. The service's side comes through engine, whose remoteUserJoined,
 * remoteUserOffline and deliver feed events and whose fields show what the activity set. join
 * starts each test as uid 1001 with a known layout; Session.await waits for effects that one idle
 * does not settle.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.activity.upimeActivity;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The live class's video tiles, driven as the page (bridge calls) and the video service would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land", shadows = VideoTilesTest.Page.class)
public class VideoTilesTest {

    /** The page: records the scripts run in it and answers getUserInfoByMediaId when asked to. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static so that the shadow, which Robolectric makes per WebView, and the test share them;
         * clear() empties them before each test. scripts is copy-on-write so a test can read it
         * while scripts are still being added.
         */
        static final List<String> scripts = new CopyOnWriteArrayList<>();
        /**
         * Each entry is {uid, callback}, answered oldest first by page().
         */
        static final List<Object[]> asks = new ArrayList<>();
        @RealObject WebView real;

        // Robolectric's WebView neither measures nor places itself: it takes its size as a View does.
        @Implementation
        protected void onMeasure(int w, int h) {
            // View.getDefaultSize(0, spec) is the spec's size for EXACTLY and AT_MOST and 0 for
            // UNSPECIFIED; setMeasuredDimension is reached by reflection because the shadow is not
            // a View subclass.
            ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.getDefaultSize(0, w)), ClassParameter.from(int.class, View.getDefaultSize(0, h)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Writes View's frame fields directly, so getWidth and getLocationInWindow report the
            // place given; the tests use both for margins and touch points.
            int[] frame = {left, top, right, bottom};
            String[] fields = {"mLeft", "mTop", "mRight", "mBottom"};
            for (int i = 0; i < 4; i++) ReflectionHelpers.setField(View.class, real, fields[i], frame[i]);
            return true;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            scripts.add(script);
            // For "getUserInfoByMediaId(2001)" group 1 is "2001"; only the first call in a script
            // counts, and only when there is a callback to answer.
            Matcher ask = Pattern.compile("getUserInfoByMediaId\\((-?\\d+)\\)").matcher(script);
            if (callback != null && ask.find()) asks.add(new Object[]{Integer.valueOf(ask.group(1)), callback});
        }
    }

    /**
     * Maps each uid to the page's answer for that user, as built by user().
     */
    static final Map<Integer, String> users = new HashMap<>();
    ActivityController<upimeActivity> controller;
    upimeActivity act;
    WebView web;
    BriretixVideoLiveClassManager m;
    RtcEngine engine;

    @Before
    public void clear() {
        Page.scripts.clear();
        Page.asks.clear();
        users.clear();
        // Manager state that is static and would survive between tests is put back to its start
        // value.
        BriretixVideoLiveClassManager.color = 1;
    }

    private void start(boolean teacher) {
        Session.signIn(teacher);
        Application app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted before the activity is built, so it finds them already
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(upimeActivity.class,
                new Intent(app, upimeActivity.class).putExtra("liveclassUrl", "http://127.0.0.1:18080/static/yxt/?appType=upime")).setup();
        act = controller.get();
        // Runs the work the activity posted while starting.
        idle();
        web = Session.webView(act.getWindow().getDecorView());
        // The object the activity exposed to the page as "upimeNative_"; the tests call its
        // methods directly, as the page's scripts would.
        m = (BriretixVideoLiveClassManager) shadowOf(web).getJavascriptInterface("upimeNative_");
    }

    /** The page sets up the call as uid 1001 and reports its layout; it answers for 1001. */
    private void join(boolean teacher, String role) {
        start(teacher);
        user(1001, "Li Lei", 7, role);
        // The outer array holds the setup as a JSON string followed by two numbers; per the first
        // test, the inner [0,0,1001,"tok","class-7","app-1"] gives the uid, token, channel and app
        // id.
        m.setupAgoreSDK("[\"[0,0,1001,\\\"tok\\\",\\\"class-7\\\",\\\"app-1\\\"]\",0,2]");
        engine = m.mRtcEngine;
        // Per the tests, 60 is the board's left margin, 200 the tile column's width and 40 its top
        // margin.
        m.setWidthInfo(60, 200, 0, 40);
        page();
    }

    private static void user(int uid, String name, int bits, String role) {
        // user(1001, name, 7, "listener") gives {"__status":["u1001",name,0,0,0,7,0,"listener"]}.
        users.put(uid, "{\"__status\":[\"u" + uid + "\",\"" + name + "\",0,0,0," + bits + ",0,\"" + role + "\"]}");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page answers what it was asked. */
    @SuppressWarnings("unchecked")
    private static void page() {
        // Loops because an answer can lead to new questions; the idle after each answer lets those
        // land in asks. A uid with no entry is answered "null".
        idle();
        while (!Page.asks.isEmpty()) {
            Object[] ask = Page.asks.remove(0);
            ((ValueCallback<String>) ask[1]).onReceiveValue(users.getOrDefault((Integer) ask[0], "null"));
            idle();
        }
    }

    /** A remote user joins through the service; the page is asked who it is. */
    private void joins(int uid, String name, int bits, String role) throws InterruptedException {
        user(uid, name, bits, role);
        engine.remoteUserJoined(uid, 640, 480);
        // The question reaches the page later, so the test waits for it before answering.
        Session.await("page asked for " + uid, () -> !Page.asks.isEmpty());
        page();
    }

    private void offline(final int uid, int reason) throws InterruptedException {
        engine.remoteUserOffline(uid, reason);
        // A quality event for the same uid follows the offline one, and the test takes its script
        // as the sign that both were handled; clearing scripts afterwards limits later checks to
        // new scripts.
        engine.deliver(h -> h.onNetworkQuality(uid, 1, 5));
        Session.await("events of " + uid, () -> sent("window.updateNetQuality(5)"));
        Page.scripts.clear();
    }

    private boolean sent(String script) {
        return Page.scripts.contains(script);
    }

    private VideoView tile(int uid) {
        // Tiles carry their user's uid as view id; the result is null when there is no tile.
        return (VideoView) act.findViewById(uid);
    }

    private List<Integer> column() {
        ViewGroup column = (ViewGroup) act.findViewById(R.id.view_container);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) ids.add(column.getChildAt(i).getId());
        return ids;
    }

    private String name(int uid) {
        return ((TextView) tile(uid).findViewById(R.id.stu_name_text)).getText().toString();
    }

    private boolean shows(View tile, int icon, int drawable) {
        // Drawables from the same resource share a ConstantState, so this tells which icon is
        // shown.
        return ((ImageView) tile.findViewById(icon)).getDrawable().getConstantState() == act.getDrawable(drawable).getConstantState();
    }

    private static void touch(View v, int action, float... xy) {
        // xy holds one x,y pair per finger, and fingers get ids 0, 1 and so on in order; the event
        // has no meta state, buttons, source or flags.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void tap(View v) {
        // (2, 2) lies inside any tile; idle lets the click that View posts on ACTION_UP run.
        touch(v, MotionEvent.ACTION_DOWN, 2, 2);
        touch(v, MotionEvent.ACTION_UP, 2, 2);
        idle();
    }

    private void tap(int uid, int icon) {
        tap(tile(uid).findViewById(icon));
    }

    private String cameras(boolean front) {
        // The exact script the page gets when the camera list changes: id "1" is in use when front
        // is true, id "2" otherwise.
        return "javascript:window.gotCameras([{\"name\":\"前置摄像头\",\"id\":\"1\",\"isUse\":" + front
                + "},{\"name\":\"后置摄像头\",\"id\":\"2\",\"isUse\":" + !front + "}])";
    }

    /**
     * Join as a listener: the engine is configured from the setup, both devices start off, and a
     * single own tile appears in the column.
     */
    @Test
    public void setupJoinsTheChannelAndTheOwnTileAppearsWhenThePageAnswers() {
        join(false, "listener");
        assertEquals("app-1", engine.appId);
        assertEquals("2 3", engine.audioProfile + " " + engine.audioScenario);
        assertSame(VideoEncoderConfiguration.VD_640x480, engine.encoderConfiguration.dimensions);
        assertTrue(engine.dualStream);
        assertTrue(engine.logFile.matches(".*/logs/\\d{4}\\.\\d\\d\\.\\d\\d\\.ago\\.log"));
        // a listener starts with its own microphone and camera off
        assertFalse(engine.localAudioEnabled || engine.localVideoEnabled);
        assertTrue(engine.localAudioMuted && engine.localVideoMuted);
        assertEquals("class-7 tok 1001", engine.channel + " " + engine.token + " " + engine.uid);
        assertTrue(sent(cameras(true)));
        // the layout question is one block, so the page can run it again on re-initialisation
        String ask = Page.scripts.get(0);
        assertTrue(ask.startsWith("{let recLeftBar") && ask.endsWith("window.devicePixelRatio);}"));

        assertEquals(View.VISIBLE, act.findViewById(R.id.scroll_view).getVisibility());
        RelativeLayout.LayoutParams col = (RelativeLayout.LayoutParams) act.findViewById(R.id.scroll_view).getLayoutParams();
        // A left margin 200 short of the web's width, with a 200-wide tile, puts the column
        // against the web's right edge; the height 150 is 200 × 3/4, the 640×480 shape.
        assertEquals(web.getWidth() - 200, col.leftMargin);
        assertEquals(40, col.topMargin);
        assertEquals(List.of(1001), column());
        assertEquals("我", name(1001));
        assertSame(engine.localRenderer, tile(1001).getSurfaceView());
        assertEquals(200, tile(1001).getLayoutParams().width);
        assertEquals(150, tile(1001).getLayoutParams().height);
        assertEquals(View.VISIBLE, act.findViewById(R.id.hide_video_image).getVisibility());
    }

    @Test
    public void aSpeakerStartsWithMicAndCameraOn() {
        // The same join as a teacher: both devices start on and the own label changes.
        join(true, "speaker");
        assertTrue(engine.localAudioEnabled && engine.localVideoEnabled);
        assertFalse(engine.localAudioMuted || engine.localVideoMuted);
        assertEquals("老师", name(1001));
    }

    @Test
    public void aReinitialisedListenerHidesItsOldTileAndSendsLess() {
        join(false, "listener");
        // The setup array now comes bare rather than as a string, with uid 1002; engine still
        // holds the object taken in join, so the checks below see the first engine's camera turned
        // off.
        m.setupAgoreSDK("[[0,0,1002,\"tok\",\"class-7\",\"app-1\"]]");
        m.setWidthInfo(60, 200, 0, 40);
        // The answer for 1002 only has to exist by the time page() runs.
        user(1002, "Li Lei", 7, "listener");
        page();
        assertSame(VideoEncoderConfiguration.VD_480x360, m.mRtcEngine.encoderConfiguration.dimensions);
        assertFalse(engine.localVideoEnabled);
        assertEquals(View.GONE, tile(1001).getVisibility());
        // The old own tile stays in the column, hidden, and the new one follows it.
        assertEquals(List.of(1001, 1002), column());
    }

    @Test
    public void remoteUsersGetTilesInRoleOrderAndLeave() throws Exception {
        join(false, "listener");
        joins(2001, "Zhang Sanfeng", 7, "listener");
        joins(4001, "Wang", 0, "speaker");
        joins(3001, "Zhao", 7, "assistant");
        joins(2002, "Sun", 1, "listener");
        // Speaker first, then assistant, then listeners in the order they arrived; 2002 joined
        // with bits 1 and its tile is hidden.
        assertEquals(List.of(4001, 3001, 1001, 2001, 2002), column());
        assertEquals("老师", name(4001));
        assertEquals("助教", name(3001));
        // The label shows a shortened name.
        assertEquals("Zhang", name(2001));
        assertEquals(View.GONE, tile(2002).getVisibility());
        assertEquals(Integer.valueOf(Constants.VIDEO_STREAM_LOW), engine.streamTypes.get(2001));
        assertSame(tile(2001).getSurfaceView(), engine.remoteRenderers.get(2001));

        // a screen share covers the board, fitted to the stream's shape
        engine.remoteUserJoined(5, 1920, 1080);
        ViewGroup share = (ViewGroup) act.findViewById(R.id.rl_screen_share);
        // uid 5 carries a 1920×1080 share; the wait ends once the height drops below 765 = 1020 ×
        // 3/4, and the fitted box is 1020 wide and 1020 × 1080/1920 = 573.75, cut to 573, high.
        Session.await("share fitted", () -> share.getChildCount() == 1 && share.getChildAt(0).getLayoutParams().height < 765);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(1020, share.getChildAt(0).getLayoutParams().width);
        assertEquals(573, share.getChildAt(0).getLayoutParams().height);
        // The share sits where the board starts, 60 from the left.
        assertEquals(60, ((RelativeLayout.LayoutParams) share.getLayoutParams()).leftMargin);
        assertTrue(sent("javascript:window.transparentUpime(true)"));

        offline(2001, 0);
        assertNull(tile(2001));
        // Reason 1 for the share's uid empties and hides the share box.
        offline(5, 1);
        assertEquals(0, share.getChildCount());
        assertEquals(View.INVISIBLE, share.getVisibility());

        // uid 0 is the local user here; a quality of 9 is never forwarded, while 6 is.
        engine.deliver(h -> h.onNetworkQuality(0, 1, 9));
        engine.deliver(h -> h.onNetworkQuality(0, 1, 6));
        Session.await("quality", () -> sent("window.updateNetQuality(6)"));
        assertFalse(sent("window.updateNetQuality(9)"));
    }

    /**
     * With reason 2 the tile stays in the column, hidden and showing camera off; a user who leaves
     * before the page answers gets no tile, and a status for an unknown uid creates none.
     */
    @Test
    public void aTileOfAUserGoneBeforeThePageAnswersIsNotLaidOutAndReasonTwoKeepsTheTile() throws Exception {
        join(false, "listener");
        joins(2001, "Zhang", 7, "listener");
        offline(2001, 2);
        assertEquals(List.of(1001, 2001), column());
        assertTrue(shows(tile(2001), R.id.video_enable, R.drawable.camera_off));
        assertEquals(View.GONE, tile(2001).getVisibility());

        user(2002, "Sun", 7, "listener");
        engine.remoteUserJoined(2002, 640, 480);
        Session.await("asked", () -> !Page.asks.isEmpty());
        // 2002 leaves while its question is still open; the answer given afterwards must not add a
        // tile.
        offline(2002, 0);
        page();
        assertEquals(List.of(1001, 2001), column());
        m.switchUserStatus("[2003,7]");
        idle();
        assertNull(tile(2003));
    }

    @Test
    public void statusChangesReachIconsTilesAndEngine() throws Exception {
        join(true, "speaker");
        joins(2001, "Zhang", 7, "listener");
        // Status 4 for 2001 shows the voice icon off and the camera icon on; with 1 the tile and
        // its video are hidden.
        m.switchUserStatus("[2001,4]");
        idle();
        assertTrue(shows(tile(2001), R.id.voice_enable, R.drawable.voice_off_full_screen));
        assertTrue(shows(tile(2001), R.id.video_enable, R.drawable.camera_on));
        m.switchUserStatus("[2001,1]");
        idle();
        assertEquals(View.GONE, tile(2001).getVisibility());
        assertEquals(View.GONE, tile(2001).getSurfaceView().getVisibility());

        // the own microphone coming on without the mic bit is switched off again
        m.switchUserStatus("[1001,6]");
        // Status 6 = 4 + 2 lacks the 1 that the voice icon's scripts carry, so a later
        // microphone-on event is switched off again.
        engine.deliver(h -> h.onMicrophoneEnabled(true));
        Session.await("mic forced off", () -> !engine.localAudioEnabled);
        assertTrue(engine.localAudioMuted);

        user(1001, "Wang", 7, "speaker");
        // An empty voice change makes the activity ask the page again; the answer with bits 7
        // turns the microphone back on.
        m.voiceStatusChanged("[]");
        page();
        assertTrue(engine.localAudioEnabled);
        assertTrue(shows(tile(1001), R.id.voice_enable, R.drawable.voice_open_full_screen));

        // Camera off hides the own tile and the hide button, and disables and mutes local video.
        m.cameraStatusChanged("[false]");
        idle();
        assertEquals(View.GONE, tile(1001).getVisibility());
        assertTrue(!engine.localVideoEnabled && engine.localVideoMuted);
        assertEquals(View.GONE, act.findViewById(R.id.hide_video_image).getVisibility());
        m.cameraStatusChanged("[true]");
        idle();
        assertEquals(View.VISIBLE, tile(1001).getVisibility());
        assertTrue(engine.localVideoEnabled);

        // The hide and show buttons swap the column out and back.
        act.findViewById(R.id.hide_video_image).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.view_container).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.backview).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.show_video_image).getVisibility());
        act.findViewById(R.id.show_video_image).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.view_container).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.hide_video_image).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.show_video_image).getVisibility());
    }

    @Test
    public void tileControlsMuteMirrorMoveOutDragPinchAndBackIn() throws Exception {
        join(true, "speaker");
        joins(2001, "Zhang", 7, "listener");
        VideoView vv = tile(2001);
        // a tap on the tile swaps the name for the controls
        tap(vv);
        // A tap on the tile hides the name and shows the controls, mirror included.
        assertEquals(View.GONE, vv.findViewById(R.id.stu_name_text).getVisibility());
        assertEquals(View.VISIBLE, vv.findViewById(R.id.rl_status).getVisibility());
        assertEquals(View.VISIBLE, vv.findViewById(R.id.image_mirror).getVisibility());
        tap(2001, R.id.voice_enable);
        // Each voice tap flips the flag in the script; the trailing space is part of the exact
        // string checked.
        assertTrue(sent("javascript:switchUserStatus(2001, 1, false) "));
        tap(2001, R.id.voice_enable);
        assertTrue(sent("javascript:switchUserStatus(2001, 1, true) "));
        tap(2001, R.id.video_enable);
        assertTrue(sent("javascript:switchUserStatus(2001, 4, false) "));
        assertTrue(shows(tile(2001), R.id.video_enable, R.drawable.camera_off));
        tap(2001, R.id.image_mirror);
        // Mirroring is a horizontal flip of the video surface.
        assertEquals(-1f, tile(2001).getSurfaceView().getScaleX(), 0);
        assertTrue(shows(tile(2001), R.id.image_mirror, R.drawable.mirror_green));

        tap(2001, R.id.full_screen_image);
        // Full screen moves the tile onto the board at 280×210.
        assertSame(act.findViewById(R.id.ll_upime), vv.getParent());
        assertEquals(280, vv.getLayoutParams().width);
        assertEquals(210, vv.getLayoutParams().height);
        assertTrue(shows(vv, R.id.full_screen_image, R.drawable.reset_screen));
        // a drag moves the tile and is no tap: the controls stay
        touch(vv, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 50 by 30 shifts the tile by that much and does not count as a tap, so the
        // controls stay.
        touch(vv, MotionEvent.ACTION_MOVE, 150, 130);
        touch(vv, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(50f, vv.getTranslationX(), 0);
        assertEquals(30f, vv.getTranslationY(), 0);
        assertEquals(View.GONE, vv.findViewById(R.id.stu_name_text).getVisibility());
        touch(vv, MotionEvent.ACTION_DOWN, 0, 0);
        // A second finger at (30, 40) starts a pinch with span 50; moving it to (60, 80) doubles
        // the span, and the tile grows from 280×210 to 344×258, keeping 4:3.
        touch(vv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 30, 40);
        touch(vv, MotionEvent.ACTION_MOVE, 0, 0, 60, 80);
        assertEquals(344, vv.getLayoutParams().width);
        assertEquals(258, vv.getLayoutParams().height);

        tap(2001, R.id.full_screen_image);
        // Back in: column order, zero offset, the full-screen icon and the low stream all return.
        assertEquals(List.of(1001, 2001), column());
        assertEquals(0f, vv.getTranslationX(), 0);
        assertEquals(0f, vv.getTranslationY(), 0);
        assertTrue(shows(vv, R.id.full_screen_image, R.drawable.full_screen));
        assertEquals(Integer.valueOf(Constants.VIDEO_STREAM_LOW), engine.streamTypes.get(2001));
    }

    @Test
    public void aListenerCanMuteButNotUnmute() throws Exception {
        join(false, "listener");
        // Two taps on the own voice icon send only the mute; a listener's tile also hides the mark
        // icon.
        tap(1001, R.id.voice_enable);
        tap(1001, R.id.voice_enable);
        assertTrue(sent("javascript:switchUserStatus(1001, 1, false) "));
        assertFalse(sent("javascript:switchUserStatus(1001, 1, true) "));
        assertEquals(View.GONE, tile(1001).findViewById(R.id.shipinbiaozhu).getVisibility());
    }

    @Test
    public void markingMovesATileOverTheBoardAndAnEarlyMarkWaitsForItsTile() throws Exception {
        // The flag is set before join, so the activity starts with it.
        AppLike.getAppLike().getShared().edit().putBoolean(AppLike.FLAG_CLASS_ICON_TAG, true).commit();
        join(true, "speaker");
        joins(2001, "Zhang", 7, "listener");
        tap(2001, R.id.shipinbiaozhu);
        assertTrue(sent("UPIME.markVideo(2001, false)"));
        VideoView vv = tile(2001);
        // Marking 2001 with 0 puts the tile first on the board, 1020 wide, 60 from the left and
        // centred vertically, without its background or full-screen icon and on the high stream;
        // the page is told mirroring is off.
        m.markVideo("[2001,0]");
        idle();
        ViewGroup board = (ViewGroup) act.findViewById(R.id.ll_upime);
        assertSame(vv, board.getChildAt(0));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vv.getLayoutParams();
        assertEquals(1020, lp.width);
        assertEquals(60, lp.leftMargin);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_VERTICAL]);
        assertEquals(View.GONE, vv.findViewById(R.id.rl_bg).getVisibility());
        assertEquals(View.GONE, vv.findViewById(R.id.full_screen_image).getVisibility());
        assertEquals(Integer.valueOf(Constants.VIDEO_STREAM_HIGH), engine.streamTypes.get(2001));
        assertTrue(sent("javascript:window.updateMirrorMode(false)"));
        m.unmarkVideo("[2001]");
        idle();
        assertEquals(List.of(1001, 2001), column());
        assertEquals(Integer.valueOf(Constants.VIDEO_STREAM_LOW), engine.streamTypes.get(2001));

        // A mark for 2002 given as strings before 2002 has a tile: when it joins, the tile goes
        // straight onto the board, mirrored for the 1, on the high stream.
        m.markVideo("[\"2002\",\"1\"]");
        joins(2002, "Sun", 7, "listener");
        assertSame(tile(2002), board.getChildAt(0));
        assertEquals(-1f, tile(2002).getSurfaceView().getScaleX(), 0);
        assertEquals(Integer.valueOf(Constants.VIDEO_STREAM_HIGH), engine.streamTypes.get(2002));
    }

    @Test
    public void mirrorCameraAndFaceImage() {
        join(false, "listener");
        m.toggleMirrorMode("[true]");
        idle();
        assertEquals(-1f, tile(1001).getSurfaceView().getScaleX(), 0);
        assertTrue(shows(tile(1001), R.id.image_mirror, R.drawable.mirror_green));
        assertTrue(sent("javascript:window.updateMirrorMode(true)"));

        // Camera id 2 is the back one; the page gets the updated list.
        m.switchCamera("[2]");
        idle();
        assertFalse(engine.frontCamera);
        assertTrue(sent(cameras(false)));

        Page.scripts.clear();
        m.getFaceImage("");
        idle();
        String script = Page.scripts.get(0);
        String prefix = "window.UPIME.uploadFaceImage('data:image/jpeg;base64,";
        assertTrue(script.startsWith(prefix) && script.endsWith("');"));
        byte[] jpeg = Base64.decode(script.substring(prefix.length(), script.length() - 3), Base64.DEFAULT);
        // 0xFF 0xD8 opens every JPEG stream, so the page got the JPEG its data URL names; its
        // width matches the own video surface.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap face = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(tile(1001).getSurfaceView().getWidth(), face.getWidth());
    }

    /**
     * On a smaller screen, bridge messages reach the star counter, tiles, theme colours, touch
     * routing, the board player, tools and command views.
     */
    @Test
    @Config(qualifiers = "sw360dp-w640dp-h360dp-land")
    public void pageMessagesReachTheToolsTilesAndBoard() throws Exception {
        join(false, "listener");
        // Scores per uid: the -1 entry lands in the star counter, 1001's on its tile, and 2002's
        // waits until 2002 has a tile.
        m.updateUserScore("[[[-1,3],[1001,5],[2002,2]]]");
        idle();
        assertEquals("3", ((TextView) act.findViewById(R.id.tv_star)).getText().toString());
        assertEquals("5", ((TextView) tile(1001).findViewById(R.id.medal_count)).getText().toString());
        joins(2002, "Sun", 7, "listener");
        assertEquals(View.VISIBLE, tile(2002).findViewById(R.id.medal).getVisibility());
        assertEquals("2", ((TextView) tile(2002).findViewById(R.id.medal_count)).getText().toString());

        m.updateThemeMode("[\"#2E3038\"]");
        idle();
        View board = act.findViewById(R.id.ll_upime);
        // Dark theme #2E3038 draws the board as 0xFF40424C, the back view and tile background in
        // the theme colour, and the full-screen icon in black; the light theme #F5F8FA gives a
        // white board.
        assertEquals(0xFF40424C, ((ColorDrawable) board.getBackground()).getColor());
        assertEquals(0xFF2E3038, ((ColorDrawable) act.findViewById(R.id.backview).getBackground()).getColor());
        assertEquals(0xFF2E3038, ((GradientDrawable) tile(2002).findViewById(R.id.rl_bg).getBackground()).getColor().getDefaultColor());
        assertTrue(shows(tile(2002), R.id.full_screen_image, R.drawable.fullscreen_black));
        m.updateThemeMode("[\"#F5F8FA\"]");
        idle();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) board.getBackground()).getColor());

        // touches on the page reach the tiles until the page turns that off
        View own = tile(1001);
        int[] at = new int[2], webAt = new int[2];
        own.getLocationInWindow(at);
        web.getLocationInWindow(webAt);
        // A point 30 by 30 inside the own tile, expressed in the web view's coordinates.
        float x = at[0] - webAt[0] + 30, y = at[1] - webAt[1] + 30;
        // With the flag off, a tap on the page leaves the tile alone; with it on, the tile opens
        // its controls.
        m.activeAgoreVideo("[false]");
        touch(web, MotionEvent.ACTION_DOWN, x, y);
        touch(web, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.VISIBLE, own.findViewById(R.id.stu_name_text).getVisibility());
        m.activeAgoreVideo("[true]");
        touch(web, MotionEvent.ACTION_DOWN, x, y);
        touch(web, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.GONE, own.findViewById(R.id.stu_name_text).getVisibility());

        // Sent from another thread, as the bridge would send it; quotes in the message come out
        // escaped in the script.
        Thread bridge = new Thread(() -> m.sendLiveClassMessage("hi \"all\""));
        bridge.start();
        bridge.join();
        idle();
        assertTrue(sent("javascript:window.sendLiveClassMessage(\"hi \\\"all\\\"\")"));

        // Status -1 with 7 sets the board player to draw mode.
        m.switchUserStatus("[-1,7]");
        idle();
        assertTrue(sent("javascript:player.setMode(\"draw\")"));
        // While a slide plays, the text tool is off and the pen stays on.
        m.pptPlaying("[true]");
        idle();
        assertFalse(act.findViewById(R.id.tb_text).isEnabled());
        assertTrue(act.findViewById(R.id.tb_pen).isEnabled());

        // c[14,0,90] shows the timer and c[14,0,0] hides it; t[1,…] shows upime_answer and t[2]
        // hides it.
        m.dealUpimeCmd("[\"c[14,0,90]\"]");
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.upime_timer).getVisibility());
        m.dealUpimeCmd("[\"c[14,0,0]\"]");
        idle();
        assertEquals(View.GONE, act.findViewById(R.id.upime_timer).getVisibility());
        m.dealUpimeCmd("[\"t[1,0,4,[1]]\"]");
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.upime_answer).getVisibility());
        m.dealUpimeCmd("[\"t[2]\"]");
        idle();
        assertEquals(View.GONE, act.findViewById(R.id.upime_answer).getVisibility());
    }

    @Test
    public void leavingTheClassLeavesTheChannelAndEndsThePage() throws Exception {
        join(false, "listener");
        // onClose then teardown: the activity finishes, leaves the channel and detaches the web
        // view.
        act.onClose();
        controller.pause().stop().destroy();
        idle();
        assertTrue(act.isFinishing());
        assertNull(engine.channel);
        assertNull(web.getParent());
        // the engine is gone once the leave is confirmed: the service's events no longer arrive
        Session.await("the leave", () -> engine.destroyed);
        engine.deliver(h -> h.onNetworkQuality(0, 1, 2));
        idle();
        assertFalse(sent("window.updateNetQuality(2)"));
    }

    @Test
    public void aScreenEndedDuringTheClassIsFinishedWhenTheLeaveIsConfirmed() throws Exception {
        join(false, "listener");
        // Torn down without onClose, the activity is not finishing at first; it finishes when the
        // leave is confirmed, with the engine destroyed.
        controller.pause().stop().destroy();
        assertFalse(act.isFinishing());
        Session.await("the leave", act::isFinishing);
        assertTrue(engine.destroyed);
    }
}
