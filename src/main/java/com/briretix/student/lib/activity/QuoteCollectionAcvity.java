package com.briretix.student.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;
import com.google.gson.Gson;

/**
 * Hosts the web app's collection page (appType=collection), where a file is picked to quote in a
 * grading. The page picks with {@code upimeNative_.checkedCollection(JSON.stringify(file))}, file
 * being {"_id","location","locationPath","duration"}: the screen broadcasts "checked_collection"
 * with it as a CommonFileEntity (extra "collection") and closes. The page's own back button calls
 * {@code upimeNative_.navigationBack("")}.
 */
public class QuoteCollectionAcvity extends BaseActivity {

    public static final String CHECKED_COLLECTION = "checked_collection";

    private WebViewWrapper webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = BriretixProp.getThrift_server() + "static/yxt/?isAndroidPad=true&appType=collection&token="
                + appLike.getEncodeToken() + "&userId=" + appLike.getBriretixUserId();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                setContentView(webView.getWebView());
                webView.setProperty();
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(QuoteCollectionAcvity.this, "upimeNative_");
                webView.addJavascriptInterface(QuoteCollectionAcvity.this, "p403");
                webView.loadUrl(url);
            }
        });
        webView.init(this);
    }

    /** The page picked a file; bridge calls arrive on a WebView thread. */
    @JavascriptInterface
    public void checkedCollection(String json) {
        final CommonFileEntity file = new Gson().fromJson(json, CommonFileEntity.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(CHECKED_COLLECTION).putExtra("collection", file));
                finish();
            }
        });
    }

    @JavascriptInterface
    public void navigationBack(String json) {
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
