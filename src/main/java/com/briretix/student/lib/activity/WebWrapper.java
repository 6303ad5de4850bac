package com.briretix.student.lib.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Hosts the web app's media pages: the player (appType=p403player) and the recorder
 * (appType=p403recorder), at
 * {@code <thrift_server>static/yxt/?isAndroidPad=true&appType=…&token=…&userid=…} followed by
 * the starter's extras, each as {@code &name=value} (URL-encoded; "P403_list" comes encoded).
 * The page reaches the app through the bridge "p403".
 */
public class WebWrapper extends BaseActivity {

    private static final String PAGE = "p403_page";

    private WebViewWrapper webView;

    public static void startP403Player(Context context, Intent intent) {
        start(context, intent.putExtra(PAGE, "p403player"));
    }

    public static void startP403Record(Context context, Intent intent) {
        start(context, intent.putExtra(PAGE, "p403recorder"));
    }

    public static void startP403RecordForResult(Fragment fragment, Intent intent, int requestCode) {
        intent.setClass(fragment.getActivity(), WebWrapper.class).putExtra(PAGE, "p403recorder");
        fragment.startActivityForResult(intent, requestCode);
    }

    private static void start(Context context, Intent intent) {
        intent.setClass(context, WebWrapper.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_empty, null);
        setContentView(root);
        final String url = pageUrl();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                root.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(WebWrapper.this, "p403");
                webView.loadUrl(url);
            }
        });
        webView.init(this);
    }

    private String pageUrl() {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        StringBuilder url = new StringBuilder(BriretixProp.getThrift_server()).append("static/yxt/?isAndroidPad=true&appType=")
                .append(extras.getString(PAGE, "p403player")).append("&token=").append(appLike.getEncodeToken())
                .append("&userid=").append(appLike.getBriretixUserId());
        for (String key : extras.keySet()) {
            if (PAGE.equals(key)) continue;
            String value = String.valueOf(extras.get(key));
            try {
                url.append('&').append(key).append('=').append("P403_list".equals(key) ? value : URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url.toString();
    }

    /**
     * The recorder page calls this when its recording is uploaded, with the server's answer
     * {@code {"code":0,"obj":{"_id","duration","location","locationPath"}}} (code ≠ 0 on failure).
     * Started for a result (by a "extra_mode" starter), the activity returns RESULT_OK when code is
     * 0 and RESULT_CANCELED otherwise; else it broadcasts the answer to its starter:
     * "punch_clock_upime" with "punch_clock_data" in punch mode ("punch_clock"),
     * "assign_newzy_upime" with "zyUpime" for "assignUpime", and "upload_newzy_upime" with
     * "zyUpime" for "zyImagePath". Then it closes.
     */
    @JavascriptInterface
    public void recordFinished(String answer) {
        Intent intent = getIntent();
        if (intent.hasExtra("extra_mode")) {
            boolean ok = false;
            try {
                ok = new JSONObject(answer).optInt("code", -1) == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(ok ? RESULT_OK : RESULT_CANCELED);
        } else if (intent.getBooleanExtra("punch_clock", false)) {
            sendBroadcast(new Intent("punch_clock_upime").putExtra("punch_clock_data", answer));
        } else if (intent.getBooleanExtra("assignUpime", false)) {
            sendBroadcast(new Intent("assign_newzy_upime").putExtra("zyUpime", answer));
        } else if (intent.hasExtra("zyImagePath")) {
            sendBroadcast(new Intent("upload_newzy_upime").putExtra("zyUpime", answer));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
