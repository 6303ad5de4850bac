/*
 * Drives the pad's web fragments under Robolectric by calling their page-bridge methods directly,
 * as the page's JavaScript would. It then checks two things: the files written under the app's
 * files dir, and the last JavaScript the fragment evaluated back on its WebView. Every test signs
 * in, starts the server and builds Main in setUp, and tearDown stops the server. Picker apps are
 * made resolvable through the shadow package manager, and picked content is served from byte
 * arrays through the shadow content resolver. Results go back through the shadow activity. Because
 * bridge work is posted to the main looper or other threads, tests idle the looper or poll with
 * Session.await for a callback prefix.
 */
package com.briretix.student.lib.fragment.pad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.briretix.server.StandInServer;
import com.briretix.student.lib.R;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.util.BriretixProp;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The web pages' file jobs: editor folders, pictures, recordings, submission and the media pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class WebPageFilesTest {

    /**
     * Stopped after every test; its dataDir is where uploaded logs are looked for.
     */
    private StandInServer server;
    private Main main;
    /**
     * On the nb_zy tab, editor folders land under the 12138 folder inside this dir; on the nb_less
     * tab they land directly in it, as the asserts show.
     */
    private File files;

    @Before
    public void setUp() throws Exception {
        Session.signIn(false);
        server = Session.startServer();
        // Main is built only after sign-in and server start, so it comes up against both.
        main = Robolectric.buildActivity(Main.class).setup().get();
        files = main.getFilesDir();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The student's tab page (nb_zy: StudentZyFragment, nb_less: CourseFragment). */
    private WebFragment open(int tab) {
        // Idling after the click lets the fragment transaction commit, so findFragmentById returns
        // the new tab's fragment rather than the previous one.
        main.findViewById(tab).performClick();
        idle();
        return (WebFragment) main.getFragmentManager().findFragmentById(R.id.fl_main);
    }

    private static void idle() {
        // Runs every task already posted to the main looper, including bridge work the fragments
        // post there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String js(WebFragment page) {
        // The shadow keeps only the latest script, so each callback must be checked before the
        // next bridge call overwrites it.
        return shadowOf((WebView) page.webView.getWebView()).getLastEvaluatedJavascript();
    }

    private static String awaitJs(final WebFragment page, final String start) throws Exception {
        // String.valueOf turns a null script (nothing evaluated yet) into "null", so startsWith
        // cannot throw while polling.
        Session.await(start, () -> String.valueOf(js(page)).startsWith(start));
        return js(page);
    }

    /**
     * Makes each intent resolve to a picker app; a test that skips this, such as the camera toast
     * test, leaves the intent unresolvable.
     */
    private void apps(Intent... intents) {
        for (Intent intent : intents) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "system.app";
            info.activityInfo.name = "system.app.Picker";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    private static final Intent CAMERA = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    /**
     * The registration matches by action, type and category, so this intent must carry the same
     * ones the fragment queries with.
     */
    private static final Intent GALLERY = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE);

    /** A content URI the picker app hands back, reading the bytes. */
    private Uri content(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://media/external/images/" + name);
        // The supplier makes a new stream on each open, so the app can read the same URI more than
        // once.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    private static byte[] image(String format, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of real dimensions, so the decoded size can be checked: 64 by 48 in,
        // {"width":64,"height":48} out.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /** Answers the picker the page opened, as the system would, twice (as the fragments forward it). */
    private void answer(int requestCode, Intent data) {
        // Request codes seen here are 1104 for the camera and 1105 for the gallery; a different
        // code fails the assert before any result is delivered.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    private static String[] list(File dir) {
        String[] names = dir.list();
        // File.list gives no order, so sorting makes stored[0] and copied[0] stable; a missing dir
        // yields null and the sort fails.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void editorFoldersFilesAndPassword() throws Exception {
        WebFragment zy = open(R.id.nb_zy);
        // The arg is [[folders], callback?]; with no callback the zy page gets no answer, and
        // every folder is created, including rcmds.
        zy.startEditor("[[\"h1\",\"h1/cmds\",\"h1/rcmds\"]]");
        assertEquals(Arrays.asList(files + "/12138/h1", files + "/12138/h1/cmds", files + "/12138/h1/rcmds"), zy.pathList);
        assertTrue(new File(files, "12138/h1/rcmds").isDirectory());

        File mine = new File(files, "12138/h1/cmds/a.jpg");
        File outside = new File(main.getCacheDir(), "b.jpg");
        assertTrue(mine.createNewFile() && outside.createNewFile());
        zy.deleteFile("[\"" + mine + "\"]");
        // A path climbing out with ../ to the cache dir is refused, so b.jpg survives while a.jpg
        // inside the editor folder is deleted.
        zy.deleteFile("[\"" + files + "/../cache/b.jpg\"]");
        assertFalse(mine.exists());
        assertTrue(outside.exists());

        zy.updatePassword("[\"0cc175b9c0f1b6a831c399e269772661\"]");
        zy.getPassword("[\"pwcb\"]");
        // The stored value comes back unchanged to the callback named in getPassword, quoted with
        // single quotes.
        assertEquals("javascript:__record_callback('pwcb','0cc175b9c0f1b6a831c399e269772661');", js(zy));

        WebFragment course = open(R.id.nb_less);
        course.startEditor("[[\"k1\",\"cmds\"],\"ecb\"]");
        // The course page answers with the editor root, its first folder, through
        // window.__record_callback in double quotes.
        assertEquals("javascript:window.__record_callback(\"ecb\",\"" + files + "/k1\");", js(course));
        assertTrue(new File(files, "k1/cmds").isDirectory());
    }

    @Test
    public void cameraPictureGoesToTheEditorRootWithItsSize() throws Exception {
        WebFragment course = open(R.id.nb_less);
        course.startEditor("[[\"k2\",\"cmds\"],\"ecb\"]");
        apps(CAMERA);
        // The args are source, folder and callback; the empty folder means the editor root,
        // files/k2.
        course.insertImages("[\"cam\",\"\",\"icb\"]");
        idle();
        answer(1104, new Intent().setData(content("shot", image("jpg", 64, 48))));

        String js = awaitJs(course, "javascript:window.__record_callback(\"icb\",");
        Thread.sleep(300); // a second delivery of the result would add a second picture by now
        idle();
        File root = new File(files, "k2");
        // Only .jpg names are counted, so exactly one picture proves the result was handled once.
        String[] names = root.list((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, names.length);
        assertEquals("javascript:window.__record_callback(\"icb\",[\"" + root + "/" + names[0]
                + "\"],[{\"width\":64,\"height\":48}]);", js);
    }

    @Test
    public void galleryPicturesAreCompressedAndGifsCopiedAsTheyAre() throws Exception {
        WebFragment zy = open(R.id.nb_zy);
        zy.startEditor("[[\"g1\",\"g1/cmds\",\"g1/rcmds\"]]");
        apps(GALLERY);
        // The fourth arg caps the pick: three images are offered and two are stored.
        zy.insertImages("[\"album\",\"cmds\",\"gcb\",2]");
        idle();
        // Several picks arrive as ClipData items rather than in the intent's data.
        ClipData picked = ClipData.newRawUri("", content("1", image("png", 30, 20)));
        picked.addItem(new ClipData.Item(content("2", image("jpg", 20, 30))));
        picked.addItem(new ClipData.Item(content("3", image("jpg", 10, 10))));
        Intent data = new Intent();
        data.setClipData(picked);
        answer(1105, data);

        String js = awaitJs(zy, "javascript:window.__record_callback(\"gcb\",");
        String[] stored = list(new File(files, "12138/g1/cmds"));
        assertEquals(2, stored.length); // at most the 2 asked for
        // stored[0] is checked with its full path and stored[1] by name only; both must appear in
        // the callback.
        assertTrue(js, js.contains(files + "/12138/g1/cmds/" + stored[0]) && js.contains(stored[1]));

        // Bytes starting with the GIF89a header count as a gif, so they are copied byte for byte
        // rather than recompressed.
        byte[] gif = "GIF89a-animated".getBytes();
        // Folder "other" ends up in g1/rcmds, as the asserts below show, and this callback carries
        // no size array.
        zy.insertImages("[\"album\",\"other\",\"fcb\"]");
        idle();
        answer(1105, new Intent().setData(content("4", gif)));
        js = awaitJs(zy, "javascript:window.__record_callback(\"fcb\",");
        String[] copied = list(new File(files, "12138/g1/rcmds"));
        assertEquals(1, copied.length);
        assertTrue(copied[0].endsWith(".gif"));
        assertArrayEquals(gif, Files.readAllBytes(new File(files, "12138/g1/rcmds/" + copied[0]).toPath()));
        assertEquals("javascript:window.__record_callback(\"fcb\",[\"" + files + "/12138/g1/rcmds/" + copied[0] + "\"]);", js);
    }

    @Test
    public void cameraThatCannotOpenToasts() {
        WebFragment zy = open(R.id.nb_zy);
        // No camera app is registered, yet the head folder is still created directly under files
        // before the toast.
        zy.insertImages("[\"cam\",\"head\",\"hcb\"]");
        idle();
        assertTrue(new File(files, "head").isDirectory());
        assertEquals(main.getString(R.string.err_open_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingIntoTheChosenFolder() throws Exception {
        WebFragment zy = open(R.id.nb_zy);
        // With no editor folder the answer is 1 and nothing records; after startEditor the same
        // call answers 0.
        zy.startRecord("[\"\",\"rcb\"]"); // no editor folder yet
        idle();
        assertEquals("javascript:__record_callback(\"rcb\",1);", js(zy));

        zy.startEditor("[[\"r1\",\"r1/cmds\",\"r1/rcmds\"]]");
        zy.startRecord("[\"cmds\",\"rcb\"]");
        idle();
        assertEquals("javascript:__record_callback(\"rcb\",0);", js(zy));
        assertTrue(zy.mp3Recorder.isRecording());
        // The mp3 file exists as soon as recording starts, named by the fragment's mp3Name.
        File mp3 = new File(files, "12138/r1/cmds/" + zy.mp3Name);
        assertTrue(mp3.exists());

        zy.finishRecord("[\"cmds\",\"fcb\"]");
        idle();
        // finishRecord answers with the recording's full path.
        assertEquals("javascript:window.__record_callback(\"fcb\",\"" + mp3 + "\");", js(zy));
        assertFalse(zy.mp3Recorder.isRecording());
        // Besides being non-empty, the length must be a multiple of 417.
        assertTrue(mp3.length() > 0 && mp3.length() % 417 == 0); // whole mp3 frames
    }

    @Test
    public void homeworkIsZippedAndSubmittedAlsoFromAReopenedEditor() throws Exception {
        WebFragment zy = open(R.id.nb_zy);
        zy.startEditor("[[\"s1\",\"s1/cmds\",\"s1/rcmds\"]]");
        zy.startEditor("[[\"s1\",\"s1/cmds\",\"s1/rcmds\"]]"); // the same homework opened again
        zy.startRecord("[\"cmds\",\"rcb\"]");
        zy.finishRecord("[\"cmds\",\"fcb\"]");
        idle();
        // The args are folder, plist text, homework id and callback; info.plist is written, the
        // folder is zipped and sent, and the server's JSON reaches the page.
        zy.finishEditor("[\"s1\",\"<plist/>\",\"hw7\",\"scb\"]");

        String js = awaitJs(zy, "javascript:window.__record_callback(\"scb\",{\"code\":0,");
        assertEquals("<plist/>", new String(Files.readAllBytes(new File(files, "12138/s1/info.plist").toPath())));
        // The callback lists the zip's entries relative to the editor folder, such as cmds/ plus
        // the mp3 name.
        assertTrue(js, js.contains("\"info.plist\"") && js.contains("\"cmds/" + zy.mp3Name + "\"")
                && js.contains("\"homeworkId\":\"hw7\""));
        // Reopening the editor still yields exactly one .briretix zip in the 12138 folder.
        assertEquals(1, new File(files, "12138").list((dir, name) -> name.endsWith(".briretix")).length);
    }

    @Test
    public void failedSubmissionReachesThePage() throws Exception {
        WebFragment zy = open(R.id.nb_zy);
        zy.startEditor("[[\"s2\"]]");
        // The server's error code and message reach the page unchanged.
        zy.finishEditor("[\"s2\",\"<plist/>\",\"\",\"scb\"]"); // no homework id
        assertEquals("javascript:window.__record_callback(\"scb\",{\"code\":400,\"msg\":\"missing homeworkId\"});",
                awaitJs(zy, "javascript:window.__record_callback(\"scb\","));
    }

    @Test
    public void missingZipToasts() {
        WebFragment zy = open(R.id.nb_zy);
        zy.startEditor("[[\"m1\"]]");
        // The editor folder itself lies inside the files dir, so deleting it is allowed.
        zy.deleteFile("[\"" + files + "/12138/m1\"]"); // the page removed the folder
        zy.finishEditor("[\"m1\",\"<plist/>\",\"hw8\",\"mcb\"]");
        idle();
        // With the folder gone there is nothing to zip, so only a toast appears and the page gets
        // no callback.
        assertEquals(main.getString(R.string.send_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void punchClockFromTheBridgeThreadShowsTheDialogUntilTheAnswer() throws Exception {
        final WebFragment course = open(R.id.nb_less);
        course.startEditor("[[\"k3\",\"cmds\"],\"ecb\"]");
        // Recording to the root folder puts the mp3 straight under k3, so its entry is mp3Name
        // with no folder prefix.
        course.startRecord("[\"\",\"rcb\"]");
        course.finishRecord("[\"\",\"fcb\"]");
        idle();
        // Called off the main thread, as the bridge calls it; the loading dialog must still be
        // shown and later dismissed.
        new Thread(() -> course.finishEditor("[\"k3\",\"<plist/>\",\"score.html\",\"pcb\"]")).start();

        String js = awaitJs(course, "javascript:window.__record_callback(\"pcb\",{\"code\":0,");
        // The course page's submission carries tankeId, set to the folder name k3, rather than
        // homeworkId.
        assertTrue(js, js.contains("\"info.plist\"") && js.contains("\"" + course.mp3Name + "\"")
                && js.contains("\"tankeId\":\"k3\""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && shadowOf(dialog).hasBeenDismissed());
        assertFalse(dialog.isShowing());
    }

    private WebWrapper wrapper() {
        // Each media bridge call starts WebWrapper; it is built from that very intent so its
        // extras decide the URL it loads.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebWrapper.class.getName(), started.getComponent().getClassName());
        WebWrapper wrapper = Robolectric.buildActivity(WebWrapper.class, started).setup().get();
        idle();
        return wrapper;
    }

    private static String url(WebWrapper wrapper) {
        return shadowOf(Session.webView(wrapper.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * UPIME is the recorder's whole reply and UPIME_OBJ is its obj part, which is all the page's
     * callback receives.
     */
    private static final String UPIME = "{\"code\":0,\"obj\":{\"_id\":\"u1\",\"duration\":12,\"location\":\"u1.mp4\",\"locationPath\":\"u1\"}}";
    private static final String UPIME_OBJ = "{\"_id\":\"u1\",\"duration\":12,\"location\":\"u1.mp4\",\"locationPath\":\"u1\"}";

    @Test
    public void mediaPagesOpenAndAnswerTheirStarter() throws Exception {
        String page = BriretixProp.getThrift_server() + "static/yxt/?isAndroidPad=true&appType=";
        String user = "&token=" + Session.ENCODED_TOKEN + "&userid=4021";
        WebFragment zy = open(R.id.nb_zy);
        zy.upimeBridge_player("[5,\"f 42\"]");
        // The file id is URL-encoded, so its space becomes +, and the leading 5 does not appear in
        // the URL.
        assertEquals(page + "p403player" + user + "&P403_COMMON_FILE_ID=f+42", url(wrapper()));

        zy.upimeRecorder("[\"ucb\"]");
        WebWrapper recorder = wrapper();
        assertEquals(page + "p403recorder" + user + "&assignUpime=true", url(recorder));
        // The recorder finishes itself and the starter fragment gets the obj part.
        recorder.recordFinished(UPIME);
        idle();
        assertTrue(recorder.isFinishing());
        assertEquals("javascript:window.__record_callback(\"ucb\"," + UPIME_OBJ + ");", js(zy));

        // doRecord starts WebWrapper for result with code 999; the page is answered only when that
        // result comes back.
        zy.doRecord("[{\"recordType\":\"mini\",\"callB\":\"mcb\",\"groupId\":\"g7\",\"fileName\":\"t\"}]");
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(999, started.requestCode);
        recorder = wrapper();
        recorder.recordFinished(UPIME);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // The result is delivered with null data, so the mcb answer does not depend on any
        // returned extras.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        // This answer carries only the callback name, in single quotes.
        assertEquals("javascript:__record_callback('mcb');", js(zy));

        WebFragment course = open(R.id.nb_less);
        course.startEditor("[[\"k4\"],\"ecb\"]");
        course.upimeRecorder("[\"pucb\"]");
        recorder = wrapper();
        // Appending & lets the match succeed even when punch_clock is the URL's last parameter.
        assertTrue(url(recorder), (url(recorder) + "&").contains("&punch_clock=true&"));
        recorder.recordFinished(UPIME);
        idle();
        assertEquals("javascript:window.__record_callback(\"pucb\"," + UPIME_OBJ + ");", js(course));
    }

    @Test
    public void settingsUploadTheLogFiles() throws Exception {
        File log = new File(main.getFilesDir(), "log/app.log");
        // Logging an error makes sure log/app.log exists with content before the upload.
        Logger.getLogger(getClass()).error("upload me");
        Activity settings = Robolectric.buildActivity(fragmentContainer.class,
                new Intent().putExtra("fragment_content", "setting")).setup().get();
        settings.findViewById(R.id.upload_log).performClick();
        // The upload runs off the main thread, so the test polls until the success toast appears.
        Session.await("the upload toast", () -> main.getString(R.string.upload_log_succ).equals(ShadowToast.getTextOfLatestToast()));
        // The server stores each upload in its own subfolder of uploadLog, which holds the app.log
        // copy.
        File[] stored = new File(server.dataDir, "uploadLog").listFiles();
        assertEquals(1, stored.length);
        assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(new File(stored[0], "app.log").toPath()));
    }
}
