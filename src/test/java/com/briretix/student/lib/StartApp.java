/*
 * Runs the app once to look at it. It starts StandInServer on the configured address, signs in,
 * and builds Main. It then prints the visible tabs with the checked one marked, the URL loaded in
 * the main page, and the path of a PNG of the screen. Native graphics mode lets the decor view
 * draw into a real bitmap. The server is stopped in finally, whatever fails in between.
 */
package com.briretix.student.lib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.briretix.server.StandInServer;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app in its host, Robolectric, signed in with -Drole=student
 * or teacher, with the server stand-in running; prints the tabs and the page, saves the screen.
 * Normal test runs skip it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Only the exact value "teacher" signs in as a teacher, and any other value signs in as a
        // student. The raw value still goes into the printed text and the file name.
        String role = System.getProperty("role", "student");
        StandInServer server = Session.startServer();
        try {
            Session.signIn("teacher".equals(role));
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500); // the hotline button is added after 300 ms
            shadowOf(Looper.getMainLooper()).idle();

            List<String> tabs = new ArrayList<>();
            for (NavigButton nb : Session.shownTabs(main.findViewById(R.id.fl_navigation))) {
                // Each label comes from the button's text child, and " (shown)" marks the checked
                // tab.
                tabs.add(((android.widget.TextView) nb.findViewById(R.id.text)).getText()
                        + (nb.getChecked() ? " (shown)" : ""));
            }
            System.out.println("Signed in as: " + role);
            System.out.println("Tabs: " + tabs);
            System.out.println("Page: " + shadowOf(Session.webView(main.findViewById(R.id.fl_main))).getLastLoadedUrl());

            View screen = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and createBitmap throws if either
            // side is zero.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory. There is one file per role, truncated
            // on each run.
            File png = new File("target/start-" + role + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
