/*
 * Wraps one system WebView for the app's pages: init creates it and tells the Listener,
 * setProperty sets its settings and clients, and the other calls forward to it. Calls that act on
 * the loaded page (loadUrl, goBack, evaluateJavascript, destroy) pass through onMain, which runs
 * them on the main thread and drops them while the view is missing or already destroyed. loadUrl
 * always queues its work; the others run at once when the caller is already on the main thread.
 * The remaining calls use webView directly, so init must come first.
 */
package com.briretix.student.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web page: a system WebView with the settings and threading the pages need.
 */
public class WebViewWrapper {

    /**
     * Callbacks with empty bodies, so a subclass overrides only the ones it needs; the field
     * starts with a plain instance, so init works without setListener.
     */
    public static class Listener {
        /** The WebView exists; called from init before it returns. */
        public void onCompleted() {
        }

        /**
         * Runs for each finished load, so it can fire many times for one wrapper.
         */
        public void onPageFinished() {
        }
    }

    /** True for the system WebView, the only one this wrapper uses. */
    public boolean isSystemCore = true;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener = new Listener();
    private WebView webView;
    /**
     * Read and written only inside runnables on the main thread; once it is set, onMain discards
     * every later runnable, including ones already queued.
     */
    private boolean destroyed;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A listener set after this call misses onCompleted.
     */
    public void init(Context context) {
        webView = new WebView(context);
        listener.onCompleted();
    }

    public View getWebView() {
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setProperty() {
        WebSettings s = webView.getSettings();
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowFileAccessFromFileURLs(true);
        s.setAllowUniversalAccessFromFileURLs(true);
        // Pages served over https may still load http resources, and media may start without a
        // tap.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        s.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false lets this WebView load every link itself instead of handing it to another
                // app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    public void setWebContentsDebuggingEnabled(boolean enabled) {
        // A static setting: it applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /** Loads on the next turn of the main thread, so bridges added right after are seen. */
    public void loadUrl(final String url) {
        onMain(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, true);
    }

    public void goBack() {
        onMain(new Runnable() {
            @Override
            public void run() {
                webView.goBack();
            }
        }, false);
    }

    /** Runs the script on the main thread; the callback gets JSON text, never null. */
    public void evaluateJavascript(final String script, final ValueCallback<String> callback) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A null callback stays null, so the script runs without a wrapper.
                webView.evaluateJavascript(script, callback == null ? null : new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        callback.onReceiveValue(value == null ? "null" : value);
                    }
                });
            }
        }, false);
    }

    public void destroy() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Detached before destroy, so the parent does not keep a destroyed view in its
                // layout.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                destroyed = true;
            }
        }, false);
    }

    private void onMain(final Runnable r, boolean post) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is queued, so a destroy that ran in
                // between cancels work already posted.
                if (webView != null && !destroyed) r.run();
            }
        };
        // Off the main thread, or when post is asked for, the work waits its turn on the main
        // handler; on the main thread without post it runs inline.
        if (!post && Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            main.post(guarded);
        }
    }
}
