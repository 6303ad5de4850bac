/*
 * Hosts the homework web page from the app's assets inside a WebViewWrapper and connects it to the
 * rest of the app. onCreateView inflates an empty layout once, then init builds the WebView and
 * initReceiver registers a broadcast receiver. Incoming broadcasts become handler messages or
 * direct calls into the page's JavaScript. Lifecycle callbacks tell the page when the app enters
 * the foreground or background, and keep the static Main.myListener pointing at this fragment
 * while it is resumed and visible. Back presses are handed to the page first.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentZyFragment extends WebFragment implements Main.MyListener {

    /**
     * Created in initReceiver and registered on mContext; onDestroy unregisters it.
     */
    BroadcastReceiver recv;

    /**
     * Holds the outcome of the last window.nativeBack() call: true only when the page answered
     * "true".
     */
    boolean backHandledByWeb = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // Values are joined by plain concatenation without encoding. dhost gets the bare thrift
        // server, and rhost gets the same server plus "static/yxt/".
        final String url = "file:///android_asset/new_zy.html?appType=nhomework&token=" + appLike.getEncodeToken() + "&userid=" + appLike.getBriretixUserId() + "&dhost=" + BriretixProp.getThrift_server() + "&rhost=" + BriretixProp.getThrift_server() + "static/yxt/&androidVersion=" + BriretixProp.getApp_ver() + "&isAndroidPad=true";
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                // When the wrapper reports completion, the WebView is added to the inflated root,
                // filling it. So view must already be inflated, which onCreateView does before
                // calling init.
                super.onCompleted();

                ((ViewGroup) view).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                // Remote debugging is switched on only for builds whose ApplicationInfo carries
                // FLAG_DEBUGGABLE.
                webView.setWebContentsDebuggingEnabled(
                        (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                // The same object is exposed under two names, so the page can reach its
                // @JavascriptInterface methods, such as tokenError, through either one.
                webView.addJavascriptInterface(StudentZyFragment.this, "upimeNative_");
                webView.addJavascriptInterface(StudentZyFragment.this, "p403");
                // The URL is loaded only after the bridge and settings are in place, so page
                // scripts find them on first run.
                webView.loadUrl(url);
            }
        });

        webView.init(getActivity());
        // Results from this picture helper come back through onActivityResult, which forwards them
        // to it.
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Both the receiver and parseUpimeData post through this handler, so it is created before
        // onCreateView calls initReceiver.
        handler = new WeakHandler(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across re-creation, so init and receiver registration run only while
        // view is still null.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
            initReceiver();
        }
        return view;
    }

    @Override
    @JavascriptInterface
    public void tokenError(String msg) {
        // The page's message is ignored; only the broadcast is sent. Bridge methods run on a
        // WebView background thread, not the UI thread.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    public void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                //作业详情
                if ("action show news ZY".equals(action)) {
                    // Unlike the other actions, this one calls straight into the page rather than
                    // going through the handler.
                    webView.evaluateJavascript("window.updateZY();", null);
                }
                //批注作业
                else if ("zy_submit_succ".equals(action) || "zy_submit_fail".equals(action)) {
                    // Both success and failure map to the same FINISH_EDITOR message; obj is the
                    // "finish_editor" extra, or null if it is absent.
                    Message msg = new Message();
                    msg.what = FINISH_EDITOR;
                    msg.obj = intent.getStringExtra("finish_editor");
                    handler.sendMessage(msg);
                }
                //收发布答案
                else if ("publish_answer_succ".equals(action)) {
                    Message msg = new Message();
                    msg.what = PUBLISH_ANSWER_SUCC;
                    msg.obj = intent.getStringExtra("answer");
                    handler.sendMessage(msg);
                }
                //宝典批注作业
                else if ("pizhu_succ".equals(action)) {
                    String pizhuData = intent.getStringExtra("data");
                    Message msg = new Message();
                    msg.what = PIGAI_SUCC;
                    msg.obj = pizhuData;
                    handler.sendMessage(msg);
                } else if ("close_check_homework".equals(action)) {

                }
                //布置作业前获取upime的token
                else if ("assign_newzy_upime".equals(action)) {
                    String responseJson = intent.getStringExtra("zyUpime");
                    parseUpimeData(responseJson);
                }
                //分享作业到班级圈
                else if ("share_picture_success".equals(action)) {
                    // This message carries no payload.
                    Message msg = new Message();
                    msg.what = SHARE_SUCCESS;
                    handler.sendMessage(msg);
                } else if ("checked_collection".equals(action)) {

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        //单个作业批注
        filter.addAction("zy_submit_succ");
        filter.addAction("zy_submit_fail");
        //单个作业收发布答案
        filter.addAction("publish_answer_succ");
        filter.addAction("close_check_homework");
        //单个作业宝贝批注
        filter.addAction("pizhu_succ");
        //布置新作业前获取upime的token
        filter.addAction("assign_newzy_upime");
        //分享作业到班级圈
        filter.addAction("share_picture_success");
        filter.addAction("checked_collection");
        // Only the actions added above are delivered here, until onDestroy unregisters the
        // receiver.
        mContext.registerReceiver(recv, filter);
    }

    //布置作业前获取upime的token
    public void parseUpimeData(String responseJson) {
        // Example: {"code":0,"obj":{...}} posts ASSIGN_UPIME with obj re-serialized; {"code":3},
        // or no code at all (which defaults to -1), shows a network-error toast. Malformed JSON is
        // only logged, with no toast and no message.
        try {
            JSONObject response = new JSONObject(responseJson);
            int code = response.optInt("code", -1);
            if ((code == 0)) {
                JSONObject data = response.optJSONObject("obj");
                Message msg = new Message();
                msg.what = ASSIGN_UPIME;
                msg.obj = data.toString();
                handler.sendMessage(msg);
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets PictureProcess pick out its own request codes from activity results.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // The page is told first, then this fragment becomes the listener Main calls.
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        // The listener is cleared only if it still points here, so another fragment that took over
        // is not cut off.
        if (Main.myListener == this) Main.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
	public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment gives up the static listener and a shown one takes it back.
        Main.myListener = hidden ? null : this;
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean onBackPressed() {
        if (webView != null) {
            // The callback's value is the JSON form of the script's result, so only a JavaScript
            // true arrives as "true". Any other answer sends the whole task to the background
            // instead of finishing the activity.
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                    if (s.equals("true")) {
                        backHandledByWeb = true;
                    } else {
                        backHandledByWeb = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().moveTaskToBack(true);
                            }
                        });
                    }
                }
            });

            // true is returned at once while the page's answer arrives later. false is returned
            // only when there is no WebView yet.
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(recv);
    }
}
