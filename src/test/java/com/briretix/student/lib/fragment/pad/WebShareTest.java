/*
 * Tests sharing from web screens to WeChat and QQ through the share bridge of the shop and
 * test-report fragments. A share call takes a JSON array of options and, optionally, a callback. A
 * type of 0 shares a base64 picture, 1 shares a page to WeChat and 2 shares a page to QQ. WeChat's
 * reply is built with the SDK's own Resp and channel, and the intent it starts is handed to
 * WXEntryActivity. Refusals and missing apps are checked through the latest toast, and outgoing QQ
 * shares through the activities the shop screen started.
 */
package com.briretix.student.lib.fragment.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;

import com.briretix.student.lib.Pages;
import com.briretix.student.lib.R;
import com.briretix.student.lib.Session;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.ShopFragmentNew;
import com.briretix.student.lib.fragment.TestReproterFragment;
import com.briretix.student.lib.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.function.Consumer;

/** Job 1: sharing a page or a picture to WeChat and QQ, and WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class WebShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private fragmentContainer shopScreen;
    private ShopFragmentNew shop;

    @Before
    public void openShop() {
        Session.signIn(false);
        shopScreen = Pages.open("shop", new Intent());
        // Each test starts signed in on a fresh shop screen, and every share call goes through
        // this fragment.
        shop = Pages.bridge(shopScreen, "upimeNative_");
    }

    private String toast() {
        // Toasts are posted to the looper, so it is idled before reading the latest one.
        Pages.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the WeChat app sends back to WXEntryActivity after a share, through the SDK's channel. */
    private Intent weChatAnswers(int errCode) {
        // The reply is written into a Bundle, and the SDK's channel sends it to this app's package
        // with the sendresp content.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send must succeed, otherwise no intent is started and the caller would get null.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void sharedPictureAnswersThePageWhenWeChatSaysItWent() throws Exception {
        String picture = Base64.encodeToString(Pages.png(60, 80), Base64.NO_WRAP);
        shop.share("[{\"type\":0,\"imgData\":\"" + picture + "\"},\"shareCb\"]");

        // errCode -2 closes the activity without calling the page back.
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(-2)).setup().get();
        assertTrue(cancelled.isFinishing());
        assertFalse(Pages.lastJs(shopScreen).contains("shareCb"));

        WXEntryActivity done = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(0)).setup().get();
        assertTrue(done.isFinishing());
        // errCode 0 calls back the callback saved by share and clears the stored image data to an
        // empty string.
        assertEquals("window.__record_callback(\"shareCb\");", Pages.lastJs(shopScreen));
        assertEquals("", WebFragment.imageData);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: no picture, no bitmap
    public void pageShareToWeChatNeedsAShortTitleAndWeChat() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into the image URL.
        HttpServer thumbs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Pages.png(300, 300);
        thumbs.createContext("/t.png", x -> {
            x.sendResponseHeaders(200, png.length);
            x.getResponseBody().write(png);
            x.close();
        });
        // This path answers with two bytes that decode to no picture.
        thumbs.createContext("/none", x -> {
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("no".getBytes());
            x.close();
        });
        thumbs.start();
        try {
            String page = "{\"type\":1,\"imgUrl\":\"http://127.0.0.1:" + thumbs.getAddress().getPort()
                    + "/t.png\",\"url\":\"http://x/p?a=1\",\"desc\":\"d\",\"title\":\"";
            // A title of 171 copies of one character is refused with the too-long toast before
            // anything else happens.
            shop.share("[" + page + new String(new char[171]).replace('\0', '长') + "\"}]");
            String tooLong = app.getString(R.string.share_title_too_long);
            Session.await("title refused", () -> tooLong.equals(toast()));

            // A short title passes, but WeChat is not installed, so the install toast follows.
            shop.share("[" + page + "作业\"}]");
            String install = app.getString(R.string.install_wechat_share);
            Session.await("no WeChat", () -> install.equals(toast()));

            // A link that is no picture: the page goes without a thumbnail, from either screen.
            String noPicture = "[" + page.replace("t.png", "none") + "作业\"}]";
            TestReproterFragment report = Pages.bridge(Pages.open("test_reporter", new Intent()), "upimeNative_");
            for (Consumer<String> share : Arrays.<Consumer<String>>asList(shop::share, report::share)) {
                // Resetting first keeps a toast from the previous pass from satisfying this pass's
                // wait.
                ShadowToast.reset();
                share.accept(noPicture);
                Session.await("no WeChat, no thumbnail", () -> install.equals(toast()));
            }
        } finally {
            thumbs.stop(0);
        }
    }

    private Intent toQq() {
        // Drains the started activities until one is addressed to the QQ package, and returns null
        // once none are left.
        for (Intent i; (i = shadowOf(shopScreen).getNextStartedActivity()) != null; ) {
            if ("com.tencent.mobileqq".equals(i.getPackage())) return i;
        }
        return null;
    }

    @Test
    public void qqShareGoesToTheQqAppWhenItIsInstalled() {
        String page = "[{\"type\":2,\"imgUrl\":\"http://x/i.png\",\"url\":\"http://x/p?a=1\",\"title\":\"T\",\"desc\":\"D\"}]";
        shop.share(page);
        // Without the QQ package installed, sharing only toasts and starts nothing for QQ.
        assertEquals(app.getString(R.string.install_qq_share), toast());
        assertEquals(null, toQq());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once the package is installed, the same share call starts QQ directly.
        shadowOf(app.getPackageManager()).installPackage(qq);
        shop.share(page);
        Intent toQq = toQq();
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals(1, toQq.getIntExtra("req_type", 0));
        // The shared URL gets td_channelid=qq appended after its existing query.
        assertEquals("http://x/p?a=1&td_channelid=qq", toQq.getStringExtra("targetUrl"));
        assertEquals("http://x/i.png", toQq.getStringExtra("imageUrl"));
    }
}
