/*
 * Drives CheckHomeWorkActivity, the grading screen, with homework folders built by GradingFolder
 * from page ids and stored command arrays. The folder's intent starts the activity in a tablet
 * configuration, and three tests run again under PHONE. Touch helpers turn view-relative points
 * into window coordinates and dispatch them through the activity, so the real view tree routes and
 * intercepts them; they then idle the main looper so posted work runs. State is checked in three
 * places: the mark views in imageLayer, each page's DrawingView.drawPathList, and the command list
 * of the CmdsUtils singleton, which command() reads by id. In the stored arrays, element 1 is the
 * kind, 2 the id, 3 the page id, 4 the value and 5 the point.
 */
package com.briretix.student.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.ExitOperationDialog;
import com.briretix.student.lib.view.ImageViewSign;
import com.briretix.student.lib.view.MyText;
import com.briretix.student.lib.view.SetTextDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The grading canvas, each job from CheckHomeWorkActivity's start with a homework folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class GradingCanvasTest {

    /**
     * A small landscape configuration; the tests marked with it run another test's body again on a
     * phone-sized screen.
     */
    private static final String PHONE = "sw360dp-w640dp-h360dp-land";

    /**
     * Root for the homework folders and source of the broadcasts the close test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * guideSeen true stores isShowZyTip false before launch, so the guide layer is skipped. With
     * false nothing is written, so a second open in the same test sees whatever the first open
     * stored.
     */
    private CheckHomeWorkActivity open(GradingFolder folder, boolean guideSeen) throws Exception {
        if (guideSeen) {
            AppLike.getAppLike().getShared().edit().putBoolean("isShowZyTip", false).commit();
        }
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle that follows runs the loading it posted.
        CheckHomeWorkActivity act = Robolectric.buildActivity(CheckHomeWorkActivity.class, folder.intent(app)).setup().get();
        idle();
        return act;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger event at (x, y) in v's own pixels, dispatched through the activity. */
    private static void touch(CheckHomeWorkActivity act, View v, int action, float x, float y) {
        // getLocationInWindow gives v's offset; adding it turns the view-relative (x, y) into the
        // window coordinates that dispatchTouchEvent expects.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        // Dispatching at the activity rather than at v lets parents intercept, as they would with
        // a real finger.
        act.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(CheckHomeWorkActivity act, View v, float x, float y) {
        touch(act, v, MotionEvent.ACTION_DOWN, x, y);
        touch(act, v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void tap(CheckHomeWorkActivity act, int id) {
        View v = act.findViewById(id);
        // Taps the centre, so the view must already be laid out; a zero size would tap its corner.
        tap(act, v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** Down at (x, y), moves in steps to (x + dx, y + dy), up; v's place is taken once, at the start. */
    private static void drag(CheckHomeWorkActivity act, View v, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Six events: a down at the start, four moves and an up at the end. f = min(i, 4) / 4
        // gives 0, 0.25, 0.5, 0.75, 1, 1, so with dx = 40 the moves sit 10, 20, 30 and 40 px
        // along, and the up lands on the last move.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 4) / 4f;
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x + dx * f, at[1] + y + dy * f, 0);
            act.dispatchTouchEvent(event);
            event.recycle();
            // Idles after each event, so work posted during one move runs before the next.
            idle();
        }
    }

    /** Two fingers 100 px apart about (x, y) in v, moved apart to 100 + spread px. */
    private static void pinch(CheckHomeWorkActivity act, View v, float x, float y, float spread) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Puts pointer index 1 into the action bits, so the down and up of the second finger are
        // told apart from the first.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        // Half the finger gap at each of the seven events. With spread 300 the gap goes 100, 100,
        // 100, 250, 400, 400, 400, ending four times wider than it began.
        float[] half = {50, 50, 50, 50 + spread / 4, 50 + spread / 2, 50 + spread / 2, 50 + spread / 2};
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int f = 0; f < 2; f++) {
                points[f].x = at[0] + x + (f == 0 ? -half[i] : half[i]);
                points[f].y = at[1] + y;
            }
            // The first down and the final up carry one finger and the rest carry two; obtain
            // reads only the first count entries of each array.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], count, fingers, points, 0, 0, 1, 1, 0, 0, 0, 0);
            act.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * Collects only the ImageViewSign children and skips the other children of imageLayer, in
     * child order, so stored marks come before marks added later.
     */
    private static List<ImageViewSign> signs(CheckHomeWorkActivity act) {
        List<ImageViewSign> signs = new ArrayList<>();
        for (int i = 0; i < act.imageLayer.getChildCount(); i++) {
            if (act.imageLayer.getChildAt(i) instanceof ImageViewSign) {
                signs.add((ImageViewSign) act.imageLayer.getChildAt(i));
            }
        }
        return signs;
    }

    private static String text(CheckHomeWorkActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The command CmdsUtils holds for this id. */
    private static JSONArray command(String id) throws Exception {
        CmdsUtils cmds = CmdsUtils.getInstance();
        // indexPoint and cmdsList run in step, so an id's position in one gives its command in the
        // other. The command is parsed afresh from its text, and null means the id is not held.
        int i = cmds.indexPoint.indexOf(id);
        return i < 0 ? null : new JSONArray(cmds.cmdsList.get(i).toString());
    }

    private static boolean undoIsGreen(CheckHomeWorkActivity act) {
        ImageView undo = act.findViewById(R.id.undo_bt_icon);
        // Drawables loaded from the same resource share one constant state, so this tells whether
        // the undo icon currently shows the green image.
        return undo.getDrawable().getConstantState() == act.getDrawable(R.drawable.undo_bg_green).getConstantState();
    }

    private static View view(View root, String text) {
        // Returns the first TextView anywhere under root whose text matches exactly, or null if
        // none does.
        for (View v : Session.all(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        }
        return null;
    }

    @Test
    public void openShowsPageOneWithItsStoredMarksAndTheGuideOnce() throws Exception {
        // Two pages, ids 11 and 12. Page 11 holds two right marks and a text box; page 12 holds
        // one wrong mark.
        GradingFolder folder = new GradingFolder(app.getFilesDir(), 11, 12)
                .stored("[0,206,901,11,0,[100,80],\"pigajieguo_0.png\"]")
                .stored("[0,206,902,11,0,[200,80]]")
                .stored("[0,206,903,12,1,[100,80]]")
                .stored("[0,302,904,11,\"好\",[30],[0,0,255,1],[50,150],[60,20]]");
        CheckHomeWorkActivity act = open(folder, false);

        assertEquals("1/2", text(act, R.id.page_sign));
        assertEquals(View.GONE, act.findViewById(R.id.pre_page).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.next_page).getVisibility());
        // One thumbnail per page id, and only the current page's thumbnail carries a background.
        assertEquals(2, act.list_page.size());
        assertNotNull(act.list_page.get(0).getBackground());
        assertNull(act.list_page.get(1).getBackground());

        List<ImageViewSign> signs = signs(act);
        assertEquals(2, signs.size());
        // Stored points are in a 500-wide page space. If the current width were 1000, ratio would
        // be 2, so the stored x of 100 lands at 200 px, less the 12 dp offset that places the
        // mark's anchor on the point.
        float ratio = act.getCurrentWidth() / 500f;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) signs.get(0).getLayoutParams();
        assertEquals((int) (100 * ratio) - CmdsUtils.dip2px(act, 12), params.leftMargin);
        assertEquals((int) (80 * ratio) - CmdsUtils.dip2px(act, 30), params.topMargin);
        // 2 right of 3 marks on all pages: 67 %, as after any change
        assertEquals("67%", text(act, R.id.accuracy_text));
        // The error count covers all pages, so page 12's wrong mark counts while page 11 is
        // showing.
        assertEquals("1", text(act, R.id.error_count));
        ViewGroup boxes = act.findViewById(R.id.textbox_parent);
        assertEquals(1, boxes.getChildCount());
        assertEquals("好", ((MyText) boxes.getChildAt(0)).tv.getText().toString());
        JSONArray stored = command("901");
        assertEquals(206, stored.getInt(1));
        // The held command keeps the point in page units (100), not in screen pixels.
        assertEquals(100, stored.getJSONArray(5).getDouble(0), 0.01);
        assertNotNull(command("902"));
        // Only the shown page's commands are loaded into CmdsUtils, so page 12's mark is not held
        // yet.
        assertNull(command("903"));
        // The first open shows the guide and records that it was seen; the second open of the same
        // folder then skips it.
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_guide).getVisibility());

        CheckHomeWorkActivity again = open(folder, false);
        assertEquals(View.GONE, again.findViewById(R.id.rl_guide).getVisibility());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void openOnAPhone() throws Exception {
        // Runs the same body again under PHONE, in a fresh test instance and application.
        openShowsPageOneWithItsStoredMarksAndTheGuideOnce();
    }

    @Test
    public void penAndEraserDrawStrokesThatUndoTakesBack() throws Exception {
        CheckHomeWorkActivity act = open(new GradingFolder(app.getFilesDir(), 11), true);
        DrawingView page = act.drawViewList.get(0);
        // Opening the pen panel and choosing the third colour and the third width; the chosen
        // colour is mirrored in the paint_color swatch.
        tap(act, R.id.paint_bt);
        View panel = act.findViewById(R.id.teacher_paint_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup colours = (ViewGroup) ((ViewGroup) panel).getChildAt(0);
        ViewGroup widths = (ViewGroup) ((ViewGroup) panel).getChildAt(1);
        tap(act, colours.getChildAt(2), 5, 5);
        tap(act, widths.getChildAt(2), 5, 5);
        int blue = ((ColorDrawable) colours.getChildAt(2).getBackground()).getColor();
        assertEquals(blue, ((ColorDrawable) act.findViewById(R.id.paint_color).getBackground()).getColor());

        // Starting a stroke closes the panel, adds one path to the page and turns the undo icon
        // green.
        drag(act, page, 100, 100, 200, 100);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, page.drawPathList.size());
        assertTrue(undoIsGreen(act));

        tap(act, R.id.eraser_bt);
        tap(act, R.id.eraser_bt);
        ViewGroup sizes = (ViewGroup) ((ViewGroup) act.eraserSizeLayout).getChildAt(0);
        tap(act, sizes.getChildAt(2), 5, 5);
        drag(act, page, 150, 60, 0, 100);
        assertEquals(View.GONE, act.eraserSizeLayout.getVisibility());
        // The eraser stroke is kept in the same path list as the pen stroke, so it is also one
        // undo step.
        assertEquals(2, page.drawPathList.size());

        // strokes are kept in page pixels (the page is 400 px wide), drawn on their own layer
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        page.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(2, drawn.getPathPaintHistoryCount());
        // toPage turns page pixels into view pixels. For a view 800 px wide it is 0.5, so the 8 px
        // pen draws 4 px wide and the 40 px eraser draws 20 px wide.
        float toPage = 400f / page.getWidth();
        Paint pen = drawn.getDrawnPathPaint(0);
        assertEquals(blue, pen.getColor());
        assertEquals(8 * toPage, pen.getStrokeWidth(), 0.01);
        assertNull(pen.getXfermode());
        Paint eraser = drawn.getDrawnPathPaint(1);
        // The eraser paint shares the static mEraserPaint's transfer mode object, while the pen
        // paint has none.
        assertSame(DrawingView.mEraserPaint.getXfermode(), eraser.getXfermode());
        assertEquals(40 * toPage, eraser.getStrokeWidth(), 0.01);

        // The first undo takes back the eraser stroke. Of the next two, the second finds the list
        // already empty and leaves it so, after which the undo icon is no longer green.
        tap(act, R.id.undo_bt);
        assertEquals(1, page.drawPathList.size());
        tap(act, R.id.undo_bt);
        tap(act, R.id.undo_bt);
        assertTrue(page.drawPathList.isEmpty());
        assertFalse(undoIsGreen(act));
    }

    @Test
    public void marksCountAndAreMovedDeletedOrUndone() throws Exception {
        CheckHomeWorkActivity act = open(new GradingFolder(app.getFilesDir(), 11)
                .stored("[0,206,901,11,0,[100,80]]")
                .stored("[0,206,902,11,1,[300,80]]"), true);
        // The stored ✓ and ✗ give 1 right of 2.
        assertEquals("50%", text(act, R.id.accuracy_text));
        float ratio = act.getCurrentWidth() / 500f;

        tap(act, R.id.right_bt);
        tap(act, act.imageLayer, 200, 150);
        tap(act, R.id.error_bt);
        tap(act, act.imageLayer, 260, 150);
        List<ImageViewSign> signs = signs(act);
        // The two new marks follow the two stored ones, so index 2 is the new ✓. With 2 right of
        // 4, accuracy stays at 50%, and the errors rise to 2.
        assertEquals(4, signs.size());
        ImageViewSign right = signs.get(2);
        assertEquals("50%", text(act, R.id.accuracy_text));
        assertEquals("2", text(act, R.id.error_count));
        JSONArray saved = command(right.getmyId());
        assertEquals(0, saved.getInt(4));
        assertEquals(11, saved.getInt(3));
        // Saved points are page units: the tap's view pixels are divided by ratio, so 200 px at
        // ratio 2 is stored as 100.
        assertEquals(200 / ratio, saved.getJSONArray(5).getDouble(0), 0.01);
        assertEquals(150 / ratio, saved.getJSONArray(5).getDouble(1), 0.01);
        assertTrue(Integer.parseInt(right.getmyId()) > 0);

        // dragged: the mark records its new point
        int left = right.getLeft();
        // A drag of (40, 20) moves the left margin by 40 and re-saves the point from (200, 150) to
        // (240, 170) before the division by ratio.
        drag(act, right, right.getWidth() / 2f, right.getHeight() / 2f, 40, 20);
        assertEquals(left + 40, ((ViewGroup.MarginLayoutParams) right.getLayoutParams()).leftMargin);
        assertEquals(240 / ratio, command(right.getmyId()).getJSONArray(5).getDouble(0), 0.01);
        assertEquals(170 / ratio, command(right.getmyId()).getJSONArray(5).getDouble(1), 0.01);

        // a tap shows its delete icon, which removes it
        tap(act, right, right.getWidth() / 2f, right.getHeight() / 2f);
        // The first tap on a mark only shows its delete icon, which is the mark's first child; a
        // tap on that icon removes it.
        assertTrue(right.deleteIconVisible);
        View delete = right.getChildAt(0);
        tap(act, delete, delete.getWidth() / 2f, delete.getHeight() / 2f);
        // Removal drops the view and its command; 1 right of 3 left gives 33%. The page's undo
        // list keeps one entry, which the undo below spends on the ✗.
        assertEquals(3, signs(act).size());
        assertNull(command(right.getmyId()));
        assertEquals("33%", text(act, R.id.accuracy_text));
        assertEquals(1, act.drawViewList.get(0).drawPathList.size());

        // undo takes back the ✗
        tap(act, R.id.undo_bt);
        // Only the two stored marks remain: 1 of 2 right and 1 error. The list is spent, so the
        // undo icon is grey.
        assertEquals(2, signs(act).size());
        assertEquals("50%", text(act, R.id.accuracy_text));
        assertEquals("1", text(act, R.id.error_count));
        assertFalse(undoIsGreen(act));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void marksOnAPhone() throws Exception {
        marksCountAndAreMovedDeletedOrUndone();
    }

    @Test
    public void textBoxesAreEditedMovedResizedDeletedAndStayWithTheirPage() throws Exception {
        CheckHomeWorkActivity act = open(new GradingFolder(app.getFilesDir(), 11, 12), true);
        ViewGroup boxes = act.findViewById(R.id.textbox_parent);
        tap(act, R.id.text_bt);
        // The box is placed with its left edge at the tap's x.
        tap(act, act.imageLayer, 100, 100);
        assertEquals(View.VISIBLE, boxes.getVisibility());
        assertEquals(1, boxes.getChildCount());
        MyText box = (MyText) boxes.getChildAt(0);
        assertEquals(100, box.getLeft());

        tap(act, box.tv, box.tv.getWidth() / 2f, box.tv.getHeight() / 2f);
        SetTextDialog dialog = (SetTextDialog) ShadowDialog.getLatestDialog();
        View ok = view(dialog.getWindow().getDecorView(), act.getString(R.string.ok));
        // An empty text is refused with the null_tip toast, and the dialog stays open.
        ok.performClick();
        assertEquals(act.getString(R.string.null_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.edit_content.setText("批注");
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("批注", box.tv.getText().toString());

        drag(act, box.tv, box.tv.getWidth() / 2f, box.tv.getHeight() / 2f, 30, 20);
        // Dragging the text body by (30, 20) moves the whole box from (100, 100) to (130, 120).
        assertEquals(130, box.getLeft());
        assertEquals(120, box.getTop());
        int width = box.getWidth();
        // Dragging the scale handle by 20 widens the box by the same 20 px.
        drag(act, box.image_scale, 5, 5, 20, 12);
        assertEquals(width + 20, box.getWidth());

        // a tap beside a box being edited closes it; the next adds a box
        tap(act, act.imageLayer, 400, 200);
        assertEquals(1, boxes.getChildCount());
        assertFalse(box.getCanEdited());
        tap(act, act.imageLayer, 400, 200);
        assertEquals(2, boxes.getChildCount());

        // Boxes belong to their page: the next page shows none, and going back restores the very
        // same box view, not a copy.
        tap(act, R.id.next_page);
        assertEquals(0, boxes.getChildCount());
        tap(act, R.id.pre_page);
        assertEquals(2, boxes.getChildCount());
        assertSame(box, boxes.getChildAt(0));

        // The tap puts the box back into editing, where its close handle can be used.
        tap(act, box.tv, box.tv.getWidth() / 2f, box.tv.getHeight() / 2f);
        View close = box.findViewById(R.id.text_close);
        // a press on the close handle that a parent takes over, then a tap on the frame: no delete
        touch(act, close, MotionEvent.ACTION_DOWN, 4, 4);
        touch(act, close, MotionEvent.ACTION_CANCEL, 4, 4);
        tap(act, box, 2, 30);
        assertEquals(2, boxes.getChildCount());
        // A full down and up on the close handle removes the box.
        tap(act, close, 4, 4);
        assertEquals(1, boxes.getChildCount());
    }

    @Test
    public void theSealPopupStampsOneSealReplacingTheLast() throws Exception {
        CheckHomeWorkActivity act = open(new GradingFolder(app.getFilesDir(), 11), true);
        // The seal list is reached through the more popup, which closes once the seal item is
        // chosen.
        tap(act, R.id.more_bt);
        assertTrue(act.pMore.isShowing());
        act.pMore.getContentView().findViewById(R.id.pigai_gaiz).performClick();
        idle();
        assertFalse(act.pMore.isShowing());
        View seals = act.sealPopWindow.popupWindow.getContentView();
        // Two seals are chosen in a row; only the second survives, both as a view and as the
        // single held command.
        seals.findViewById(R.id.hard_layout).performClick();
        seals.findViewById(R.id.excellent_layout).performClick();

        List<ImageViewSign> signs = signs(act);
        assertEquals(1, signs.size());
        assertEquals(300, signs.get(0).getType());
        // Excellent sets grade 4, which is stored as SEAL_PERFERT with the image grade_4.png.
        assertEquals(4, act.grade);
        assertEquals(1, CmdsUtils.getInstance().cmdsList.size());
        JSONArray seal = command(signs.get(0).getmyId());
        assertEquals(300, seal.getInt(1));
        assertEquals(CheckHomeWorkActivity.SEAL_PERFERT, seal.getInt(4));
        assertEquals("grade_4.png", seal.getString(6));
        // A seal is not a mark, so with no marks the accuracy shows "--" instead of a percentage.
        assertEquals("--", text(act, R.id.accuracy_text));
    }

    @Test
    @Config(qualifiers = PHONE)
    public void sealsOnAPhone() throws Exception {
        theSealPopupStampsOneSealReplacingTheLast();
    }

    @Test
    public void aStoredSealIsNotReadBackAsAMark() throws Exception {
        // Two stored seals and one wrong mark on the same page.
        CheckHomeWorkActivity act = open(new GradingFolder(app.getFilesDir(), 11)
                .stored("[0,300,905,11," + CheckHomeWorkActivity.SEAL_HARD + ",[400,20],\"grade_0.png\"]")
                .stored("[0,300,906,11," + CheckHomeWorkActivity.SEAL_PASS + ",[400,20],\"grade_1.png\"]")
                .stored("[0,206,901,11,1,[100,80]]"), true);
        List<ImageViewSign> signs = signs(act);
        // Only the mark comes back as a view and as a held command, so the accuracy is 0 right of
        // 1.
        assertEquals(1, signs.size());
        assertEquals("901", signs.get(0).getmyId());
        assertEquals("0%", text(act, R.id.accuracy_text));
        assertEquals(1, CmdsUtils.getInstance().cmdsList.size());
    }

    @Test
    public void pagesSwitchByArrowsAndThumbnailsLoadingEachPageOnce() throws Exception {
        // pids 2 and 1 are also page indexes: passing an index for a pid would drop the marks of
        // pages 2 and 4 before they are shown
        CheckHomeWorkActivity act = open(new GradingFolder(app.getFilesDir(), 5, 2, 3, 1)
                .stored("[0,206,901,5,0,[100,80]]")
                .stored("[0,206,902,2,1,[100,80]]")
                .stored("[0,206,903,2,0,[200,80]]")
                .stored("[0,206,904,1,0,[200,80]]"), true);
        // two fingers zoom (up to 3 times) even with the pen; a page switch zooms back out
        pinch(act, act.imageLayer, 400, 300, 300);
        // A gap growing to four times its start is capped at 3. The two-finger gesture leaves no
        // stroke on the page.
        assertEquals(3f, act.getZoom(), 0.01);
        assertEquals(3f, act.getRatio(), 0.01);
        assertTrue(act.drawViewList.get(0).drawPathList.isEmpty());
        // Tapping thumbnail 2 goes to the third page (page id 3) and resets the zoom to 1. That
        // page has no stored marks, and both arrows show because it lies in the middle.
        tap(act, act.list_page.get(2), 10, 10);
        assertEquals(1f, act.getZoom(), 0);
        assertEquals("3/4", text(act, R.id.page_sign));
        assertEquals(View.VISIBLE, act.findViewById(R.id.pre_page).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.next_page).getVisibility());
        assertNull(act.list_page.get(0).getBackground());
        assertNotNull(act.list_page.get(2).getBackground());
        assertEquals(0, signs(act).size());
        tap(act, R.id.right_bt);
        tap(act, act.imageLayer, 200, 150);
        assertEquals(1, signs(act).size());

        tap(act, R.id.pre_page);
        assertEquals("2/4", text(act, R.id.page_sign));
        // Page id 2 brings its two stored marks, and its commands are loaded only now.
        assertEquals(2, signs(act).size());
        assertNotNull(command("902"));
        tap(act, R.id.pre_page);
        assertEquals(1, signs(act).size());
        assertEquals(View.GONE, act.findViewById(R.id.pre_page).getVisibility());
        tap(act, R.id.next_page);
        // Coming back to a page already shown gives its two marks again, not four: each page is
        // loaded once.
        assertEquals(2, signs(act).size());

        tap(act, act.list_page.get(3), 10, 10);
        assertEquals("4/4", text(act, R.id.page_sign));
        assertEquals(View.GONE, act.findViewById(R.id.next_page).getVisibility());
        // The fourth page has page id 1, so its own stored mark 904 is the one shown.
        assertEquals("904", signs(act).get(0).getmyId());
        // Over all pages, 901, 903, 904 and the new ✓ are right and 902 is wrong: 4 of 5 gives
        // 80%.
        assertEquals("80%", text(act, R.id.accuracy_text));

        int width = act.getCurrentWidth();
        int height = act.getCurrentHeight();
        tap(act, R.id.rotate_bt);
        // Rotating the page's drawing view to 270° keeps the layer's width and sets its height to
        // width * width / height; for an 800 by 600 page that is 1066.
        assertEquals(270f, act.drawViewList.get(3).getRotatex(), 0);
        assertEquals(width, act.imageLayer.getLayoutParams().width);
        assertEquals(width * width / height, act.imageLayer.getLayoutParams().height, 1);
    }

    @Test
    public void closeAsksFirstThenBroadcastsAndFinishes() throws Exception {
        CheckHomeWorkActivity act = open(new GradingFolder(app.getFilesDir(), 11), true);
        // Closing asks first: cancel dismisses the dialog and leaves the activity running.
        tap(act, R.id.close_page);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitOperationDialog);
        view(dialog.getWindow().getDecorView(), act.getString(R.string.cancel)).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(act.isFinishing());

        // The pen paint is static and shared, so the colour is set here to prove that closing puts
        // it back to its default.
        DrawingView.mPaint.setColor(Color.BLUE);
        act.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        ((Button) view(dialog.getWindow().getDecorView(), act.getString(R.string.ok))).performClick();
        // Confirming finishes the activity, restores the pen colour and sends close_check_homework
        // as its latest broadcast.
        assertTrue(act.isFinishing());
        assertEquals(Color.rgb(251, 40, 2), DrawingView.mPaint.getColor());
        List<android.content.Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("close_check_homework", sent.get(sent.size() - 1).getAction());
    }
}
