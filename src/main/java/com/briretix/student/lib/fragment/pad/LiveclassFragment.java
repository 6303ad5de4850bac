/*
 * Shows a live class page whose address is passed in through the fragment arguments. init builds
 * the wrapper once, and on completion the wrapper attaches the web view, exposes this fragment to
 * JavaScript and loads that address. The page asks for fullscreen changes through
 * requireFullscreen, which this fragment turns into broadcasts.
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

import org.json.JSONArray;
import org.json.JSONException;

public class LiveclassFragment extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        if (webView != null)
            return;
        // The arguments bundle must be set before onCreateView. A missing "url" key gives an empty
        // string.
        url = getArguments().getString("url", "");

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
                webView.addJavascriptInterface(LiveclassFragment.this, "upimeNative_");
                webView.addJavascriptInterface(LiveclassFragment.this, "p403");
                webView.loadUrl(url);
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
    public void requireFullscreen(String data) {
        try {
            // Expects a JSON array whose first element is a boolean. [true] broadcasts "main na
            // hide" and [false] broadcasts "main na show". An empty array or bad JSON is printed
            // and sends nothing.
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
    public void tokenError(String data) {

        // The data argument is ignored; only "token error no tip" is broadcast.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

}
