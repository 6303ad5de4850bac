/*
 * Shows the teaching center, a page served from the Thrift server, in a WebView and exposes native
 * actions to it under the name BriretixJSBridge. initWebView builds the page URL from the server,
 * token, user type and user id, and the wrapper's listener attaches and loads it once init
 * completes. Page scripts can start the P403 player, launch a live class in upimeActivity, report
 * a token error, or toggle fullscreen. Toggling fullscreen flips the inmain flag, whose negation
 * onBackPressed returns. Main.myListener is set on resume when visible or when the fragment is
 * shown, and cleared on pause or when hidden.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上课 fragment
 */

public class TeachingFragment extends BaseFragment implements Main.MyListener{
    Context mContext;
    /**
     * Created in initWebView during onCreateView; the lifecycle callbacks and onBackPressed call
     * into it.
     */
    WebViewWrapper webView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_teaching, container, false);
        mContext = getActivity();

        initWebView(root);
        return root;
    }

    public void initWebView(View root) {
        String userType = "s";
        if (AppLike.getAppLike().isTeacher()) {
            userType = "t";
        }

        // With server value S this yields S + "static/yxt/?appType=teachingcenter&token=...".
        // userType is "t" for teachers and "s" otherwise, and the values are concatenated without
        // escaping.
        final String url =  BriretixProp.getThrift_server() + "static/yxt/" + "?appType=teachingcenter" +
                "&token=" + AppLike.getAppLike().getEncodeToken() + "&userType=" + userType +
                "&userId=" + AppLike.getAppLike().getBriretixUserId()+ "&androidVersion=" + BriretixProp.getApp_ver();

        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            public void onCompleted() {
                super.onCompleted();

                RelativeLayout webParent = root
                        .findViewById(R.id.teaching_layout_new);
                webParent.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(
                        (root.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                webView.addJavascriptInterface(TeachingFragment.this, "BriretixJSBridge");
            }

            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(getActivity());
    }

    @Override
    public void onResume() {
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // The slot is claimed here only while visible, so a hidden instance resuming with its
        // activity does not take it; onHiddenChanged claims it later when the fragment is shown.
        if(isVisible())
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        Main.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            Main.myListener = null;
        }else {
            Main.myListener = this;
        }
    }

    /**
     * Hands the URL-encoded play list to the native P403 player when the code is 5.
     */
    @JavascriptInterface
    public void upimeBridge_player(int argvCode, final String argv){
        if(argvCode == 5){
            Intent intent = new Intent();
            String p403List = null;
            try {
                // UTF-8 is a standard Java charset, so the catch is not expected to run; if it
                // did, the extra would be null.
                p403List = URLEncoder.encode(argv,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent.putExtra("P403_list", p403List);
            WebWrapper.startP403Player(mContext, intent);
        }
    }

    @JavascriptInterface
    public void upimeBridge_launch(String argv) {
        String data = null;
        try {
            // The class info is URL-encoded so it fits in the query string. For example, {"a":1}
            // becomes %7B%22a%22%3A1%7D before it is appended as clsinfo to appLike's live-class
            // URL.
            data = URLEncoder.encode(argv,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = appLike.getLiveclassUrl() + "&token=" + appLike.getEncodeToken() + "&clsinfo=" + data
                + "&userid=" + appLike.getBriretixUserId();

        Intent intent = new Intent();
        intent.putExtra("liveclassUrl", url);
        intent.setClass(getActivity(), upimeActivity.class);
        startActivity(intent);
    }

    /**
     * True in the normal layout. requireFullscreen sets it false on entering fullscreen and true
     * on leaving, and onBackPressed returns its negation.
     */
    boolean inmain = true;
    @JavascriptInterface
    public void tokenError(String argv){
        // argv is ignored; every call sends the same broadcast action.
        Intent intent = new Intent("token error no tip");
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void requireFullscreen(String argv){

        // Accepts a JSON array whose first element is a boolean, such as "[true]", or the bare
        // text "true". Anything else, including "TRUE" or an array that fails to parse, leaves
        // flag false and sends the "main na show" broadcast.
        boolean flag = false;
        if(argv.startsWith("[")){
            try {
                JSONArray jsonArray = new JSONArray(argv);
                flag = (boolean)jsonArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            flag = argv.equals("true");
        }
        if(flag){
            inmain = false;
            getActivity().sendBroadcast(new Intent("main na hide"));
        }
        else{
            inmain = true;
            getActivity().sendBroadcast(new Intent("main na show"));
        }
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null){
            // No callback is passed, so the page alone decides how to go back. The result is
            // !inmain, which is true while the page is fullscreen.
            webView.evaluateJavascript("window.nativeBack();", null);
        }
        return !inmain;
    }
}
