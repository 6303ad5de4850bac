/*
 * Hosts a web-based test report page in a web view and bridges it to native navigation, back
 * handling and sharing. initWebView builds the page address from the fragment arguments and the
 * logged-in user, then attaches and loads the web view once its wrapper reports it is ready,
 * exposing this fragment to the page's script. The page calls back through the
 * @JavascriptInterface methods to close the screen, signal a token error, or share to WeChat or
 * QQ. Back presses are forwarded to the page's window.nativeBack only while this fragment is
 * registered as the container's static back listener, which holds between onResume and onPause and
 * while it is not hidden.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the container's BackListener, so onBackPressed is called while this fragment sits in
 * fragmentContainer.myListener.
 */
public class TestReproterFragment extends BaseFragment implements fragmentContainer.BackListener{

    Context mContext;
    String name;
    String recordId;
    Long createTime;
    int duration;
    /**
     * Holds the last answer from the page's nativeBack. onBackPressed returns it, so it starts
     * false and the first back press is reported as not handled.
     */
    boolean backHandled = false;

    WebViewWrapper webView;
    IWXAPI wxApi;
    /**
     * Share target read from the page's JSON: 0 sends to a WeChat chat, 1 to the WeChat timeline
     * and 2 to QQ. It is static, so it keeps the last share's value across instances, and it stays
     * -1 until the first share.
     */
    public static int type = -1;
    Tencent mTencent;
    /**
     * Base64 picture from the last share request, or empty when the request carried none; static
     * like type.
     */
    public static String imageData = "";
    /**
     * Set from the second element of the share array, and only when the request carries imgData.
     */
    String shareCallBack = "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.test_reporter_paper, container, false);
        mContext = getActivity();
        // Arguments are required because getArguments() is dereferenced directly. A missing
        // createTime or duration defaults to 0, while a missing name or recordId stays null and
        // reaches the URL as the text null through string concatenation.
        Bundle bundle = getArguments();
        name = bundle.getString("recordName");
        recordId = bundle.getString("recordId");
        createTime = bundle.getLong("createTime", 0);
        duration = bundle.getInt("duration", 0);

