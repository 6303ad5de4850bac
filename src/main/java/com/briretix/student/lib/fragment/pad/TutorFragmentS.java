/*
 * Hosts the newqa web page from the thrift server in a WebViewWrapper, built lazily when the
 * fragment's empty layout is first inflated. The fragment is exposed to page scripts as a
 * JavaScript bridge. Its requireFullscreen and tokenError methods turn page requests into app-wide
 * broadcasts. Lifecycle callbacks mirror StudentZyFragment: resume takes the static
 * Main.myListener and notifies the page, pause and hide release it, and back presses go to the
 * page first.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import org.json.JSONArray;
import org.json.JSONException;

public class TutorFragmentS extends WebFragment implements Main.MyListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  private void init() {
    // Guards against building a second WebView when init runs again for this instance.
    if (webView != null)
      return;
    // The token is appended without URL-encoding, and the server prefix must end with a slash for
    // "static/yxt/" to join correctly.
    final String url = BriretixProp.getThrift_server() + "static/yxt/?appType=newqa&token=" + AppLike.getAppLike().getEncodeToken()  +"&isAndroidPad=true";
    // local debug address, not loaded
    String localUrl = "http://192.168.0.31:9000/?appType=newqa&token=" + AppLike.getAppLike().getToken()  +"&isAndroidPad=true";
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
        webView.addJavascriptInterface(TutorFragmentS.this, "upimeNative_");
        webView.addJavascriptInterface(TutorFragmentS.this, "p403");
        webView.loadUrl(url);
      }
    });

    webView.init(getActivity());
  }

  @SuppressWarnings("deprecation")
	@Override
  public void onResume() {
    super.onResume();
    Main.myListener = this;
    // On every resume the page is asked to refresh its content and is then told the app is in the
    // foreground.
    webView.evaluateJavascript("javascript:__record_callback('refreshQA');", null);
    webView.evaluateJavascript("window.applicationEnterForeground();" ,null);

  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (view == null) {
      view = inflater.inflate(R.layout.fragment_empty, container, false);
      init();
    }
    return view;
  }

  @Override
  @JavascriptInterface
  public void requireFullscreen(String msg) {
    try {
      JSONArray jsonArray = new JSONArray(msg);
      // The first array element must be a JSON boolean. For example, "[true]" broadcasts "main na
      // hide" and "[false]" broadcasts "main na show". Malformed text or "[]" throws
      // JSONException, which is only logged.
      if ((Boolean) jsonArray.get(0)) {
        getActivity().sendBroadcast(new Intent("main na hide"));
      } else {
        getActivity().sendBroadcast(new Intent("main na show"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  @JavascriptInterface
  public void tokenError(String msg) {
    // The message argument is unused; the broadcast alone signals the token problem.
    getActivity().sendBroadcast(new Intent("token error no tip"));
  }

  @Override
  public void onPause() {
    // The listener is cleared only when it still refers to this fragment; the page hears about the
    // background after super.onPause.
    if (Main.myListener == this) Main.myListener = null;
    super.onPause();
    webView.evaluateJavascript("window.applicationEnterBackground();",null);

  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    Main.myListener = hidden ? null : this;
  }

  @SuppressWarnings("deprecation")
	@Override
  public boolean onBackPressed() {
    if (webView != null) {
      // Unlike StudentZyFragment, nothing is recorded here. Any answer other than "true" moves the
      // task to the background.
      webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
          if (!s.equals("true")) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                getActivity().moveTaskToBack(true);
              }
            });
          }
        }
      });
      // The result is reported as handled before the page replies. Only a missing WebView returns
      // false.
      return true;
    }
    return false;
  }
}
