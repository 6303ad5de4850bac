/*
 * Runs the grading screen (CheckHomeWorkActivity) under Robolectric once for each qualifier string
 * from sizes(), against a server that setUp starts and tearDown stops. Each test builds a
 * GradingFolder of pages and stored marks. It opens the screen through open() and reopen(), which
 * keep the intent and controller in fields so the same folder can be paused, destroyed or
 * reopened. The test then drives taps, permission results, broadcasts and page callbacks, idling
 * the main looper so posted work runs before each check. Results are read from the screen's views
 * and lists, the CmdsUtils command list, files in the folder and files the server wrote.
 */
package com.briretix.student.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.server.StandInServer;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.view.AnswerView;
import com.briretix.student.lib.view.AudioImageView;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.DeleteView;
import com.briretix.student.lib.view.ReasonDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.student.lib.view.VideoImageView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

/** Voice, video and AI-check jobs of the grading screen, on a tablet and on a phone-sized screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GradingMediaTest {

    /**
     * The name pattern {0} labels each run with its qualifier string, so a failure shows which
     * screen size it came from.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> sizes() {
        // Both entries are landscape: the first is a tablet-sized width and the second a
        // phone-sized one. Every test runs once per entry.
        return Arrays.asList(new Object[][]{{"sw800dp-w1280dp-h800dp-land"}, {"sw360dp-w640dp-h360dp-land"}});
    }

    /**
     * Gives each test an empty root for its GradingFolder, which JUnit removes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The qualifier string of this run, applied in setUp before any activity is built.
     */
    private final String size;
    private StandInServer server;
    /**
     * Set by reopen(), so that tests can pause, resume or destroy the screen they are driving.
     */
    private ActivityController<CheckHomeWorkActivity> controller;
    /**
     * The last intent built by open(); reopen() reuses it to read the folder again as it now is on
     * disk.
     */
    private Intent intent;

    public GradingMediaTest(String size) {
        this.size = size;
    }

    @Before
    public void setUp() throws Exception {
        // This must come before any activity is built, so that layouts and dimensions resolve for
        // this run's screen size.
        RuntimeEnvironment.setQualifiers(size);
        // The session is signed in first, then the server is started; tests use server.dataDir to
        // place and read its files.
        Session.signIn(true);
        server = Session.startServer();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the next test's startServer never finds this
        // one still running.
        server.stop();
    }

    @Test
    public void voiceCommentsAreRecordedPlayedAndDeleted() throws Exception {
        // Page 11 holds one stored 203 entry that names 501.mp3. mp3() then registers 75000 ms for
        // that file, which the icon shows as 1'15" (75 s = 1 min 15 s).
        GradingFolder folder = new GradingFolder(tmp.getRoot(), 11).stored("[0,203,501,11,[\"501.mp3\",0,0,0,0,75],[100,80]]");
        File stored = mp3(folder, "501", 75000);
        CheckHomeWorkActivity a = open(folder, "zy1/p11.png");
        assertEquals("1'15\"", text(a.audioImageList.get(0)));
        assertEquals(stored, a.audioImageList.get(0).getFile());
        // With its mp3 gone (the player cannot open it), a tap plays nothing.
        assertTrue(stored.delete());
        // The shadow player throws this IOException when it is given that path as its data source,
        // so the tap can never leave a player in mediaPlayer.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stored.getPath()), new IOException("no file"));
        a.audioImageList.get(0).performClick();
        assertNull(a.mediaPlayer);

        // With the permission granted, the record button starts recording at once instead of
        // asking for it (compare the denied case at the end).
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View pop = openRecorder(a);
        View record = pop.findViewById(R.id.record_image);
        record.performClick();
        assertTrue(a.mp3Recorder.isRecording());
        assertTrue(((AnimationDrawable) pop.findViewById(R.id.record_anim_left).getBackground()).isRunning());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.record_time).getVisibility());
        // Moving the clock 3.1 s lets the tick due at 3 s run, so the timer reads 00:03. The new
        // icon below is then labelled 3".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("00:03", ((TextView) pop.findViewById(R.id.record_time)).getText().toString());
        record.performClick();
        assertFalse(a.mp3Recorder.isRecording());
        assertFalse(((AnimationDrawable) pop.findViewById(R.id.record_anim_left).getBackground()).isRunning());

        AudioImageView voice = a.audioImageList.get(1);
        assertEquals("3\"", text(voice));
        assertSame(a.imageLayer, voice.getParent());
        assertTrue(voice.getFile().length() > 0);
        // A recording is stored as rcmds/<sign>.mp3, next to the stored 501.mp3.
        assertEquals(new File(folder.dir, "rcmds/" + voice.getSign() + ".mp3"), voice.getFile());
        // indexPoint holds signs in the same order as cmdsList, so indexOf(sign) finds this
        // recording's command. It must be a 203 entry that starts with that sign.
        assertTrue(CmdsUtils.getInstance().cmdsList.get(CmdsUtils.getInstance().indexPoint.indexOf(voice.getSign())).toString().startsWith("[0, 203, " + voice.getSign()));

        // Play, tap again to stop; play, leave the screen to stop.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getFile().getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        voice.performClick();
        // Lets the posted prepare and start of the player run before playback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.mediaPlayer.isPlaying());
        assertTrue(voice.isPlaying);
        // A second tap on the playing icon stops playback and drops the player rather than pausing
        // it.
        voice.performClick();
        assertNull(a.mediaPlayer);
        assertFalse(voice.isPlaying);
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing the screen must stop playback just as a tap does. The resume afterwards keeps
        // the rest of the test on a resumed screen.
        controller.pause();
        assertNull(a.mediaPlayer);
        assertFalse(voice.isPlaying);
        controller.resume();

        // A long press shows the delete icon; tapping it removes icon, mp3 and command.
        DeleteView delete = a.getDeleteAudio(voice.getSign());
        // Each voice icon has its own delete icon, found by sign, which stays hidden until a long
        // press.
        assertEquals(View.INVISIBLE, delete.getVisibility());
        voice.performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Only the stored voice is left; the deleted one is out of the list, the layer, the folder
        // and CmdsUtils.
        assertEquals(1, a.audioImageList.size());
        assertNull(voice.getParent());
        assertNull(delete.getParent());
        assertFalse(voice.getFile().exists());
        assertFalse(CmdsUtils.getInstance().indexPoint.contains(voice.getSign()));

        // Closing the popup while recording keeps the recording.
        assertTrue(a.recordPopWindow.popupWindow.isShowing());
        // The same popup from openRecorder is still open. This tap starts a new recording, and
        // closing the popup mid-recording must still save it as an icon.
        pop.findViewById(R.id.record_image).performClick();
        pop.findViewById(R.id.image_record_close).performClick();
        assertNull(a.recordPopWindow);
        assertEquals(2, a.audioImageList.size());
        assertTrue(a.audioImageList.get(1).getFile().length() > 0);

        // Without the microphone permission, recording asks for it (666) and starts once granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Dropping the recorder lets the checks below tell whether a new one is made only after
        // the grant.
        a.mp3Recorder = null;
        View asking = openRecorder(a).findViewById(R.id.record_image);
        asking.performClick();
        // The screen asks with request code 666 and makes no recorder while the answer is pending.
        assertEquals(666, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(a.mp3Recorder);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so the screen starts recording
        // as soon as it gets this result.
        a.onRequestPermissionsResult(666, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertTrue(a.mp3Recorder.isRecording());
        asking.performClick(); // the icon plays what was recorded after the grant
        assertTrue(a.audioImageList.get(a.audioImageList.size() - 1).getFile().length() > 0);
    }

    @Test
    public void videoCommentsAreRecordedQuotedPlayedAndDeleted() throws Exception {
        // A stored 210 entry on page 11: its fields are a URL, a name, the length 12, the file id
        // f601 and a path. The icon shows 12".
        GradingFolder folder = new GradingFolder(tmp.getRoot(), 11)
                .stored("[0,210,601,11,[\"http://v/1.mp4\",\"1.upime\",12,\"f601\",\"v/1.mp4\"],[100,200]]");
        CheckHomeWorkActivity a = open(folder, "zy1/p11.png");
        assertEquals("12\"", text(a.videoImageList.get(0)));

        // Recorded: the recorder page gets the page image and answers through WebWrapper.
        a.findViewById(R.id.more_bt).performClick();
        // The luke_mic entry of the more popup starts the recorder page in WebWrapper.
        a.pMore.getContentView().findViewById(R.id.luke_mic).performClick();
        // The peek leaves the intent queued, so started() below can still take it.
        assertEquals(WebWrapper.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
        Intent recorder = started(a, WebWrapper.class);
        // The recorder page is handed the path of the page image in the folder.
        assertEquals(new File(folder.dir, "rcmds/p11.png").getPath(), recorder.getStringExtra("zyImagePath"));
        WebWrapper page = Robolectric.buildActivity(WebWrapper.class, recorder).setup().get();
        // A code of 0 with duration 75 adds a second icon labelled 1'15" (75 s).
        page.recordFinished("{\"code\":0,\"obj\":{\"_id\":\"f700\",\"duration\":75,\"location\":\"http://v/7.mp4\",\"locationPath\":\"v/7.mp4\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        VideoImageView video = a.videoImageList.get(1);
        assertEquals("1'15\"", text(video));
        assertSame(a.imageLayer, video.getParent());
        // The file ids of the video comments, in list order: the stored f601 first, then the new
        // f700.
        assertEquals("[\"f601\",\"f700\"]", a.getRefFiles());

        // A tap plays it in WebWrapper's player.
        video.performClick();
        Intent player = started(a, WebWrapper.class);
        // The player is given the homework id and the file id of the tapped video.
        assertEquals("[\"zy1\",\"f700\"]", player.getStringExtra("p403url"));
        assertTrue(player.getBooleanExtra("stu_normal_play", false));

        DeleteView delete = a.getDeleteVideo(video.getSign());
        video.performLongClick();
        delete.performClick();
        assertEquals(1, a.videoImageList.size());
        assertNull(video.getParent());
        assertFalse(CmdsUtils.getInstance().indexPoint.contains(video.getSign()));

        // An upload that failed only says so.
        page = Robolectric.buildActivity(WebWrapper.class, recorder).setup().get();
        page.recordFinished("{\"code\":5,\"msg\":\"upload failed\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.insert_upime_error), ShadowToast.getTextOfLatestToast());
        // A nonzero code adds no icon, so the count stays at the one stored video.
        assertEquals(1, a.videoImageList.size());

        // Quoted from the collection page.
        a.findViewById(R.id.image_quote).performClick();
        // The collection page is built from the intent the quote button started.
        QuoteCollectionAcvity quote = Robolectric.buildActivity(QuoteCollectionAcvity.class, started(a, QuoteCollectionAcvity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = Session.webView(quote.getWindow().getDecorView());
        // The collection page loads from the local server with the signed-in token in its query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/static/yxt/?isAndroidPad=true&appType=collection&token=" + Session.ENCODED_TOKEN));
        // Picking an item closes the collection page and adds a video icon on the grading screen
        // with the item's length (40 s) and id. The item's JSON is also kept under the app's files
        // dir.
        quote.checkedCollection("{\"_id\":\"c9\",\"location\":\"http://v/9.mp4\",\"locationPath\":\"v/9.mp4\",\"duration\":40}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quote.isFinishing());
        assertEquals("40\"", text(a.videoImageList.get(1)));
        assertEquals("c9", a.videoImageList.get(1).getFileId());
        String kept = new String(Files.readAllBytes(new File(a.getFilesDir(), "4021/collection/c9.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(kept, kept.contains("\"locationPath\":\"v/9.mp4\""));
    }

    @Test
    public void aiCheckPlacesBubblesThatShowDetailAndComeBack() throws Exception {
        // The OCR flag must be set before the screen is built, since ai_pigai is only checked for
        // being visible after open().
        AppLike.getAppLike().getShared().edit().putBoolean(AppLike.FLAG_ZY_PIGAI_OCR, true).commit();
        GradingFolder folder = new GradingFolder(tmp.getRoot(), 11);
        // The server keeps the page image it was handed in with.
        File kept = new File(server.dataDir, "zy1/p11.png");
        // The copy goes to zy1/p11.png under the server's data dir, the same path that open()
        // passes in image_path_list.
        kept.getParentFile().mkdirs();
        Files.copy(new File(folder.dir, "rcmds/p11.png").toPath(), kept.toPath());
        CheckHomeWorkActivity a = open(folder, "zy1/p11.png");
        assertEquals(View.VISIBLE, a.ai_pigai.getVisibility());

        // The stand-in recognises nothing on an image it has.
        a.ai_pigai.performClick();
        // rl_jianbianse shows while a check runs; it going back to GONE is the sign that the
        // answer has arrived.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_jianbianse).getVisibility());
        Session.await("AI answer", () -> a.findViewById(R.id.rl_jianbianse).getVisibility() == View.GONE);
        assertAiLabel(a, R.string.close_ai, R.drawable.image_closeai);
        // Nothing was recognised, so no bubbles are stored under key 1, yet the label still
        // switches to close_ai. The next tap switches it back.
        assertNull(a.map_ai.get(1));
        a.ai_pigai.performClick();
        assertAiLabel(a, R.string.ai_pigai, R.drawable.image_aicheck);

        // Regions as the real service sends them, in page-image px (the page is 400 px wide).
        regions(a);
        // The region with a candidate shows its answer without the paragraph tags ("12"). The one
        // with errorCode 3 and no candidates shows "?".
        AnswerView first = a.map_ai.get(1).get(0), second = a.map_ai.get(1).get(1);
        assertEquals("12", first.tv_answer.getText().toString());
        assertEquals("?", second.tv_answer.getText().toString());
        assertSame(a.imageLayer, first.getParent());

        // A tap highlights the zone and opens the detail page once; the page asks with pageReady.
        first.tv_answer.performClick();
        // The tap also adds the highlight view a.view to the image layer over the tapped zone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_layout_answer).getVisibility());
        assertSame(a.imageLayer, a.view.getParent());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = a.findViewById(R.id.rl_answerContainer);
        WebView detail = Session.webView(container);
        assertTrue(shadowOf(detail).getLastLoadedUrl().contains("static/yxt/?appType=ocranalysis"));
        // The detail page only gets its data when it calls pageReady; the screen then evaluates
        // window.analysisOCR with the tapped bubble's result.
        a.pageReady("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.analysisOCR(" + first.getResult() + ");", shadowOf(detail).getLastEvaluatedJavascript());
        assertTrue(first.getResult().contains("\"content\":\"6+6\""));
        second.tv_answer.performClick();
        // The second tap reuses the one detail WebView already in the container and sends its
        // result straight away, without waiting for pageReady.
        assertEquals(1, container.getChildCount());
        assertEquals("window.analysisOCR(" + second.getResult() + ");", shadowOf(detail).getLastEvaluatedJavascript());

        // A long press offers delete.
        second.tv_answer.performLongClick();
        // After the long press, child 1 of the bubble is its delete label; tapping it removes that
        // bubble from map_ai and from the layer.
        labelOf(second).performClick();
        assertEquals(Arrays.asList(first), a.map_ai.get(1));
        assertNull(second.getParent());

        // Saved as 303, the bubble comes back where it was, with the label and icon of a checked page.
        int left = first.getLeftMargin();
        // Saved as the send saves (writeCmds hands the grading in, whose answer closes the screen).
        a.myDialog = progressDialog.getMyDialog(a, R.string.sending_homework, false);
        a.writeCmds(a.readInfoPlist(folder.dir + "/info.plist"));
        Session.await("the grading's answer", a::isFinishing);
        // The old screen is destroyed before reopen() builds a new one from the same intent, which
        // reads the rewritten info.plist.
        controller.destroy();
        CheckHomeWorkActivity again = reopen();
        assertAiLabel(again, R.string.close_ai, R.drawable.image_closeai);
        AnswerView back = again.map_ai.get(1).get(0);
        assertEquals("12", back.getAnswer());
        assertEquals(left, back.getLeftMargin(), 1);
        again.ai_pigai.performClick();
        assertAiLabel(again, R.string.ai_pigai, R.drawable.image_aicheck);
        // Turning the AI check off takes the reloaded bubble off the layer.
        assertNull(back.getParent());
    }

    @Test
    public void aiCheckOfAnImageTheServerLacksFails() throws Exception {
        AppLike.getAppLike().getShared().edit().putBoolean(AppLike.FLAG_ZY_PIGAI_OCR, true).commit();
        // zy1/none.png was never put in the server's data dir, so the check of this image fails.
        CheckHomeWorkActivity a = open(new GradingFolder(tmp.getRoot(), 11), "zy1/none.png");
        a.ai_pigai.performClick();
        Session.await("AI failure", () -> a.findViewById(R.id.rl_jianbianse).getVisibility() == View.GONE);
        // Shown with layout_unrecognize (the scan's frames move the clock, so it may be gone by now).
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoDismissDialog);
        shows(ShadowDialog.getLatestDialog(), a.getString(R.string.ai_unrecognize));
        assertAiLabel(a, R.string.ai_pigai, R.drawable.image_aicheck);
        // Taps work again.
        a.ai_pigai.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_jianbianse).getVisibility());
        Session.await("AI failure", () -> a.findViewById(R.id.rl_jianbianse).getVisibility() == View.GONE);
    }

    @Test
    public void feedbackOnAnAnswerIsSentAndStored() throws Exception {
        // The OCR flag is not set here; bubbles come straight from the broadcast in regions().
        CheckHomeWorkActivity a = open(new GradingFolder(tmp.getRoot(), 11), "zy1/p11.png");
        regions(a);
        a.map_ai.get(1).get(0).tv_answer.performClick();
        WebView detail = Session.webView(a.findViewById(R.id.rl_answerContainer));

        // The argument is a JSON array: the feedback object, a flag for asking a reason, and the
        // callback id that the answer is reported to.
        a.feedback("[{\"question\":\"q1\",\"reasons\":\"看错了\"},false,\"nc1\"]");
        Session.await("feedback", () -> String.valueOf(shadowOf(detail).getLastEvaluatedJavascript()).startsWith("window.__record_callback(\"nc1\""));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoDismissDialog);
        shows(ShadowDialog.getLatestDialog(), a.getString(R.string.reflect_thanks));
        // The server writes each feedback it gets as feedback/<n>.json, counting from 1.
        assertTrue(feedback(1).contains("\"question\":\"q1\",\"reasons\":\"看错了\""));

        // With the dialog flag the reason is asked for, and an empty one is refused.
        a.feedback("[{\"question\":\"q2\"},true,\"nc2\"]");
        // With the flag set, a ReasonDialog asks for the reason before anything is sent.
        ReasonDialog dialog = (ReasonDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty reason shows the null_tip toast and keeps the dialog open.
        shows(dialog, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.null_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The spaces around the reason are trimmed before sending, as the stored text in the
        // second feedback file shows.
        dialog.edit_content.setText(" 字迹不清 ");
        shows(dialog, "确定").performClick();
        assertFalse(dialog.isShowing());
        Session.await("feedback", () -> String.valueOf(shadowOf(detail).getLastEvaluatedJavascript()).startsWith("window.__record_callback(\"nc2\""));
        assertTrue(feedback(2).contains("\"question\":\"q2\",\"reasons\":\"字迹不清\""));
        // No third file was written, so only the two feedbacks above reached the server.
        assertFalse(new File(server.dataDir, "feedback/3.json").exists());
    }

    private CheckHomeWorkActivity open(GradingFolder folder, String pageOnServer) throws Exception {
        // image_path_list is a JSON array holding the page's path on the server, which the AI
        // check uses.
        intent = folder.intent(RuntimeEnvironment.getApplication()).putExtra("image_path_list", new JSONArray().put(pageOnServer).toString());
        return reopen();
    }

    /** Opens the folder again as it is now. */
    private CheckHomeWorkActivity reopen() {
        // setup() takes the screen through create, start and resume. The idle runs what it posted,
        // so tests start from a settled screen.
        controller = Robolectric.buildActivity(CheckHomeWorkActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** An mp3 in the folder, with the length its host's player would read from it. */
    private static File mp3(GradingFolder folder, String name, int ms) throws Exception {
        File file = new File(folder.dir, "rcmds/" + name + ".mp3");
        // These bytes only make the file exist and be non-empty. Its length as played comes from
        // the MediaInfo registered below for its path.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    private static View openRecorder(CheckHomeWorkActivity a) {
        a.findViewById(R.id.more_bt).performClick();
        // The pigai_mic entry of the more popup opens the recording popup, which must be showing
        // before its views are used.
        a.pMore.getContentView().findViewById(R.id.pigai_mic).performClick();
        assertTrue(a.recordPopWindow.popupWindow.isShowing());
        return a.recordPopWindow.popupWindow.getContentView();
    }

    /** The answer of an AI check: one region with a candidate, one without. */
    private static void regions(CheckHomeWorkActivity a) {
        // The broadcast carries the AI answer. Each boundingBox lists four corners as x,y pairs in
        // page-image px; the first box spans x 200–280 and y 40–80.
        a.sendBroadcast(new Intent("ai_pigai_get_success").putExtra("data", "{\"regions\":["
                + "{\"boundingBox\":\"200,40,280,40,280,80,200,80\",\"errorCode\":0,\"candidates\":[{\"answer\":\"<p>12</p>\",\"content\":\"6+6\"}]},"
                + "{\"boundingBox\":\"40,120,120,120,120,160,40,160\",\"errorCode\":3}]}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.map_ai.get(1).size());
    }

    private static void assertAiLabel(CheckHomeWorkActivity a, int text, int icon) {
        assertEquals(a.getString(text), a.ai_pigai.getText().toString());
        // Icons are compared by the resource id each drawable was created from.
        assertEquals(icon, shadowOf(((ImageView) a.findViewById(R.id.image_ai)).getDrawable()).getCreatedFromResId());
    }

    private static Intent started(CheckHomeWorkActivity a, Class<?> type) {
        // Drains started intents in order, discarding those for other classes, until one for the
        // asked class is found; none fails the test.
        for (Intent intent; (intent = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    private String feedback(int n) throws Exception {
        // Reads the n-th feedback as the server stored it.
        return new String(Files.readAllBytes(new File(server.dataDir, "feedback/" + n + ".json").toPath()), StandardCharsets.UTF_8);
    }

    /** The first text shown in a media icon or bubble, or the bubble's delete label. */
    private static String text(ViewGroup icon) {
        // Returns the first TextView in Session.all's order, or null when the view has none.
        for (View v : Session.all(icon)) {
            if (v instanceof TextView) return ((TextView) v).getText().toString();
        }
        return null;
    }

    private static View labelOf(AnswerView bubble) {
        // Child 1 of a bubble is its delete label, which must be visible, as after a long press,
        // before it is tapped.
        View label = bubble.getChildAt(1);
        assertEquals(View.VISIBLE, label.getVisibility());
        return label;
    }

    /** The dialog's view showing text. */
    private static View shows(Dialog dialog, String text) {
        for (View v : Session.all(dialog.getWindow().getDecorView())) {
            // contentEquals compares the string with the view's CharSequence, so styled text still
            // matches.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        throw new AssertionError("not shown: " + text);
    }
}