        initWebView(rootView);
        return rootView;
    }

    public void initWebView(final View view) {

        String userType = "s";
        if (appLike.isTeacher())
            userType = "t";

        // The values are appended unencoded, so they must already be valid inside a query string.
        // For example, a teacher opening record 42 gets userType=t&name=...&recordId=42.
        final String url = BriretixProp.getThrift_server() + "static/yxt/?appType=livereport&token=" + appLike.getEncodeToken() + "&createTime=" + createTime
                + "&userType=" + userType + "&name=" + name + "&recordId=" + recordId + "&userId=" + appLike.getBriretixUserId()
                + "&androidVersion=" + BriretixProp.getApp_ver()
                + "&duration=" + duration;
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                // The web view only exists once the wrapper reports completion, so attaching it to
                // the layout and loading the page happen here rather than right after init.
                super.onCompleted();
                RelativeLayout root = view.findViewById(R.id.reporter);
                root.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Remote debugging of page content is switched on only for debuggable builds, as
                // read from the application flags.
                webView.setWebContentsDebuggingEnabled(
                        (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                // The page reaches the methods marked @JavascriptInterface under the name
                // upimeNative_.
                webView.addJavascriptInterface(TestReproterFragment.this, "upimeNative_");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        // Starts the asynchronous setup that ends in onCompleted above.
        webView.init(getActivity());
    }

    @JavascriptInterface
    public void navigationBack(String argv) {
        // Closes the whole hosting activity rather than just removing this fragment.
        getActivity().finish();
    }

    @JavascriptInterface
    public void tokenError(String argv) {
        // Signals a token failure to the rest of the app through a broadcast that carries only the
        // action string.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the web view together with this fragment's view. onResume and onPause rely on
        // webView existing, which holds between onCreateView and this point.
        webView.destroy();
    }

    @Override
    public boolean onBackPressed() {
        // The page answers asynchronously, so the returned value reflects the previous answer
        if (webView != null) {
            // evaluateJavascript reports the script's result as a JSON string, so a boolean from
            // the page arrives as "true" or "false". Any other result, such as "null", leaves
            // backHandled unchanged and does nothing.
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value.equals("true")) {
                        backHandled = true;
                        Log.e("xx", "true");
                    } else if (value.equals("false")) {
                        backHandled = false;
                        // On "false" the page declined the back press, so the activity is closed
                        // here from inside the callback.
                        getActivity().finish();
                        Log.e("xx", "false");
                    }
                }
            });
        }
        return backHandled;
    }

    @Override
    public void onResume() {
        // Tells the page the app came to the foreground, then claims the container's single static
        // listener slot so back presses reach this fragment.
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        fragmentContainer.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        // The fragment unregisters before pausing so back presses stop reaching a fragment that is
        // leaving the screen. The page is then told the app went to the background.
        fragmentContainer.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Mirrors the pause and resume registration so that only a visible fragment receives back
        // presses.
        if(hidden){
            fragmentContainer.myListener = null;
        }else{
            fragmentContainer.myListener = this;
        }
    }

    @JavascriptInterface
    public void share(String data) {

        // The WeChat API is created and registered once per fragment and then reused, while a new
        // QQ instance is created on every share.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getActivity(), getString(R.string.wx_app_id), true);
            Log.e("xxxx", getString(R.string.wx_app_id));
            wxApi.registerApp(getString(R.string.wx_app_id));
        }

        mTencent = Tencent.createInstance(getString(R.string.qq_app_id), getActivity().getApplicationContext());
        Log.e("xxxx", getString(R.string.qq_app_id));

        try {
            final JSONObject jsonObject;
            // data must be a JSON array whose first element is the share object. Its fields type,
            // imgUrl, imgData, url, title and desc select and fill the share. Any parse or file
            // error falls to the outer catch, which only prints a stack trace.
            JSONArray jsonarray = new JSONArray(data);

            jsonObject = new JSONObject(jsonarray.get(0).toString());
            type = jsonObject.optInt("type", 0);

            String imgUrl = jsonObject.optString("imgUrl");
            imageData = jsonObject.optString("imgData");
            if (!imageData.equals("")) {
                shareCallBack = jsonarray.get(1).toString();
            }

            Bitmap bmp = null;
            String path = "";
            // A Base64 picture is decoded and written to share.jpg at the root of external storage
            // at full JPEG quality. The file path feeds the QQ picture share and the bitmap feeds
            // the WeChat picture share.
            if (!imageData.equals("")) {
                byte[] bytes = android.util.Base64.decode(imageData,
                        android.util.Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                path = Environment.getExternalStorageDirectory()
                        .getPath() + "/share.jpg";
                File file = new File(path);
                if (!file.exists())
                    file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }

            // For types 0 and 1, a non-empty imgUrl shares a web page link and an empty one shares
            // the decoded picture.
            switch (type){
                case 0:
                case 1:
                    if (!imgUrl.equals("")) {

                        // An imgUrl of "undefined" sends the link without a thumbnail. Any other
                        // value is first downloaded on a background thread.
                        if (!imgUrl.equals("undefined")){

                            // completeImage runs on the download thread, which is why every toast
                            // inside it goes through runOnUiThread. It runs only if the download
                            // succeeds.
                            returnBitMap(imgUrl, new BitmapURLInterface() {
                                @Override
                                public void completeImage(Bitmap netBitmap) {
                                    WXWebpageObject webpage = new WXWebpageObject();
                                    // The channel tag is appended with &, so the page's url must
                                    // already carry a query. For example, type 0 turns .../r?id=7
                                    // into .../r?id=7&td_channelid=wechat_session.
                                    webpage.webpageUrl = jsonObject.optString("url") + (type == 0 ? "&td_channelid=wechat_session" : "&td_channelid=wechat_moments");
                                    WXMediaMessage msg = new WXMediaMessage(webpage);
                                    try {
                                        String title = jsonObject.optString("title");
                                        // The limits count UTF-8 bytes, not characters. A title of
                                        // 200 Chinese characters takes 600 bytes and exceeds 512,
                                        // so a toast is shown and nothing is sent. The 1024-byte
                                        // description limit below works the same way.
                                        if (title.getBytes("utf-8").length > 512){
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showShort(mContext, R.string.share_title_too_long);
                                                }
                                            });

                                            return;
                                        }else
                                            msg.title = jsonObject.optString("title");

                                        String description = jsonObject.optString("desc");
                                        if (description.getBytes("utf-8").length > 1024){
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showShort(mContext, R.string.share_descrioption_too_long);
                                                }
                                            });

                                            return;
                                        }else msg.description = jsonObject.optString("desc");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The downloaded bitmap is recycled once the 150x150 thumbnail
                                    // is made (unless it is that thumbnail), so it must not be used
                                    // after this line. A link that decodes to no picture shares the
                                    // page without a thumbnail.
                                    if (netBitmap != null) {
                                        Bitmap thumb = Bitmap.createScaledBitmap(netBitmap, 150, 150, true);
                                        if (thumb != netBitmap) netBitmap.recycle();
                                        msg.setThumbImage(thumb);
                                    }
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = "briretix share";
                                    req.message = msg;
                                    req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                                    // A false result from sendReq is shown to the user as a prompt
                                    // to install WeChat.
                                    if(!wxApi.sendReq(req)){
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showShort(mContext, R.string.install_wechat_share);
                                            }
                                        });
                                    }
                                }
                            });


                        }else{
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = jsonObject.optString("url") + (type == 0 ? "&td_channelid=wechat_session" : "&td_channelid=wechat_moments");
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            try {
                                String title = jsonObject.optString("title");
                                if (title.getBytes("utf-8").length > 512){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, R.string.share_title_too_long);
                                        }
                                    });

                                    // This branch runs on the calling thread, so return here
                                    // leaves share itself rather than a callback.
                                    return;
                                }else
                                    msg.title = jsonObject.optString("title");

                                String description = jsonObject.optString("desc");
                                if (description.getBytes("utf-8").length > 1024){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, R.string.share_descrioption_too_long);
                                        }
                                    });

                                    return;
                                }else msg.description = jsonObject.optString("desc");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "briretix share";
                            req.message = msg;
                            req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            wxApi.sendReq(req);
                        }

                    } else {
                        // This branch relies on imgData having been decoded into bmp above. The
                        // image object and a 120x150 thumbnail are both built from bmp before it
                        // is recycled.
                        WXImageObject imgObj = new WXImageObject(bmp);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;

                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true);
                        bmp.recycle();
                        msg.setThumbImage(thumbBmp);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "briretix_share_img";
                        req.message = msg;
                        req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        wxApi.sendReq(req);
                    }
                    break;
                case 2:

                    try {

                        // QQ sharing first checks that the QQ app is installed. If it is not, the
                        // user sees a toast and share returns.
                        boolean check = isQQClientAvailable(mContext);
                        if(!check){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(mContext, R.string.install_qq_share);
                                }
                            });

                            return;
                        }

                        if (!imgUrl.equals("")) {
                            // Builds a link share with title, summary and targetUrl, where
                            // targetUrl gets &td_channelid=qq. The image is added only when imgUrl
                            // is not the text undefined.
                            Bundle b = new Bundle();
                            b.putInt("req_type", 1);
                            b.putString("title", jsonObject.optString("title"));
                            b.putString("summary", jsonObject.optString("desc"));
                            b.putString("targetUrl", jsonObject.optString("url") + "&td_channelid=qq");
                            if (!imgUrl.equals("undefined"))
                                b.putString("imageUrl", imgUrl);
                            mTencent.shareToQQ(getActivity(), b, null);
                        } else {
                            Bundle b = new Bundle();
                            // The picture share passes the local share.jpg path, which is set only
                            // when imgData was present; otherwise the path is empty.
                            b.putString("imageLocalUrl", path);
                            b.putString("appName", "briretix");
                            b.putInt("req_type", 5);
                            mTencent.shareToQQ(getActivity(), b, null);
                        }
                    } catch (Exception e) {

                        // Any exception from the QQ calls is shown as the install prompt, whatever
                        // its cause.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(mContext, R.string.install_qq_share);
                            }
                        });

                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every installed package for an exact match on the QQ package name. It returns true on
     * the first match, and false when the list is null or holds no match.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Downloads on a new thread and hands the decoded bitmap to the callback on that same thread.
     * The bitmap is null when the bytes are not an image. A malformed URL or an I/O failure only
     * prints a stack trace and never calls the callback, so no share follows.
     */
    public void returnBitMap(final String url, final BitmapURLInterface bitmapInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL imageUrl = null;
                try {
                    imageUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    bitmapInterface.completeImage(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Receives the image downloaded by returnBitMap; the bitmap may be null.
     */
    interface BitmapURLInterface{
        void completeImage(@Nullable Bitmap bitmap);
    }

}
