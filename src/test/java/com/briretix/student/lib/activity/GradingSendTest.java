/*
 * Checks the last step of grading: the evaluation entered in a SendDialog on the tablet config, or
 * in the layout_evaluate panel on the phone config, then the send. setUp signs in, starts the
 * server and registers an app-level receiver that collects the data of each pizhu_succ broadcast,
 * so tests can count the answers forwarded. open() builds a two-page folder with stored marks and
 * evaluation extras. awaitAnswer() waits until the server's answer has closed the screen, then
 * ends the screen's lifecycle. Results are read from the graded record the server keeps, the
 * rewritten info.plist and the zip the server stored.
 */
package com.briretix.student.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.briretix.server.StandInServer;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.fragment.pad.WebFragment;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.SendDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/** The last step of grading: the evaluation, the send and the server's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class GradingSendTest {

    private StandInServer server;
    /**
     * Collects the data of each pizhu_succ broadcast across the whole test, including those sent
     * after the screen has finished.
     */
    private final List<String> pizhu = new ArrayList<>();
    private GradingFolder folder;
    private ActivityController<CheckHomeWorkActivity> controller;

    @Before
    public void setUp() throws Exception {
        Session.signIn(true);
        server = Session.startServer();
        // Registered on the application rather than on an activity, so it still receives
        // broadcasts after the grading screen closes.
        AppLike.getAppLike().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pizhu.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter("pizhu_succ"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Pages 11 and 12; page 11 holds the stored marks (e.g. [0,206,901,11,0,[100,80],"r.png"]). */
    private CheckHomeWorkActivity open(String pizhuUrl, int label, int score, String comment, String... marks)
            throws Exception {
        // The folder is made under the app's files dir; a fresh name is used each time, so
        // repeated opens in one test do not clash.
        folder = new GradingFolder(AppLike.getAppLike().getFilesDir(), 11, 12);
        for (String mark : marks) folder.stored(mark);
        // These extras replace the ones GradingFolder.intent sets; -1 passes no stored label or
        // score.
        Intent intent = folder.intent(AppLike.getAppLike())
                .putExtra(WebFragment.PIZHU_URL, pizhuUrl)
                .putExtra(WebFragment.EVALUATE_LABEL, label)
                .putExtra(WebFragment.EVALUATE_SCORE, score)
                .putExtra(WebFragment.EVALUATE_COMMENT, comment);
        controller = Robolectric.buildActivity(CheckHomeWorkActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Three 206 marks on page 11: two with 0 and r.png, one with 1 and w.png. The send counts them
     * as 2 right and 1 wrong, so with no stored score it sends round(2 / 3 × 100) = 67.
     */
    private static final String[] TWO_RIGHT_ONE_WRONG = {"[0,206,901,11,0,[100,80],\"r.png\"]",
            "[0,206,902,11,0,[200,80],\"r.png\"]", "[0,206,903,11,1,[300,80],\"w.png\"]"};

    /** Taps send_homework on a tablet: the SendDialog it shows. */
    private static SendDialog evaluate(CheckHomeWorkActivity act) {
        act.findViewById(R.id.send_homework).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the tablet config the send button shows a SendDialog, which is the latest dialog once
        // the looper has idled.
        return (SendDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs past the 200 ms before the send, then until the answer has closed the screen. */
    private void awaitAnswer(CheckHomeWorkActivity act) throws Exception {
        // 250 ms passes the 200 ms the screen waits before sending. The screen finishing then
        // marks that the server's answer was handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Session.await("the answer", act::isFinishing);
        // Ends the lifecycle of the finished screen so that a test can open another one on a new
        // controller.
        controller.pause().stop().destroy();
    }

    private JSONObject received() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(server.gradedRecord("zy1").toPath()), StandardCharsets.UTF_8));
    }

    private JSONArray rcmds(CheckHomeWorkActivity act) throws Exception {
        // Reads info.plist through the screen's own readInfoPlist, as the screen itself reads it.
        return new JSONObject(act.readInfoPlist(folder.dir + "/info.plist")).getJSONArray("rcmds");
    }

    /** The entries of a type, as JSON texts. */
    private static List<String> entries(JSONArray rcmds, int type) throws Exception {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < rcmds.length(); i++) {
            // Index 1 of each entry is its type, for example 206 for marks, 300 for the seal or
            // 301.
            if (rcmds.getJSONArray(i).getInt(1) == type) found.add(rcmds.getJSONArray(i).toString());
        }
        return found;
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabletEvaluationIsPrefilledAndEdited() throws Exception {
        // Stored label 2, score 50 and comment good, with the three marks.
        CheckHomeWorkActivity act = open("u1", 2, 50, "good", TWO_RIGHT_ONE_WRONG);
        SendDialog dialog = evaluate(act);
        assertTrue(dialog.isShowing());
        ImageView good = dialog.findViewById(R.id.image_good);
        ImageView best = dialog.findViewById(R.id.image_best);
        EditText score = dialog.findViewById(R.id.et_score);
        // The stored score stays; without one it comes from the marks (see the send test).
        assertEquals("50", score.getText().toString());
        assertEquals("50", act.ss_score);
        assertEquals("good", act.ss_something);
        assertEquals(R.drawable.good_selected2, image(good));
        assertEquals(2, act.grade);

        // Tapping the already selected label clears it, so grade becomes -1; tapping best then
        // sets grade 4.
        good.performClick();
        assertEquals(-1, act.grade);
        assertEquals(R.drawable.good_normal, image(good));
        best.performClick();
        assertEquals(4, act.grade);
        assertEquals(R.drawable.best_selected, image(best));

        dialog.findViewById(R.id.image_circle).performClick();
        // image_circle toggles the no-score choice: score_index 1 locks the score field, and a
        // second tap restores it.
        assertEquals(1, act.score_index);
        assertFalse(score.isFocusable());
        dialog.findViewById(R.id.image_circle).performClick();
        assertEquals(0, act.score_index);
        assertTrue(score.isFocusable());

        score.setText("1000");
        // Text is checked as it changes: 1000 is cut to the highest score, 100.
        assertEquals("100", score.getText().toString());
        score.setText("07");
        assertEquals("0", act.ss_score);
    }

    @Test
    @Config(qualifiers = "sw360dp-w640dp-h360dp-land")
    public void phonePanelIsPrefilledAndClosingClearsIt() throws Exception {
        CheckHomeWorkActivity act = open("u1", 1, 50, "old", "[0,206,903,11,1,[300,80],\"w.png\"]");
        // On the phone config the same button opens the inline layout_evaluate panel instead of a
        // dialog.
        act.findViewById(R.id.send_homework).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SendDialog);
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_evaluate).getVisibility());
        EditText score = act.findViewById(R.id.et_score);
        EditText comment = act.findViewById(R.id.et_saySomething);
        assertEquals("50", score.getText().toString()); // the stored score
        assertEquals("old", comment.getText().toString());
        // Stored label 1 is shown as the selected pass icon.
        assertEquals(R.drawable.pass_selected, image(act.findViewById(R.id.image_pass)));

        // Closing the panel throws away what it held: the grade is cleared, the score goes back to
        // 60 and the comment is emptied.
        act.findViewById(R.id.rl_evaluate_close).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.layout_evaluate).getVisibility());
        assertEquals(-1, act.grade);
        assertEquals("60", score.getText().toString());
        assertEquals("", comment.getText().toString());
        assertEquals(R.drawable.pass_normal, image(act.findViewById(R.id.image_pass)));
    }

    @Test
    public void sendStampsTheSealRewritesThePlistZipsAndPosts() throws Exception {
        CheckHomeWorkActivity act = open("u1", 2, -1, "good", TWO_RIGHT_ONE_WRONG);
        // After the send this file holds the drawn page, at the size of the first draw view.
        File page = new File(folder.dir, "rcmds/p11.png");
        SendDialog dialog = evaluate(act);
        ((EditText) dialog.findViewById(R.id.et_saySomething)).setText("well done");
        // The dialog closes on commit and a LoadingDialog shows until the answer comes.
        dialog.findViewById(R.id.tv_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending instanceof LoadingDialog && sending.isShowing());
        awaitAnswer(act);

        // The page shown was drawn into its file; info.plist holds the marks, the seal, one 301
        // and the 207 of the page shown.
        BufferedImage drawn = ImageIO.read(page);
        assertEquals(act.drawViewList.get(0).getWidth(), drawn.getWidth());
        assertEquals(act.drawViewList.get(0).getHeight(), drawn.getHeight());
        JSONObject info = new JSONObject(act.readInfoPlist(folder.dir + "/info.plist"));
        // GradingFolder writes version 7; the send rewrites info.plist with a version of at least
        // 8 and a module field.
        assertTrue(info.getDouble("version") >= 8.0);
        assertEquals("rcmds", info.getString("module"));
        JSONArray rcmds = info.getJSONArray("rcmds");
        assertEquals(3, entries(rcmds, 206).size());
        // One 301 entry; the seal (300) takes type 4 for grade 2. The 207 entry names page 11, the
        // page on screen.
        assertEquals(List.of("[0,301,2,1]"), entries(rcmds, 301));
        assertEquals(1, entries(rcmds, 300).size());
        assertEquals(4, new JSONArray(entries(rcmds, 300).get(0)).getInt(4)); // grade 2 → seal type 4
        assertEquals(1, entries(rcmds, 207).size());
        assertEquals(11, new JSONArray(entries(rcmds, 207).get(0)).getInt(2));

        JSONObject got = received();
        assertEquals(2, got.getInt("grade"));
        assertEquals(1, got.getInt("wrongNum"));
        assertEquals(2, got.getInt("rightNum")); // as the screen counts: the seal is no answer
        // With a stored score of -1 the score comes from the marks: round(2 / 3 × 100) = 67.
        assertEquals(67, got.getInt("score")); // no stored score: 2 of 3 right
        assertEquals("well done", got.getString("comment"));
        assertEquals("f1", got.getString("pizhuFileId"));
        assertEquals("rcmds/p11.png", got.getString("imagePath"));
        // No video comments were added, so no file ids are referred to.
        assertEquals("[]", got.getString("refFileIds"));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(server.dataDir, got.getString("zip")))) {
            for (ZipEntry e : Collections.list(zip.entries())) names.add(e.getName());
            // The zip's info.plist must equal the rewritten file on disk byte for byte, and the
            // zip also carries both page images.
            assertEquals(info.toString(), new String(zip.getInputStream(zip.getEntry("info.plist")).readAllBytes(),
                    StandardCharsets.UTF_8));
        }
        assertTrue(names.containsAll(List.of("info.plist", "rcmds/p11.png", "rcmds/p12.png")));
        assertTrue(got.getString("zip").endsWith(".briretix"));

        // The answer is forwarded for the page's callback, and the screen is closed.
        assertEquals(1, pizhu.size());
        // Exactly one answer is forwarded, with code 0 and the sent comment in its obj.
        assertEquals(0, new JSONObject(pizhu.get(0)).getInt("code"));
        assertEquals("well done", new JSONObject(pizhu.get(0)).getJSONObject("obj").getString("comment"));
        assertFalse(sending.isShowing());
    }

    @Test
    public void teachersHomeworkTabGetsTheAnswer() throws Exception {
        // The homework tab of Main hosts the WebFragment whose pizhu call starts the grading
        // screen.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.nb_zy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebFragment page = (WebFragment) main.getFragmentManager().findFragmentById(R.id.fl_main);
        folder = new GradingFolder(AppLike.getAppLike().getFilesDir(), 11);
        // Only writes info.plist into the folder; the returned intent is not used, since the
        // screen is started by the fragment.
        folder.intent(main);
        // The argument is a JSON array of the grading's parameters and the callback id, pgCb, that
        // the answer is reported to.
        page.pizhu("[{\"zyId\":\"zy1\",\"plist_path\":\"" + folder.dir + "\",\"pizhu_file_id\":\"f1\","
                + "\"pizhu_url\":\"u1\",\"evaluate_label\":2,\"evaluate_score\":50},\"pgCb\"]");
        controller = Robolectric.buildActivity(CheckHomeWorkActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CheckHomeWorkActivity act = controller.get();
        evaluate(act).findViewById(R.id.tv_commit).performClick();
        awaitAnswer(act);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer reaches the tab's WebView as a record_callback for pgCb with code 0.
        String js = shadowOf((WebView) page.webView.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, String.valueOf(js).startsWith("javascript:window.__record_callback(\"pgCb\",{\"code\":0,"));
    }

    @Test
    public void nothingEnteredShowsTheTipAndSendsNothing() throws Exception {
        CheckHomeWorkActivity act = open("u1", -1, -1, "");
        SendDialog dialog = evaluate(act);
        EditText score = dialog.findViewById(R.id.et_score);
        // With no stored score and no marks the field starts at 60.
        assertEquals("60", score.getText().toString()); // no marks
        score.setText("");
        dialog.findViewById(R.id.tv_commit).performClick();
        // 300 ms is past the 200 ms send delay, so if anything were sent it would have started by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoDismissDialog);
        assertFalse(act.isFinishing());
        // Only the tip dialog shows: the screen stays open and the server keeps no record.
        assertFalse(server.gradedRecord("zy1").exists());
    }

    @Test
    @Config(qualifiers = "sw360dp-w640dp-h360dp-land")
    public void skipSendsTheStoredEvaluation() throws Exception {
        CheckHomeWorkActivity act = open("u1", 3, 88, "old");
        act.findViewById(R.id.send_homework).performClick();
        // Changes on the panel before skipping are ignored; btn_jump sends the stored label, score
        // and comment.
        act.findViewById(R.id.image_hard).performClick();
        ((EditText) act.findViewById(R.id.et_saySomething)).setText("new");
        act.findViewById(R.id.btn_jump).performClick();
        awaitAnswer(act);
        JSONObject got = received();
        assertEquals(3, got.getInt("grade"));
        assertEquals(88, got.getInt("score"));
        assertEquals("old", got.getString("comment"));
        // Grade 3 gives seal type 5, one above grade 2's type 4.
        assertEquals(5, new JSONArray(entries(rcmds(act), 300).get(0)).getInt(4)); // grade 3's seal
    }

    @Test
    @Config(qualifiers = "sw360dp-w640dp-h360dp-land")
    public void noScoreSendsMinusOne() throws Exception {
        CheckHomeWorkActivity act = open("u1", -1, -1, "");
        act.findViewById(R.id.send_homework).performClick();
        // Choosing no score locks the field and sends a score of -1. With no grade chosen, no seal
        // entry is written.
        act.findViewById(R.id.image_circle).performClick();
        assertFalse(act.findViewById(R.id.et_score).isFocusable());
        act.findViewById(R.id.btn_commit).performClick();
        awaitAnswer(act);
        assertEquals(-1, received().getInt("score"));
        assertEquals(-1, received().getInt("grade"));
        assertTrue(entries(rcmds(act), 300).isEmpty());
    }

    /** A second grading answers 2207 (toast, close, nothing forwarded); a revision is taken. */
    @Test
    public void gradedAgainIs2207AndARevisionIsTaken() throws Exception {
        CheckHomeWorkActivity act = open("u1", 2, 50, "good");
        evaluate(act).findViewById(R.id.tv_commit).performClick();
        awaitAnswer(act);
        // The first send is answered with code 0 and forwarded.
        assertEquals(1, pizhu.size());

        act = open("u1", 2, 50, "good");
        evaluate(act).findViewById(R.id.tv_commit).performClick();
        awaitAnswer(act);
        assertEquals(1, pizhu.size());
        // Grading the same homework again shows the check_tips toast, closes the screen and
        // forwards nothing.
        assertEquals(act.getString(R.string.check_tips), ShadowToast.getTextOfLatestToast());

        // With pizhuUrl set to zaipigai the server takes the grading again, so a second answer is
        // forwarded.
        act = open("zaipigai", 2, 50, "good");
        SendDialog dialog = evaluate(act);
        dialog.findViewById(R.id.image_best).performClick();
        ((EditText) dialog.findViewById(R.id.et_score)).setText("");
        ((EditText) dialog.findViewById(R.id.et_saySomething)).setText("redo");
        dialog.findViewById(R.id.tv_commit).performClick();
        awaitAnswer(act);
        assertEquals(2, pizhu.size());
        JSONObject got = received();
        assertEquals(4, got.getInt("grade"));
        assertEquals(4, got.getInt("evaluateLabel"));
        assertEquals(101, got.getInt("score")); // the score left empty
        assertEquals("redo", got.getString("comment"));
        assertEquals("zaipigai", got.getString("pizhuUrl"));
    }

    /** Here the zip cannot be made (a file stands where its folder goes), so nothing is uploaded. */
    @Test
    public void aFailedUploadStillAnswers() throws Exception {
        CheckHomeWorkActivity act = open("u1", 2, 50, "good");
        // A plain file with this name sits where the send wants to create a folder, so the zip
        // cannot be made.
        assertTrue(new File(act.getFilesDir(), "12138").createNewFile());
        evaluate(act).findViewById(R.id.tv_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sending = ShadowDialog.getLatestDialog();
        awaitAnswer(act);
        assertFalse(sending.isShowing());
        // A code of -1 is still forwarded, and the screen still closes; the server keeps no
        // record.
        assertEquals(-1, new JSONObject(pizhu.get(0)).getInt("code"));
        assertFalse(server.gradedRecord("zy1").exists());
    }
}
