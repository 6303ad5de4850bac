/*
 * Shows the messages page in a WebView loaded from the server path static/yxt/ with
 * appType=messagecontent and the encoded token. onCreateView inflates an empty layout once and
 * calls init. init builds the wrapper, and when the wrapper is ready it attaches the view, enables
 * JavaScript, exposes this fragment under two bridge names and loads the page.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

/**
 消息页面
 */
public class MessageFragment extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // Returns early if a web view already exists, so only one is built per fragment.
        if (webView != null)
            return;
        final String value = BriretixProp.getThrift_server() + "static/yxt/?appType=messagecontent&token=" + AppLike.getAppLike().getEncodeToken() + "&isAndroidPad=true";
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
                // Both bridge names point at this fragment, so the page reaches tokenError through
                // either.
                webView.addJavascriptInterface(MessageFragment.this, "upimeNative_");
                webView.addJavascriptInterface(MessageFragment.this, "p403");
                webView.loadUrl(value);
            }
        });
        webView.init(getActivity());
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
    public void tokenError(String data) {

        // The data argument is ignored; only "token error no tip" is broadcast.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

}
