/*
 * Shows the home page in a WebView loaded from the server path static/yxt/ with appType=home, the
 * encoded token and the OEM name. onCreateView inflates an empty layout once and calls init, which
 * builds the wrapper. When the wrapper is ready it attaches the web view, enables JavaScript,
 * exposes this fragment under two bridge names and loads the URL. The page calls back through
 * tokenError and jumpTolink, which turn its requests into app-wide broadcasts.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 首页
 */
public class HomeFragmentS extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // Returns early if a web view already exists, so repeated calls never build a second one.
        if (webView != null)
            return;


        String value = BriretixProp.getThrift_server() + "static/yxt/?isAndroidPad=true&appType=home&token=" + AppLike.getAppLike().getEncodeToken() + "&oemName=" + BriretixProp.getOem();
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
                webView.addJavascriptInterface(HomeFragmentS.this, "upimeNative_");
                webView.addJavascriptInterface(HomeFragmentS.this, "p403");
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

        // The data argument is ignored; only the action "token error no tip" is broadcast, with no
        // extras.
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }



    @Override
    @JavascriptInterface
    public void jumpTolink(String json){

        Log.e("xx",json);
        try {
            // Expects a JSON array whose first element is an object with a "type". liveclass,
            // newqa, nhomework, messagecontent and market map to to_liveclass, to_tutor,
            // to_homework, to_message and to_shopmarket. For example, [{"type":"market"}]
            // broadcasts "to_shopmarket". A missing type reads as an empty string and matches
            // nothing. Bad JSON, an empty array or a non-object first element throws and is
            // caught, and nothing is sent.
            JSONArray array=new JSONArray(json);
            JSONObject jsonObject=(JSONObject)array.get(0);
            String t=jsonObject.optString("type");
            if(t.equals("liveclass")){
                //直播课
                mContext.sendBroadcast(new Intent("to_liveclass"));
            }else if(t.equals("newqa")){
                //导师
                mContext.sendBroadcast(new Intent("to_tutor"));
            }else if(t.equals("nhomework")){
                //作业
                mContext.sendBroadcast(new Intent("to_homework"));
            }else if(t.equals("messagecontent")){
                //消息
                mContext.sendBroadcast(new Intent("to_message"));
            }else if(t.equals("market")){
                //商城
                mContext.sendBroadcast(new Intent("to_shopmarket"));
            }
        }catch (Exception e){
            e.toString();
        }
    }
}
