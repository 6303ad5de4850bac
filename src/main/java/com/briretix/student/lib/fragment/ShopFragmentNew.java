/*
 * Hosts the market page, a local HTML asset, in a WebView and bridges it to native code.
 * onCreateView sets up picture handling, the WeakHandler, a broadcast receiver and permissions
 * before building the WebView, whose listener attaches it to the layout and loads a URL carrying
 * the token, user id, user type and server hosts. Broadcasts from the app become JavaScript calls
 * or handler messages, and lifecycle callbacks tell the page when the app enters the foreground or
 * background. The static Main.myListener slot is set on resume or when shown and cleared on pause
 * or when hidden. The receiver registered at creation is unregistered in onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopFragmentNew extends SinglePageFragment implements Main.MyListener {

    RelativeLayout view;
    public static final String NAVIGATE_USER = "navigate_to_user_fragment";
    public static final String GOTOMARKET = "go_to_market";
    BroadcastReceiver recv;
    /**
     * Set to "t" or "s" by initWebView and reused by loadProductDetail, which gets an empty
     * userType if it is called before initWebView.
     */
    String userType = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.shop_fragment_new_layout, container, false);
        mContext = getActivity();

        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(Configuration.ORIENTATION_PORTRAIT);

        // The handler must exist before initReceiver runs, because the receiver posts its
        // FINISH_EDITOR, SHARE_SUCCESS and PUNCH_CLOCK messages to it.
        handler = new WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        requestPermissions();
        initWebView(root);

        return root;
    }



    public void initWebView(View root) {
        if (appLike.isTeacher()) {
            userType = "t";
        } else {
            userType = "s";
        }

        // Example: with server value S, dhost is S and rhost is S + "static/yxt/". The token comes
        // from getEncodeToken, and every value is concatenated as-is with no further escaping.
        final String url = "file:///android_asset/new_zy.html?"
                + "appType=" + "market"
                + "&token=" + appLike.getEncodeToken()
                + "&userid=" + appLike.getBriretixUserId()
                + "&userType=" + userType
                + "&dhost=" + BriretixProp.getThrift_server()
                + "&rhost=" + BriretixProp.getThrift_server() + "static" + "/yxt/"
                + "&androidVersion=" + BriretixProp.getApp_ver();
        Log.d("zh", "商城: " + url);

        webView = new WebViewWrapper();
        // All WebView setup waits for onCompleted, which the wrapper calls after init. Content
        // debugging is on exactly when the app is built debuggable. The fragment is exposed to
        // page scripts under two names, upimeNative_ and p403, so either name can reach jumpTo.
        webView.setListener(new WebViewWrapper.Listener() {
            public void onCompleted() {
                super.onCompleted();

                RelativeLayout webParent = root.findViewById(R.id.shop_layout);
                webParent.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(
                        (root.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                webView.addJavascriptInterface(ShopFragmentNew.this, "upimeNative_");
                webView.addJavascriptInterface(ShopFragmentNew.this, "p403");
            }

            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(getActivity());
    }

    public void onResume() {
        // Tells the page it is in the foreground, then stores this fragment in the static
        // Main.myListener slot.
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        Main.myListener = this;
        super.onResume();
    }


    @Override
    public void onPause() {
        // The slot is cleared before super.onPause so Main no longer holds a paused fragment;
        // onHiddenChanged does the same when the fragment is hidden and restores it when shown.
        Main.myListener = null;
        super.onPause();

        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Main.myListener = null;
        } else {
            Main.myListener = this;
        }
    }

    /**
     * Reloads the whole page with the same query as initWebView plus productId, so it depends on
     * userType already being set.
     */
    public void loadProductDetail(String productId){
        String url = "file:///android_asset/new_zy.html?"
                + "appType=" + "market"
                + "&token=" + appLike.getEncodeToken()
                + "&userid=" + appLike.getBriretixUserId()
                + "&userType=" + userType
                + "&dhost=" + BriretixProp.getThrift_server()
                + "&rhost=" + BriretixProp.getThrift_server() + "static" + "/yxt/"
                + "&androidVersion=" + BriretixProp.getApp_ver()
                + "&productId=" + productId;
        webView.loadUrl(url);
    }

    /**
     * A null or empty id calls goToMarketProducts with no argument; any other id is first turned
     * into a JavaScript literal by toJsArgument.
     */
    public void goToMarketProducts(String productId){
        if(productId == null || productId.length() == 0){
            webView.evaluateJavascript("window.goToMarketProducts();", null);
        }
        else {
            webView.evaluateJavascript(String.format("window.goToMarketProducts(%s);", toJsArgument(productId)), null);
        }
    }

    /**
     * Example: "42" tokenizes to a Number and becomes goToMarketProducts(42). "abc" and "true" are
     * not Numbers, so JSONObject.quote makes them the string literals "abc" and "true", escaping
     * any quotes or backslashes so they stay inside the literal. Text the tokenizer rejects falls
     * through to the same quoting.
     */
    private static String toJsArgument(String value) {
        try {
            Object parsed = new JSONTokener(value).nextValue();
            if (parsed instanceof Number) {
                return JSONObject.numberToString((Number) parsed);
            }
        } catch (JSONException e) {
            // not a number, passed as a string literal below
        }
        return JSONObject.quote(value);
    }

    @JavascriptInterface
    public void jumpTo(String argv)
    {
        // JavaScript interface methods run on a WebView background thread, so the broadcast is
        // posted to the UI thread. argv is ignored, and every call sends NAVIGATE_USER.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.sendBroadcast(new Intent(NAVIGATE_USER));
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null){
            // The result of nativeBack() arrives asynchronously. When the script yields nothing,
            // the callback receives the text "null" and the WebView goes back itself. The return
            // value is computed at once from the inherited inmain flag, before the callback runs.
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if(s.equals("null"))
                        webView.goBack();
                }
            });
        }
        return !inmain;
    }

    public void initReceiver() {
        // Each action maps to one step. The ZY news action refreshes the page, punch-clock data
        // goes to parseUpimeData, request results and share success become handler messages, and
        // GOTOMARKET forwards its "data" extra to goToMarketProducts.
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action show news ZY".equals(action)) {
                    webView.evaluateJavascript("window.updateZY();", null);
                } else if ("punch_clock_upime".equals(action)) {
                    String data = intent.getStringExtra("punch_clock_data");
                    parseUpimeData(data);
                } else if ("punch_clock_request_success".equals(action) ||
                        "punch_clock_request_fail".equals(action)) {
                    Message message = new Message();
                    message.what = FINISH_EDITOR;
                    message.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(message);
                }else if("share_picture_success".equals(action)) {
                    Message message = new Message();
                    message.what = SHARE_SUCCESS;
                    handler.sendMessage(message);
                }else if(GOTOMARKET.equals(action)) {
                    String productId = intent.getStringExtra("data");
                    goToMarketProducts(productId);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("punch_clock_upime");
        filter.addAction("punch_clock_request_success");
        filter.addAction("punch_clock_request_fail");
        filter.addAction("share_picture_success");
        filter.addAction(GOTOMARKET);
        // Registered on the activity context; onDestroyView unregisters this same receiver, so the
        // two calls must stay paired.
        mContext.registerReceiver(recv, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the PictureProcess built with this fragment in onCreateView.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    public void parseUpimeData(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // A missing code defaults to -1 and counts as failure. Only code 0 sends the nested
            // "obj" object, as text, to the handler as PUNCH_CLOCK. Example:
            // {"code":0,"obj":{...}} posts the inner object, {"code":2} shows a network-error
            // toast, and non-JSON text only prints a stack trace.
            int code = obj.optInt("code", -1);
            if (code == 0) {
                obj = obj.optJSONObject("obj");
                Message message = new Message();
                message.what = PUNCH_CLOCK;
                message.obj = obj.toString();
                handler.sendMessage(message);
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(recv);
    }
}
