/*
 * Shows the personal info page in a WebView loaded from the bundled asset new_zy.html with
 * appType=userinfo, the token, user id, host and app version. onCreateView inflates an empty
 * layout once and calls init. init builds the wrapper, a PictureProcess and handler. The page
 * calls back to request fullscreen changes, to log out and to report token errors.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONArray;
import org.json.JSONException;

/**
 我 页面
 */
public class PersonalInfoFragment extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // rhost is the server value followed by static/yxt/, while dhost is the server value
        // alone.
        final String url = "file:///android_asset/new_zy.html?appType=userinfo&token=" + appLike.getEncodeToken() + "&userid="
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
                webView.addJavascriptInterface(PersonalInfoFragment.this, "upimeNative_");
                webView.addJavascriptInterface(PersonalInfoFragment.this, "p403");
                webView.loadUrl(url);
            }
        });
        webView.init(getActivity());

        // Picture results return through onActivityResult, which forwards each one to this
        // PictureProcess.
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(0);
        handler = new WeakHandler(this);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        return view;
    }

    @Override
    @JavascriptInterface
    public void requireFullscreen(String data) {
        try {
            // Expects a JSON array whose first element is a boolean. true broadcasts "main na
            // hide" and false broadcasts "main na show". An empty array or bad JSON is printed and
            // sends nothing.
            JSONArray json = new JSONArray(data);
            boolean full = (boolean) json.get(0);
            if (full)
                getActivity().sendBroadcast(new Intent("main na hide"));
            else
                getActivity().sendBroadcast(new Intent("main na show"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    @JavascriptInterface
    public void upimeBridge_logout(String data) {
        // The data argument is ignored; appLike.loginOut runs with the hosting activity.
        appLike.loginOut(getActivity());
    }


    @Override
    @JavascriptInterface
    public void tokenError(String data) {

        getActivity().sendBroadcast(new Intent("token error no tip"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to mPictureProcess after super, whatever the request code.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }
}
