/*
 * Robolectric tests that drive the Main activity, signed in as a student or a teacher through
 * Session. Each test builds Main and idles the main looper so that posted work runs. It then
 * clicks navigation buttons or sends broadcasts and checks the navigation fragment, the number of
 * visible tabs, the fragment in fl_main, and the URL or script the page's WebView received last.
 * Every test signs in before the activity is built, so Main starts with that role's stored
 * session.
 */
package com.briretix.student.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.fragment.NavigationPad;
import com.briretix.student.lib.fragment.NavigationPadT;
import com.briretix.student.lib.fragment.pad.CourseFragment;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix a landscape 1280 by 800 dp screen with smallest width 800 dp, so every test
 * resolves the same tablet resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class MainTest {

    /**
     * setup() takes the activity through create, start and resume. The idle afterwards runs the
     * work queued during start-up before any assertion looks at the screen.
     */
    private Main start(boolean teacher) {
        Session.signIn(teacher);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Takes the first WebView found breadth-first under fl_main and returns the URL last loaded
     * into it.
     */
    private String pageUrl(Main main) {
        return shadowOf(Session.webView(main.findViewById(R.id.fl_main))).getLastLoadedUrl();
    }

    @Test
    public void studentSeesEightTabsAndTheHomePage() {
        Main main = start(false);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_navigation) instanceof NavigationPad);
        assertEquals(8, Session.shownTabs(main.findViewById(R.id.fl_navigation)).size());
        // The token must appear form-encoded in the home URL, so this checks that the space, plus,
        // slash and equals sign in Session.TOKEN are escaped.
        assertEquals(BriretixProp.getThrift_server() + "static/yxt/?isAndroidPad=true&appType=home&token="
                + Session.ENCODED_TOKEN + "&oemName=briretix", pageUrl(main));
    }

    @Test
    public void teacherSeesTenTabsAndTappingOneReplacesThePage() {
        Main main = start(true);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_navigation) instanceof NavigationPadT);
        assertEquals(10, Session.shownTabs(main.findViewById(R.id.fl_navigation)).size());
        assertEquals(SingleUrlGetter.getHome(), pageUrl(main));

        // The click is followed by an idle, so the tab's page change has run before the URL and
        // the checked state are read.
        main.findViewById(R.id.nb_zy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SingleUrlGetter.getZy(), pageUrl(main));
        assertTrue(((NavigButton) main.findViewById(R.id.nb_zy)).getChecked());
    }

    @Test
    public void studentTabReplacesThePageInFlMain() {
        Main main = start(false);
        main.findViewById(R.id.nb_less).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_main) instanceof CourseFragment);
    }

    @Test
    public void unknownJumpFallsBackToHome() {
        Main main = start(true);
        // The teacher first leaves the home tab for the message tab, so a fall back to home can
        // actually be observed.
        main.findViewById(R.id.nb_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // "chat" names no known page. The jump ends on the home tab, with "&chat=true" appended to
        // the home URL.
        main.sendBroadcast(new Intent(NavigationPadT.ACT_JUMP).putExtra(NavigationPadT.ACT_JUMP_URL, "chat"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((NavigButton) main.findViewById(R.id.nb_homepage)).getChecked());
        assertEquals(SingleUrlGetter.getHome() + "&chat=true", pageUrl(main));
    }

    @Test
    public void aTabSwitchWhileStoppedIsShownOnReturn() {
        // The same scenario runs for both roles: the student is sent TO_TUTOR, and the teacher is
        // sent ACT_JUMP with the tutor button's id.
        for (boolean teacher : new boolean[]{false, true}) {
            Session.signIn(teacher);
            ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
            // The state is saved and the activity stopped before the broadcast arrives, so the tab
            // switch happens after the fragment manager has saved its state. After restart and
            // resume, the tutor tab must be checked and its page loaded.
            c.pause().saveInstanceState(new Bundle()).stop();
            c.get().sendBroadcast(teacher ? new Intent(NavigationPadT.ACT_JUMP)
                    .putExtra(NavigationPadT.ACT_JUMP_ID, R.id.nb_tutor) : new Intent(NavigationPad.TO_TUTOR));
            shadowOf(Looper.getMainLooper()).idle();
            c.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((NavigButton) c.get().findViewById(R.id.nb_tutor)).getChecked());
            assertTrue(pageUrl(c.get()).contains("appType=newqa&"));
            // Each iteration destroys its activity, so the next role starts from a fresh one.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void homeworkAndCoursePagesKeepTheirReceiverWhenTheirViewIsRebuilt() {
        Main main = start(false);
        FragmentManager fm = main.getFragmentManager();
        for (int tab : new int[]{R.id.nb_zy, R.id.nb_less}) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = fm.findFragmentById(R.id.fl_main);
            // Two detach and attach rounds destroy and recreate the page's view twice, while the
            // fragment itself stays in the manager. commitNow applies each step at once.
            for (int i = 0; i < 2; i++) {
                fm.beginTransaction().detach(page).commitNow();
                fm.beginTransaction().attach(page).commitNow();
            }
            // After the rebuilds, the homework broadcast must still make the page evaluate
            // window.updateZY().
            main.sendBroadcast(new Intent("action show news ZY"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("window.updateZY();",
                    shadowOf(Session.webView(main.findViewById(R.id.fl_main))).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void pagesHideAndShowTheNavigation() {
        Main main = start(false);
        main.sendBroadcast(new Intent("main na hide"));
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding uses GONE rather than INVISIBLE, so the navigation takes up no layout space.
        assertEquals(View.GONE, main.findViewById(R.id.fl_navigation).getVisibility());
        main.sendBroadcast(new Intent("main na show"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_navigation).getVisibility());
    }

    @Test
    public void tokenErrorSignsOutSilentlyAndLeavesNoFlagOrBadge() {
        Main main = start(false);
        // The mall flag and a news badge are set first, so the assertions show that the token
        // error clears them.
        AppLike.getAppLike().getShared().edit().putBoolean(AppLike.FLAG_DISABLE_MALL, true).commit();
        AppLike.getAppLike().setShowNews("action show news ZY", true);
        main.sendBroadcast(new Intent("token error no tip"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the broadcast, the stored token is null, Main is finishing, and neither the flag
        // nor the badge remains.
        assertNull(AppLike.getAppLike().getToken());
        assertTrue(main.isFinishing());
        assertFalse(AppLike.getAppLike().isDisableMall());
        assertFalse(AppLike.getAppLike().getShowNews("action show news ZY"));
    }
}
