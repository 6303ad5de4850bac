/*
 * Shows the shop page of the pad layout in a WebView loaded from the bundled asset new_zy.html
 * with appType=market and the token, user id, host and app version. onCreateView inflates an empty
 * layout once, then calls init to build the wrapper, a PictureProcess and handler, and
 * initReceiver to register a broadcast receiver. Broadcasts become page calls or Messages to
 * handler. The lifecycle methods report foreground and background to the page and set
 * Main.myListener while the fragment is visible. The receiver is unregistered in onDestroyView.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 商城
 */
public class ShopMarketFragmentS extends WebFragment implements Main.MyListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // dhost is the server value and rhost is that value followed by static/yxt/, so the server
        // value must end with a slash for the path to join.
        final String url = "file:///android_asset/new_zy.html?appType=market&token=" + appLike.getEncodeToken() + "&userid="
                + appLike.getBriretixUserId() + "&dhost=" + BriretixProp.getThrift_server() + "&rhost="
                + BriretixProp.getThrift_server() + "static/yxt/&androidVersion=" + BriretixProp.getApp_ver()
                + "&isAndroidPad=true";
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                webView.setWebContentsDebuggingEnabled(
                        (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(ShopMarketFragmentS.this, "upimeNative_");
                webView.addJavascriptInterface(ShopMarketFragmentS.this, "p403");
                webView.loadUrl(url);
            }
        });
        webView.init(getActivity());

        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(0);
        // handler receives the Messages sent by the receiver and by parseUpimeData, so it is
        // created before initReceiver runs.
        handler = new WeakHandler(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // Inflation, init and initReceiver run only on the first call, while view is still
            // null.
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
            initReceiver();
        }
        return view;
    }

    @Override
    @JavascriptInterface
    public void tokenError(String data) {

        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Sets the static listener to null without checking which fragment currently holds it.
        Main.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden clears the listener; shown sets it back to this.
        Main.myListener = hidden ? null : this;
    }

    @Override
    public boolean onBackPressed() {
        // The page handles back through window.nativeCourseBack(). The method returns true only
        // when inmain is false.
        if (webView != null)
            webView.evaluateJavascript("window.nativeCourseBack();", null);
        return !inmain;
    }


    BroadcastReceiver recv;

    public void initReceiver() {
        recv = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // "action show news ZY" calls window.updateZY(), and "punch_clock_upime" passes
                // its data extra to parseUpimeData. Success and fail both send FINISH_EDITOR with
                // the request extra as obj. "share_picture_success" sends SHARE_SUCCESS with no
                // obj, and any other action is ignored.
                String action = intent.getAction();
                if ("action show news ZY".equals(action)) {//ZY
                    webView.evaluateJavascript("window.updateZY();", null);
                } else if ("punch_clock_upime".equals(action)) {
                    String data = intent.getStringExtra("punch_clock_data");
                    parseUpimeData(data);
                } else if ("punch_clock_request_success".equals(action) || "punch_clock_request_fail".equals(action)) {
                    Message msg = new Message();
                    msg.what = FINISH_EDITOR;
                    msg.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(msg);
                } else if ("share_picture_success".equals(action)) {
                    Message msg = new Message();
                    msg.what = SHARE_SUCCESS;
                    handler.sendMessage(msg);
                }
            }
        };

        // The filter lists exactly the five actions that onReceive handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("punch_clock_upime");
        filter.addAction("punch_clock_request_success");
        filter.addAction("punch_clock_request_fail");
        filter.addAction("share_picture_success");
        mContext.registerReceiver(recv, filter);
    }

    public void parseUpimeData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing code defaults to -1 and shows the toast. For {"code":0,"obj":{"id":1}}, a
            // PUNCH_CLOCK message carrying the string {"id":1} goes to handler. For {"code":3}, a
            // short network-error toast appears. Malformed JSON is only printed.
            int code = json.optInt("code", -1);
            if (code == 0) {
                JSONObject obj = json.optJSONObject("obj");
                Message msg = new Message();
                msg.what = PUNCH_CLOCK;
                msg.obj = obj.toString();
                handler.sendMessage(msg);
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
        // Unregisters the same receiver instance that initReceiver registered on mContext.
        mContext.unregisterReceiver(recv);
    }

}
