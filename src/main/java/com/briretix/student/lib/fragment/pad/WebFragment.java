/*
 * Hosts a web page in a WebViewWrapper and registers the fragment itself as the page's JavaScript
 * bridge, so page script calls the @JavascriptInterface methods. Most of these take a JSON array
 * string, usually ending in a callback id. Bridge methods run off the UI thread, so results go
 * back as window.__record_callback(id, ...) either through WeakHandler messages or through
 * runOnUiThread. Much state lives in shared fields: startEditor sets cb, rootFolderName and
 * pathList, and insertImages, startRecord, finishRecord and finishEditor read them, so startEditor
 * has to come first in an editing session. Other calls save photos and invite images, share to
 * WeChat or QQ, open record, review and live-class screens, and read or change brightness and
 * eye-protection timing.
 */
package com.briretix.student.lib.fragment.pad;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.SSActivity;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.fragment.BaseFragment;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.CompressImageUtil;
import com.briretix.student.lib.util.SoftKeyboardUtil;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.BriretixProp;
import com.briretix.util.Image;
import com.briretix.util.Permission;
import com.briretix.util.ZIP;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onCreate builds the handler, and the first onCreateView inflates
 * the empty layout and calls init. onResume registers the fragment as Main.myListener and runs any
 * pending reload, and onDestroy unregisters the review receiver. Most fields below are written by
 * one bridge call and read by a later call or by the handler, so a value stays in place until the
 * next call of the same kind overwrites it.
 */
public class WebFragment extends BaseFragment implements Main.MyListener{
    /**
     * These strings serve both as intent extra keys for the review screen and as selector values
     * sent by the page. CMDS and RCMDS pick a pathList folder, CAMERA picks the camera source in
     * insertImages, and PIZHU_SUCC is the broadcast action the receiver built in init listens for.
     */
    public static final String CLOSE_CHECK_HOMEWORK = "close_check_homework";
    public static final String PI_ZHU = "pizhu";
    public static final String PIZHU_FILE_ID = "pizhu_file_id";
    public static final String PIZHU_URL = "pizhu_url";
    public static final String CAMERA = "cam";
    public static final String CMDS = "cmds";
    public static final String RCMDS = "rcmds";
    public static final String IS_ZYJ = "is_zyj";
    public static final String PIZHU_SUCC = "pizhu_succ";
    /**
     * Message codes for WeakHandler.handleMessage. Each case answers a different stored callback
     * field, so the values must stay distinct from one another.
     */
    public static final int START_RECORD_SUCC = 0;
    public static final int START_RECORD_FAIL = 1;
    public static final int STOP_RECORD = 2;
    public static final int TAKE_PHOTO_SUCCESS = 3;
    public static final int FINISH_EDITOR = 4;
    public static final int PIGAI_SUCC = 5;
    public static final int DOWNLOAD_SUCC = 6;
    public static final int PUBLISH_ANSWER_SUCC = 7;
    public static final int ASSIGN_UPIME = 8;
    public static final int PUNCH_CLOCK = 10;
    public static final int SHARE_SUCCESS = 11;
    public static final int SAVE_INVITE = 12;

    /**
     * Delegates to the shared Permission helper with the host activity; startEditor makes the same
     * call before it creates its folders.
     */
    public void requestPermissions() {
        Permission.permissionCA2(getActivity());
    }

    protected String url;
    protected View view;
    public WebViewWrapper webView;
    /**
     * Filled by startEditor in its no-callback mode, in the order the page listed the names. Index
     * 0 receives info.plist and is zipped, index 1 serves CMDS images and recordings, and index 2
     * serves other images and RCMDS recordings. The page must therefore send at least three names
     * before those calls, or the get throws.
     */
    public ArrayList<String> pathList = new ArrayList<>();
    /**
     * Raised by setRefresh and cleared by reload on the next onResume. Several setRefresh calls
     * before one resume still reload the url only once.
     */
    protected boolean refresh = false;
    /**
     * Shown by finishEditor in punch-clock mode and dismissed in the FINISH_EDITOR case under the
     * same non-empty cb check.
     */
    public LoadingDialog loadingDialog;//加载显示框
    public LoadingDialog myDialog;
    /**
     * Arguments of the last savePhotoToAlbum call. They are kept so that
     * onRequestPermissionsResult can run save with them once storage access is granted.
     */
    private String base64Img;
    private String filename;
    private String saveCb="";
    /**
     * Set in onCreate and set again in init, both on the main thread. Bridge methods post results
     * through it so the WebView is only touched on that thread.
     */
    public WeakHandler handler;
    /**
     * Callback ids for PUBLISH_ANSWER_SUCC, PIGAI_SUCC and DOWNLOAD_SUCC. pigaiCb is set by pizhu
     * and also gates the broadcast receiver: a review result arriving before any pizhu call is
     * dropped.
     */
    public String publishAnswerCb;
    public String pigaiCb;
    /** Answers pizhu on the tabs that run this class's own init (StudentZyFragment answers itself). */
    private BroadcastReceiver pizhuReceiver;
    public String zyId;//作业本id
    /**
     * rootFolderName is the punch-clock root that startEditor makes when a callback is given.
     * rootFolderName2 is the fixed homework root, which holds the pathList folders and the
     * .briretix archive.
     */
    public String rootFolderName; //编辑器路径
    public String rootFolderName2;
    public String recordUpimeCb;//调用upimeRecordder时传递的回调
    public boolean isZYJ; //是否是作业本
    /**
     * Static, so the share state outlives this instance. The SHARE_SUCCESS case resets both fields
     * to their idle values, "" and -1.
     */
    public static String imageData="";//分享的图片数据
    public static int type=-1;//分享类型：0微信好友，1朋友圈，2QQ
    /**
     * 是否显示底部导航栏
     */
    public boolean inmain=true;
    /**
     * When false, the listener in getKeyBoardHeight reports a height of 0 whatever the keyboard
     * does.
     */
    public boolean inFirstPage = true;//判断是不是在第一个页面，true在第一个页面

    /**
     * An empty string means startEditor ran in homework mode, with folders in pathList. A
     * non-empty string means punch-clock mode, with folders under rootFolderName. finishEditor,
     * upimeRecorder, FINISH_EDITOR and TAKE_PHOTO_SUCCESS all branch on it. startEditor sets it
     * only when its array has a second element, so otherwise the previous value stays.
     */
    public String cb = "";//调用startEditor时传递的回调

    /**
     * A new recorder is created by each startRecord and stopped only in the STOP_RECORD case, so
     * finishRecord must follow the matching startRecord.
     */
    public MP3Recorder mp3Recorder;//录音器
    public String startRecordCb;//开始录音调用的回调
    public String stopRecordCb;//结束录音调用的回调
    /**
     * Random file name chosen by startRecord. finishRecord rebuilds the path from it, so a second
     * startRecord in between changes which file finishRecord reports.
     */
    public String mp3Name;//录音的名字
    /**
     * The argument array of the last insertImages call. Element 2 is the callback id that
     * TAKE_PHOTO_SUCCESS answers with the picked paths.
     */
    public JSONArray insertImageJson;
    public String finishEditorCb;//提交编辑器的回调


    /**
     * Destination folder chosen by insertImages. Compressed images and copied GIFs are written
     * under it.
     */
    public String imagePath;//图片储存地址


    public String pigaiUrl;//批改的url
    public String pigaiType;//批改的类型
    public String pigaiFileId;//批改文件的id

    public boolean needPause = false;//是否需要暂停当前界面的视频音频



    /**
     * Callback for the record screen that doRecord opens. onActivityResult answers it for request
     * code 999 and clears it, but only when the result is RESULT_OK.
     */
    String recordCB;

    public int downIndex;//下载文件的角标
    public JSONArray downLoadInfoArray;//下载的图片组

    /**
     * Despite the name, this holds the epoch milliseconds at which pizhu opened the review screen;
     * the value travels in the PGDURATION extra.
     */
    public long pgDuration = 0;//批改需要的时间

    public int evaluate_score;//老师打分
    public int evaluate_label; //老师评论标签
    public String evaluate_comment; //老师评论用户内容
    public static final String HOEEWORK_ID = "zyId";
    public static final String IAMGE_NAME_LIST = "image_name_list";
    public static final String SHARE_PICTURE_SUCCESS = "share_picture_success";

    public static final String EVALUATE_SCORE = "evaluate_score";
    public static final String EVALUATE_LABEL = "evaluate_label";
    public static final String EVALUATE_COMMENT = "evaluate_comment";

    public static final String PGDURATION = "pg_duration";

    public static final String PLIST_PATH = "plist_path";

    public static final String PIGAI_CB = "pigai_cb";

    /**
     * wxApi is created and registered once, on the first share; mTencent is rebuilt on every share
     * call.
     */
    Tencent mTencent;
    IWXAPI wxApi;
    String head="";

    /**
     * Rebuilt on each GIF pick as comma-separated, quoted paths. The listener wraps it in brackets
     * to form a JSON array literal.
     */
    StringBuilder gifPath;

    /**
     * Created lazily by insertImages and kept, so that onActivityResult can hand camera and
     * gallery results back to the same instance.
     */
    public PictureProcess mPictureProcess;

    /**
     * Receives picked files from PictureProcess and takes one of three routes. A single .temp file
     * is compressed. A pick whose first file is a GIF has its GIF files copied, not compressed.
     * Anything else is compressed as a batch. Every route ends with a TAKE_PHOTO_SUCCESS message
     * carrying a bracketed path list.
     */
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(final List<String> pictures) {
            Log.e("结果",pictures.size()+"---");
            // The .temp check needs exactly one result; two picks where the first ends in .temp
            // take the batch route below.
            if (pictures.size() == 1 && pictures.get(0).endsWith(".temp")){
                new CompressImageUtil().compressImage(mContext, imagePath, pictures,true,new CompressImageUtil.CompressCallBack() {
                    @Override
                    public void success(String compressPath) {
                        Message message = new Message();
                        message.what = TAKE_PHOTO_SUCCESS;
                        // The brackets are added around whatever CompressImageUtil hands back, and
                        // the handler splices this text raw into the callback script.
                        message.obj = "[" + compressPath + "]";
                        handler.sendMessage(message);
                    }
                });
            }else {
                // Only the first pick's extension decides this route. Once taken, non-GIF picks
                // are dropped: for a.gif, b.jpg and c.GIF, only a and c are copied, giving
                // ["/dir/r1.gif","/dir/r2.gif"].
                if (pictures.get(0).endsWith(".gif") || pictures.get(0).endsWith(".GIF")){
                    List<String> list = new ArrayList<>();
                    for (String picture: pictures){
                        if (picture.endsWith(".gif") || picture.endsWith(".GIF")){
                            list.add(picture);
                        }
                    }
                    if (list.size() != 0){
                        gifPath = new StringBuilder();
                        int size = list.size();
                        if (size == 1){
                            // Each GIF is copied to a new random name inside imagePath, so the
                            // page always receives paths under the chosen folder.
                            String path = imagePath + "/" + CmdsUtils.getRandomId() + ".gif";
                            File oldFile = new File(list.get(0));
                            // A missing source is created empty. copyFile then copies zero bytes
                            // and returns "", so that entry reaches the page as an empty string.
                            if (!oldFile.exists()){
                                try {
                                    oldFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            File newFile = new File(path);
                            if (!newFile.exists()){
                                try {
                                    newFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            String copyPath = copyFile(oldFile,newFile);
                            gifPath.append("\""+copyPath+"\"");
                        }else {
                            for (int i = 0; i < size; i++){
                                String path = imagePath + "/" + CmdsUtils.getRandomId() + ".gif";
                                File oldFile = new File(list.get(i));
                                if (!oldFile.exists()){
                                    try {
                                        oldFile.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                File newFile = new File(path);
                                if (!newFile.exists()){
                                    try {
                                        newFile.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String copyPath = copyFile(oldFile,newFile);
                                // Commas go between entries but not after the last one: for two
                                // files the text becomes "p1","p2".
                                if (i != size -1){
                                    gifPath.append("\""+copyPath+"\"" + ",");
                                }else {
                                    gifPath.append("\""+copyPath+"\"");
                                }
                            }
                        }

                    }
                    // Posted to the handler because evaluateJavascript runs in handleMessage on
                    // the main thread.
                    Message message = new Message();
                    message.what = TAKE_PHOTO_SUCCESS;
                    message.obj = "[" + gifPath.toString() + "]";
                    handler.sendMessage(message);
                    // Returning here keeps the GIF batch from also going through the compress call
                    // below.
                    return;
                }
                new CompressImageUtil().compressImage(mContext, imagePath, pictures,true,new CompressImageUtil.CompressCallBack() {
                    @Override
                    public void success(String compressPath) {
                        Message message = new Message();
                        message.what = TAKE_PHOTO_SUCCESS;
                        message.obj = "[" + compressPath + "]";
                        handler.sendMessage(message);
                    }
                });
            }
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            if (e instanceof CameraOpenException){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(mContext, R.string.err_open_camera, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }

    };

    /**
     * Turns message codes into window.__record_callback calls on the main-thread looper it was
     * built on. Each case reads its callback id from a field set by the bridge method that posted
     * the message, so two calls of one kind before delivery both answer the later id.
     */
    public class WeakHandler extends Handler{

        WeakReference<WebFragment>  weakReference;

        public WeakHandler(WebFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A cleared reference means the fragment is gone. The message is dropped, and its
            // callback never fires.
            WebFragment fragment = weakReference.get();
            if (fragment == null){
                return;
            }
            switch (msg.what) {
                case START_RECORD_SUCC://录音启动成功
                    // startRecordCb already carries its own quotes, added in startRecord, which is
                    // why none are added here; STOP_RECORD adds them itself.
                    webView.evaluateJavascript("javascript:__record_callback(" + startRecordCb + ",0);", null);
                    break;
                case START_RECORD_FAIL:
                    webView.evaluateJavascript("javascript:__record_callback("+startRecordCb+",1);",null);
                    break;
                case STOP_RECORD://录音停止
                    // Recording stops here, on the main thread, rather than in finishRecord. obj
                    // is the mp3 path that finishRecord computed.
                    mp3Recorder.stop();
                    String obj = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\""+stopRecordCb+"\",\""  + obj + "\");",null);
                    break;
                case TAKE_PHOTO_SUCCESS://相册或者照相成功
                    String path = (String) msg.obj;
                    Log.e("路径",path);
                    try {
                        // A length above 2 guarantees that element 2, the page's callback id,
                        // exists. Shorter argument arrays get no answer.
                        if (null != insertImageJson && insertImageJson.length() > 2){
                            if (!cb.equals("")){
                                String jsCallBack = insertImageJson.get(2).toString();
                                // In punch-clock mode, the sizes in the static
                                // CompressImageUtil.list_size go along as a third argument. For
                                // two entries 120 and 340 the script ends with
                                // ,[...paths],[120,340]).
                                int listSize = CompressImageUtil.list_size.size();
                                StringBuilder builder = new StringBuilder();
                                builder.append("[");
                                for (int i = 0; i < listSize; i++){
                                    builder.append(CompressImageUtil.list_size.get(i));
                                    if (i != listSize -1){
                                        builder.append(",");
                                    }
                                }
                                builder.append("]");
                                // path is passed unquoted because it is already a bracketed array
                                // literal.
                                webView.evaluateJavascript("javascript:window.__record_callback(\""+jsCallBack+"\","+path+","+builder.toString()+");",null);
                            }else {
                                Log.e("xx2",path);
                                webView.evaluateJavascript("javascript:window.__record_callback(\""+insertImageJson.get(2).toString()+"\","+path+");",null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case FINISH_EDITOR:// 编辑器提交
                    String res = (String) msg.obj;
                    // Dismissed only in punch-clock mode, the only mode in which finishEditor
                    // shows the dialog.
                    if (!cb.equals("") && null != loadingDialog){
                        loadingDialog.dismiss();
                    }
                    webView.evaluateJavascript("javascript:window.__record_callback(\""+finishEditorCb+"\","+res+");",null);
                    break;
                case PIGAI_SUCC://传递批改了的文件
                    String pizhuan = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\""+pigaiCb+"\","+pizhuan+");",null);
                    break;
                case DOWNLOAD_SUCC://下载批改了的文件
                    // Sends the first pathList folder as a one-element array to the same pigaiCb
                    // that PIGAI_SUCC uses.
                    webView.evaluateJavascript("javascript:window.__record_callback(\""+pigaiCb+"\",[\""+pathList.get(0)+"\"]);",null);
                    break;
                case PUBLISH_ANSWER_SUCC:
                    String anserStatus = (String)msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\""+ publishAnswerCb +"\","+anserStatus+");",null);
                    break;
                case ASSIGN_UPIME:
                    String res1 = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" +recordUpimeCb+"\","+res1+");",null);
                    break;
                // PUNCH_CLOCK and ASSIGN_UPIME both answer recordUpimeCb, the id stored by
                // upimeRecorder.
                case PUNCH_CLOCK:
                    String punchRes = (String) msg.obj;
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" +recordUpimeCb+"\","+punchRes+");",null);
                    break;
                case SHARE_SUCCESS:
                    // Resets the static share state before answering, so a later share starts from
                    // type -1 and no image.
                    type=-1;
                    imageData="";
                    webView.evaluateJavascript(String.format("window.__record_callback(\"%s\");",shareCallBack),null);
                    break;

                case SAVE_INVITE:
                    // Inflating, drawing and saving the invite image happen here on the main
                    // thread, not on the bridge thread that called savecode.
                    String jsonStr = (String)msg.obj;
                    saveInvite(jsonStr);
                    break;

            }
        }
    }

    long duration;
    /**
     * Expects [{groupName, code}]. It fills the invite layout with the group name and code and
     * renders it to a bitmap. The bitmap goes to the gallery as groupName.png, followed by a
     * success or failure toast. A missing key throws JSONException, which is logged, and nothing
     * is saved.
     */
    private void saveInvite(String json){
        try {
            JSONArray array = new JSONArray(json);
            JSONObject jsonObject = array.getJSONObject(0);

            View inviteView = LinearLayout.inflate(mContext,R.layout.view_invite,null);
            TextView groupTv = inviteView.findViewById(R.id.tv_invite_group);
            TextView pcTv = inviteView.findViewById(R.id.tv_invite_pc);
            TextView mobileTv = inviteView.findViewById(R.id.tv_invite_mobile);
            groupTv.setText(mContext.getString(R.string.invite_title_group,jsonObject.getString("groupName")));
            pcTv.setText(mContext.getString(R.string.invite_pc,jsonObject.getString("code")));
            mobileTv.setText(mContext.getString(R.string.invite_mobile,jsonObject.getString("code")));
            // Measured, laid out and drawn at a fixed 900 by 1200 pixels, whatever the screen
            // density.
            inviteView.measure(900,1200);
            inviteView.layout(0,0,900,1200);
            Bitmap bitmap = Bitmap.createBitmap(900,1200,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            inviteView.draw(canvas);
            boolean save = Image.saveToGallery(mContext,bitmap,jsonObject.getString("groupName")+".png");
            if (save){
                MyToast.makeText(getActivity(),R.string.group_invite_save_succ,Toast.LENGTH_LONG).show();
            }else {
                MyToast.makeText(getActivity(),R.string.group_invite_save_fail,Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // The title comes from the fragment arguments; with no arguments the name is null.
        Bundle args = getArguments();
        return args == null ? null : args.getString("title");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so a second onCreate keeps the handler it has. init later replaces it with a new
        // one bound to the same fragment.
        if (handler == null) handler = new WeakHandler(this);
    }

    /**
     * Runs from the first onCreateView, and the webView check makes any later call a no-op. It
     * needs non-null arguments, otherwise getString throws. The url defaults to "". The wrapper is
     * built first, and the page is attached, configured and loaded only once the wrapper reports
     * onCompleted.
     */
    private void init() {
        if (webView != null) {
            return;
        }
        Bundle bundle = getArguments();
        url = bundle.getString("url", "");
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getWebView(),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                // Remote content debugging is enabled only when the app's manifest flags mark the
                // build as debuggable.
                webView.setWebContentsDebuggingEnabled(
                        (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                // The same object is registered under two names, so every @JavascriptInterface
                // method here can be reached from either namespace.
                webView.addJavascriptInterface(WebFragment.this,"upimeNative_");
                webView.addJavascriptInterface(WebFragment.this,"p403");
                webView.loadUrl(url);
            }
        });
        // The listener is set before init, so it is already in place whenever the wrapper
        // completes.
        webView.init(getActivity());
        handler = new WeakHandler(this);
        // Forwards the data extra of a PIZHU_SUCC broadcast as a PIGAI_SUCC message, and only
        // after pizhu has stored a callback id.
        pizhuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (pigaiCb != null) handler.sendMessage(handler.obtainMessage(PIGAI_SUCC, intent.getStringExtra("data")));
            }
        };
        mContext.registerReceiver(pizhuReceiver, new IntentFilter(PIZHU_SUCC));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only what init registered. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (pizhuReceiver != null) mContext.unregisterReceiver(pizhuReceiver);
    }

    /**
     * 退回发生时
     */
    @Override
    public boolean onBackPressed() {
        // Asks the page's nativeBack() whether it handled the back press itself; only a "false"
        // answer lets the activity go back. The method always returns true at once, so the caller
        // treats back as consumed before the page has answered. With no webView nothing happens at
        // all.
        if (webView != null) {
            webView.evaluateJavascript("nativeBack();", new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    // The ValueCallback receives the script result JSON-encoded, so a boolean
                    // false arrives as the string "false".
                    if ("false".equals(value)) { // false 不在列表需要退出 true 不需要退出
                        Activity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).myBackPressed();
                        }
                    }
                }
            });
        }
        return true;
    }

    private void reload() {
        if (!refresh) return;
        refresh = false;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }


    public void setRefresh() {
        refresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
        // The static listener points at whichever instance resumed last.
        Main.myListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeping the inflated view across onCreateView calls preserves the same WebView and page
        // state, and it means init runs once per instance.
        if (view == null) {//防止多次调用，保证单例
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        return view;
    }

    //复制单个文件
    public static String copyFile(File oldFile, File newFile) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            inStream = new FileInputStream(oldFile); //读入原文件
            fs = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            int length;
            while ( (length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            // 复制失败时按目标文件长度返回结果
        } finally {
            try {
                if (inStream != null){
                    inStream.close();
                }
                if (fs != null){
                    fs.close();
                }
            } catch (Exception e2) {
                // 关闭失败时忽略
            }
        }
        // For example, a 0-byte source gives "", while a copy that fails after the first 1024
        // bytes still returns the path.
        if (newFile.length() != 0){
            return newFile.getAbsolutePath();
        }else {
            return "";
        }
    }



    //JS调用打开编辑器接口
    @JavascriptInterface
    public void startEditor(final String editorData){
        Permission.permissionCA2(getActivity());
        try {
            JSONArray arrayJson = new JSONArray(editorData);

            // Without a second element, cb keeps its previous value, which selects the mode below.
            if (arrayJson.length() > 1){
                cb = (String) arrayJson.get(1);
            }
            JSONArray jsonArray = (JSONArray) arrayJson.get(0);
            if (cb.equals("")){
                String rootPath = mContext.getFilesDir().getAbsolutePath();
                // Homework mode. pathList is cleared and refilled with one folder per name under
                // filesDir/12138, in the page's order. Plain mkdir is enough because the parent
                // was just created.
                rootFolderName2 = rootPath + "/12138";
                File file = new File(rootFolderName2);
                if (!file.exists()){
                    file.mkdir();
                }
                pathList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String path = rootFolderName2 + "/" + jsonArray.get(i);
                    File file1 = new File(path);
                    file1.mkdir();
                    pathList.add(path);
                }
            }else {
                // Punch-clock mode. The first name becomes the root, and every name, the first
                // included, becomes a subfolder. For ["t1","img"] this creates filesDir/t1,
                // filesDir/t1/t1 and filesDir/t1/img, and pathList is left as it was.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == 0){
                        String rootPath = mContext.getFilesDir().getAbsolutePath();
                        rootFolderName = rootPath + "/" + jsonArray.get(0).toString();
                        File file = new File(rootFolderName);
                        file.mkdirs();
                    }
                    String path = rootFolderName + "/" + jsonArray.get(i);
                    File file1 = new File(path);
                    file1.mkdirs();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!cb.equals("")){
            // Bridge methods run off the UI thread, and evaluateJavascript has to be called on it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:window.__record_callback(\""+cb+"\",\""+rootFolderName+"\");",null);
                }
            });
        }
    }

    @JavascriptInterface
    public void insertImages(String json){
        if (mPictureProcess == null){
            mPictureProcess = new PictureProcess(WebFragment.this);
            mPictureProcess.setOrientation(0);
        }
        Log.e("商城图片",json);
        try {
            insertImageJson = new JSONArray(json);
            // With a target of "", imagePath becomes rootFolderName followed by "/", because the
            // empty element is appended.
            if (insertImageJson.get(1).toString().equals("")){
                imagePath = rootFolderName + "/" + insertImageJson.get(1).toString();
            }else if (insertImageJson.get(1).toString().equals(CMDS)){
                imagePath = pathList.get(1);
            }else if (insertImageJson.get(1).toString().equals("head")){
                imagePath = mContext.getFilesDir().getAbsolutePath()+"/head";
                File file1 = new File(imagePath);
                file1.mkdirs();
                head="head";
            }else {
                imagePath = pathList.get(2);
            }
            Log.e("最终路径",imagePath);
            // The camera takes one picture with clipping. The gallery has no clipping and allows
            // element 3 pictures, which must be a JSON integer, or 3 when element 3 is absent.
            if (insertImageJson.get(0).toString().equals(CAMERA)){
                mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            }else{
                mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                mPictureProcess.setClip(false);
                if (insertImageJson.length() > 3){
                    mPictureProcess.setMaxPictureCount((Integer) insertImageJson.get(3));
                }else {
                    mPictureProcess.setMaxPictureCount(3);
                }
                mPictureProcess.execute(mPicturePickListener);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void getPassword(final String json) {
        Log.d("xx","getPassword "+json);
        try {
            JSONArray array = new JSONArray(json);
            final String cb = array.getString(0);
            // WebView.getUrl must be read on the UI thread, so both the check and the reply run in
            // this Runnable. When the page fails the check, no callback is made.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the server's pages and the app's own ones get it.
                    String page = ((WebView) webView.getWebView()).getUrl();
                    if (page != null && (page.startsWith(BriretixProp.getThrift_server())
                            || page.startsWith(BriretixProp.getOem_server()) || page.startsWith("file:///android_asset/")))
                        webView.evaluateJavascript("javascript:__record_callback('"+cb+"','"+appLike.getPwdMd5()+"');",null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updatePassword(String json) {
        Log.d("xx","updatePassword "+json);
        try {
            JSONArray array = new JSONArray(json);
            String pwd = array.getString(0);
            appLike.setPwdMd5(pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 删除文件
     */
    @JavascriptInterface
    public void deleteFile(String json){
        try {
            JSONArray jsonArray = new JSONArray(json);
            File base = mContext.getFilesDir().getCanonicalFile();
            File file = new File(jsonArray.get(0).toString()).getCanonicalFile();
            // The appended separator keeps a sibling such as /data/app/files2/a from matching
            // /data/app/files, and it keeps filesDir itself out. File.delete also refuses
            // directories that are not empty.
            if (file.getPath().startsWith(base.getPath() + File.separator)) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 商品录音
     */
    @JavascriptInterface
    public void startRecord(String json) {
        Log.e("商城录音",json);
        try {
            JSONArray jsonArray = new JSONArray(json);
            // The callback is wrapped in quotes once here, because both START_RECORD cases splice
            // it unquoted.
            startRecordCb = "\""+jsonArray.get(1).toString()+"\"";
            mp3Name = CmdsUtils.getRandomId() + ".mp3";
            if (jsonArray.get(0).equals(CMDS)){
                mp3Recorder = new MP3Recorder(new File(pathList.get(1) + "/" + mp3Name));
            }else if ( jsonArray.get(0).equals(RCMDS)){
                mp3Recorder = new MP3Recorder(new File(pathList.get(2) + "/" + mp3Name));
            }else {
                mp3Recorder = new MP3Recorder(new File(rootFolderName + "/" + mp3Name));
            }
            mp3Recorder.start();
            handler.sendEmptyMessage(START_RECORD_SUCC);
        } catch (Exception e) {
            handler.sendEmptyMessage(START_RECORD_FAIL);
            e.printStackTrace();
        }
    }

    /**
     * 结束录音
     *
     * @param json
     */
    @JavascriptInterface
    public void finishRecord(final String json) {
        Log.e("商城结束录音",json);
        Message message = new Message();
        try {
            JSONArray jsonArray = new JSONArray(json);
            stopRecordCb = jsonArray.get(1).toString();
            if (jsonArray.get(0).equals(CMDS)){
                message.obj = pathList.get(1) + "/" + mp3Name;
            }else if (jsonArray.get(0).equals("")){
                message.obj = rootFolderName + "/" + mp3Name;
            }
            else {
                message.obj = pathList.get(2) + "/" + mp3Name;
            }
            message.what = STOP_RECORD;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 编辑器提交
     */
    @JavascriptInterface
    public void finishEditor(final String plist) {
        if (!cb.equals("")){//说明有回调
            loadingDialog = progressDialog.getMyDialog(mContext,R.string.punch_clocking, true);
            loadingDialog.show();
            try {
                JSONArray array = new JSONArray(plist);
                String tankeId = array.get(0).toString();
                finishEditorCb = (String) array.get(3);
                File xml = writeCmds((String) array.get(1));
                punchClock(tankeId,xml,array.get(2).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            try {
                JSONArray array = new JSONArray(plist);
                finishEditorCb = (String) array.get(3);
                writeCmds2((String) array.get(1));
                // The archive is written in rootFolderName2, next to pathList[0] rather than
                // inside it, so the zipped folder does not contain its own output.
                String path = rootFolderName2  + "/" +CmdsUtils.getRandomId() + ".briretix";
                File file = new File(path);
                ZipFile(pathList.get(0), file.getAbsolutePath(),array.get(2).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    @JavascriptInterface
    public void upimeBridge_player(String json) {
        try {
            JSONArray array = new JSONArray(json);
            int mediaType = (int) array.get(0);
            String data = array.get(1).toString();
            if (mediaType == 5){
                Intent intent = new Intent();
                intent.putExtra("P403_COMMON_FILE_ID",data);
                WebWrapper.startP403Player(mContext,intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用upime录音器
     * @param json
     */
    @JavascriptInterface
    public void upimeRecorder(String json){
        try {
            JSONArray array = new JSONArray(json);
            recordUpimeCb = array.opt(0).toString();
            Intent intent = new Intent();
            intent.putExtra("assignUpime",true);
            if (!cb.equals("")){
                intent.putExtra("punch_clock",true);
            }
            WebWrapper.startP403Record(mContext,intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void upimeBridge_launch(String json) {
        try {
            JSONArray array = new JSONArray(json);
            JSONObject jsonObject = (JSONObject)array.get(0);
            int myId = jsonObject.getInt("myid");
            JSONArray groupIds = jsonObject.getJSONArray("groupIds");
            JSONObject teacherObj = jsonObject.getJSONObject("teacherObj");
            String loginName = teacherObj.getString("loginName");
            String name = teacherObj.optString("name","");
            String avatarUrl = teacherObj.optString("avatarUrl","");
            int mediaType = jsonObject.getInt("mediaType");
            long ret = jsonObject.getLong("endTime");

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("myid",myId);
            jsonObject1.put("groupIds",groupIds);
            jsonObject1.put("mediaType",mediaType);
            jsonObject1.put("ret",ret);
            JSONObject teacherObj1 = new JSONObject();
            teacherObj1.put("loginName",loginName);
            teacherObj1.put("name",name);
            teacherObj1.put("avatarUrl",avatarUrl);
            jsonObject1.put("teacherObj",teacherObj1);
            String clsinfo = URLEncoder.encode(jsonObject1.toString(),"utf-8");
            // The parameters begin with "&", so appLike.getLiveclassUrl() must already end in a
            // query string. clsinfo is URL-encoded as UTF-8 before it is appended.
            String url = appLike.getLiveclassUrl() + "&token=" + appLike.getEncodeToken() + "&clsinfo=" + clsinfo + "&userid=" + appLike.getBriretixUserId();
            Intent intent = new Intent();
            intent.putExtra("liveclassUrl",url);
            intent.setClass(getActivity(),upimeActivity.class);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 提交打卡数据
     * @param tankeId 考点id
     * @param xml 作业的info.plist路径
     */
    private void punchClock(String tankeId, File xml,String scorePageUrl){
        try {
            DataService.getService().punch_clock_request(appLike.getToken(), tankeId, xml, scorePageUrl);
        } catch (Exception e) {
            // 提交失败时忽略
        }

    }

    /**
     * 保存plist
     *
     * @param data Plist数据源
     */
    private File writeCmds(String data) {
        if (data.equals("")){
            return  null;
        }
        File file = new File(rootFolderName + "/" + "info.plist");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            byte[] bytes = data.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Unlike writeCmds, this also writes empty text. It needs pathList to have an element 0.
     */
    public void writeCmds2(String data){
        File file = new File(pathList.get(0) + "/" + "info.plist");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            byte[] bytes = data.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 100 is the one onRequestPermissionsResult checks. Before Android M, storage
     * permissions are granted at install, so nothing is requested.
     */
    private void request() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    //分享图片的回调
    String shareCallBack = "";

    @JavascriptInterface
    public void savePhotoToAlbum(final String json) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray(json);
                    if (array.length() > 2){
                        base64Img = array.getString(0);
                        filename = array.getString(1);
                        saveCb = array.getString(2);

                        if (Permission.permissionRW(getActivity())){
                            save(base64Img, filename,saveCb);
                        }else {
                            request();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Decodes the image, saves it to the gallery and answers cb with true or false. The id is
     * placed in single quotes, so an id containing a quote breaks the script.
     */
    private void save(String base64Img, String filename,String cb) {
        Bitmap bitmap = base64ToBitmap(base64Img);
        boolean success = Image.saveToGallery(mContext, bitmap, filename);
        if(success){
            webView.evaluateJavascript(String.format("window.__record_callback('%s',true);", cb),null);
        }else {
            //失败
            webView.evaluateJavascript(String.format("window.__record_callback('%s',false);", cb),null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                save(base64Img, filename,saveCb);
            }
        }
    }

    /**
     * base64转为bitmap
     *
     * @param base64Data
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * 监听键盘高度并通知页面
     */
    public void getKeyBoardHeight() {
        SoftKeyboardUtil softKeyboardUtil = new SoftKeyboardUtil();
        softKeyboardUtil.setListener(new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                if(!inFirstPage){  // 不在第一个页面时，高度按0处理
                    Log.d("zh","--");
                    webView.evaluateJavascript("window.keyboardHeightDidChanged(0);",null);
                    return;
                }

                if (visible) {
                    Log.d("zh","--"+softKeybardHeight);
                    // A real height is sent only on the first page, with the keyboard visible and
                    // the wrapper reporting the system core. Every other case sends 0.
                    if (webView.isSystemCore){
                        webView.evaluateJavascript("window.keyboardHeightDidChanged("+ CmdsUtils.px2dip(mContext,softKeybardHeight) +");",null);
                    }else {
                        webView.evaluateJavascript("window.keyboardHeightDidChanged(0);",null);
                    }
                }
                else {
                    webView.evaluateJavascript("window.keyboardHeightDidChanged(0);",null);
                }
            }
        });
        softKeyboardUtil.observeSoftKeyboard(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1104:
            case 1105:
            case 1106:
                if (mPictureProcess != null){
                    mPictureProcess.onProcessResult(requestCode, resultCode, data);
                }
                break;
            case 999: // 录音页面返回
                // A cancelled or failed recording leaves recordCB set, so the next OK result
                // answers the older id.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(recordCB)) {
                    webView.evaluateJavascript("javascript:__record_callback('" + recordCB + "');", null);
                    recordCB = null;
                }
                break;
        }
    }

    /**
     * 打开录音页面，录制完成后回调页面
     * @param json
     */
    @JavascriptInterface
    public void doRecord(String json) {
        Log.i("xx","doRecord:" + json);
        try {
            JSONArray array = new JSONArray(json);
            JSONObject jsonObject = array.getJSONObject(0);
            String recordType = jsonObject.getString("recordType");
            Intent intent = new Intent();
            switch (recordType) {
                // For mini, the keys callB, groupId and fileName are read with getString, so a
                // missing key throws before the screen opens.
                case "mini":
                    recordCB = jsonObject.getString("callB");
                    intent.putExtra("extra_mode", 1);
                    intent.putExtra("extra_dirid", jsonObject.getString("groupId"));
                    intent.putExtra("extra_topic", jsonObject.getString("fileName"));
                    WebWrapper.startP403RecordForResult(this,intent,999);
                    break;
                // For qa, all keys except cb are read with opt defaults, 0 for numbers and "" for
                // strings. The current user id is added from appLike.
                case "qa":
                    recordCB = jsonObject.getString("cb");
                    intent.putExtra("extra_mode", 0);
                    intent.putExtra("extra_qa_id", jsonObject.optInt("qaId"));
                    intent.putExtra("extra_dirid", jsonObject.optString("groupId"));
                    intent.putExtra("extra_student_id", jsonObject.optInt("studentId"));
                    intent.putExtra("extra_teacher_id", jsonObject.optInt("teacherId"));
                    intent.putExtra("extra_topic", jsonObject.optString("topic"));
                    intent.putExtra("fileId", jsonObject.optString("fileId"));
                    intent.putExtra("extra_group_id", jsonObject.optInt("gId"));
                    intent.putExtra("extra_myid", appLike.getBriretixUserId());
                    WebWrapper.startP403RecordForResult(this,intent,999);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存群邀请图片
     *
     * @param json
     */
    @JavascriptInterface
    public void savecode(String json) {
        Log.d("xx","savecode:" + json);
        handler.sendMessage(handler.obtainMessage(SAVE_INVITE,json));
    }

    /**
     * 仅打印用户信息
     *
     * @param json
     */
    @JavascriptInterface
    public void updateUserInfo(String json) {
        Log.d("xx","updateUserInfo:" + json);

    }

    /**
     * 广播通知跳转到对应栏目
     *
     * @param json
     */
    @JavascriptInterface
    public void jumpTolink(String json) {
        Log.d("xx","jumpTolink:" + json);

        try {
            JSONArray array = new JSONArray(json);
            JSONObject jsonObject = array.getJSONObject(0);
            String type = jsonObject.getString("type");
            Intent intent = new Intent("action jump");
            switch (type) {
                case "liveclass":
                    intent.putExtra("action jump id", R.id.nb_lc);
                    break;
                case "newqa":
                    intent.putExtra("action jump id", R.id.nb_tutor);
                    break;
                case "miniLesson":
                    intent.putExtra("action jump id", R.id.nb_mini);
                    break;
                case "nhomework":
                    intent.putExtra("action jump id", R.id.nb_zy);
                    break;
            }
            intent.putExtra("action jump URL", jsonObject.optString("op", ""));
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * token错误，发送不弹窗提示的广播
     * @param errorCode String
     */
    @JavascriptInterface
    public void tokenError(String errorCode) {
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    /**
     * upime登出
     */
    @JavascriptInterface
    public void upimeBridge_logout(String json) {
        AppLike.getAppLike().loginOut(getActivity());
    }

    /**
     * 页面返回，关闭当前界面
     *
     * @param json
     */
    @JavascriptInterface
    public void navigationBack(String json) {
        getActivity().finish();
    }

    /**
     * 沉浸式全屏，隐藏或显示底部导航栏
     * @param json
     */
    @JavascriptInterface
    public void requireFullscreen(String json) {
        try {
            JSONArray array = new JSONArray(json);
            boolean isRequire = (boolean)array.get(0);
            if(isRequire){//需要沉浸式
                inmain = false;
                Intent intent = new Intent("main na hide");
                getActivity().sendBroadcast(intent);
            }else{//恢复底部导航栏
                inmain = true;
                Intent intent = new Intent("main na show");
                getActivity().sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩作业
     * @param libPath  源文件夹路径
     * @param zipPath 目标文件路径
     */
    public void ZipFile(String libPath, String zipPath,String homeworkId) {
        ZIP.ZipFolder(libPath, zipPath);
        if (new File(zipPath).exists()) {
            try {
                DataService.getService().submitHomeWork(appLike.getToken(),zipPath,homeworkId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showShort(mContext,R.string.send_error);
        }
    }

    /**
     * 分享到微信或QQ
     * @param json
     */
    @JavascriptInterface
    public void share(String json) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getActivity(), getString(R.string.wx_app_id), true);
            wxApi.registerApp(getString(R.string.wx_app_id));
        }
        mTencent = Tencent.createInstance(getString(R.string.qq_app_id), getActivity().getApplicationContext());
        try {
            JSONArray array = new JSONArray(json);
            JSONObject shareInfo= new JSONObject(array.get(0).toString());
            // type defaults to 0. It is written to a static field, which the thumbnail callback
            // reads when it runs.
            type= shareInfo.optInt("type",0);

            String imgUrl = shareInfo.optString("imgUrl");
            imageData=shareInfo.optString("imgData");
            Bitmap bmp=null;
            String path="";

            // The callback id is read only when image data came along, so a web-page share leaves
            // shareCallBack unchanged.
            if (!imageData.equals("")){
                shareCallBack=array.get(1).toString();
            }
            if(!imageData.equals("")){
                byte[] bytes = Base64.decode(imageData,Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                // The decoded image is written as a full-quality JPEG to share.jpg on external
                // storage, because the QQ local-image share needs a file path.
                path = Environment.getExternalStorageDirectory().getPath()+"/share.jpg";

                File file = new File(path);
                if (!file.exists()){
                    file.createNewFile();

                }
                FileOutputStream bos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            }
            if (type==0||type==1)//微信分享
            {
                // The page picture is fetched on a background thread by returnBitMap, and the
                // message is built and sent in its callback. A failed download means no share and
                // no toast.
                if (!imgUrl.equals("")) {//分享网页，缩略图取链接的图片
                    returnBitMap(imgUrl, new BitmapURLInterface() {
                        @Override
                        public void completeImage(Bitmap returnBitmap) {
                            WXWebpageObject webpage = new WXWebpageObject();
                            // A channel suffix starting with "&" is appended, so url must already
                            // carry a query string.
                            webpage.webpageUrl=shareInfo.optString("url")+(type==0? "&td_channelid=wechat_session" : "&td_channelid=wechat_moments");

                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            try {
                                String title = shareInfo.optString("title");
                                // The title is limited to 512 UTF-8 bytes and the description to
                                // 1024. A 200-character Chinese title is 600 bytes, so the share
                                // stops with a toast.
                                if (title.getBytes("UTF-8").length > 512) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext,R.string.share_title_too_long);
                                        }
                                    });
                                    return;
                                } else {
                                    msg.title = title;
                                }
                                String description = shareInfo.optString("desc");
                                if (description.getBytes("UTF-8").length > 1024) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext,R.string.share_descrioption_too_long);
                                        }
                                    });
                                    return;
                                }
                                else msg.description = description;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (returnBitmap != null) {// a link that is no picture goes without a thumbnail
                                Bitmap thumb = Bitmap.createScaledBitmap(returnBitmap, 150, 150, true);
                                // createScaledBitmap can return the same bitmap when the size
                                // already matches. Recycling only a different source keeps the
                                // thumbnail usable.
                                if (thumb != returnBitmap) returnBitmap.recycle();//回收存储

                                msg.setThumbImage(thumb);
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "briretix share";
                            req.message = msg;
                            req.scene = type==0? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            // sendReq returning false gives an install-WeChat toast. It is posted
                            // to the UI thread because this callback runs on the download thread.
                            if (!wxApi.sendReq(req)){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShort(mContext,R.string.install_wechat_share);
                                    }
                                });
                            }
                        }
                    });
                } else {//分享本地图片
                    // With neither imgUrl nor imgData, bmp is null. createScaledBitmap then
                    // throws, and the outer catch only logs it.
                    WXImageObject imgObj = new WXImageObject(bmp);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    // The local thumbnail is 120 by 150, not the 150 by 150 used for web pages.
                    Bitmap thumb = Bitmap.createScaledBitmap(bmp, 120, 150, true);
                    bmp.recycle();
                    msg.setThumbImage(thumb);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "briretix_share_img";
                    req.message = msg;
                    req.scene = type==0? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                }

            }else  if (type==2) {//QQ分享
                try {
                    // Checked first, so a missing QQ client ends the call with a toast before any
                    // Bundle is built.
                    if (!isQQClientAvailable(mContext)){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(mContext,R.string.install_qq_share);
                            }
                        });
                        return;
                    }
                    if (!imgUrl.equals("")) {//分享网页，图片取链接的图片
                        final Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", shareInfo.optString("title"));
                        params.putString("summary", shareInfo.optString("desc"));
                        // A QQ web share needs url to carry a query string too, because
                        // "&td_channelid=qq" is appended.
                        params.putString("targetUrl", shareInfo.optString("url")+"&td_channelid=qq");
                        params.putString("imageUrl", imgUrl);
                        // No listener is passed, so the QQ result never reaches the page.
                        mTencent.shareToQQ(getActivity(), params, null);
                    } else {//分享本地图片
                        final Bundle params = new Bundle();
                        params.putString("imageLocalUrl", path);
                        params.putString("appName", "briretix");
                        params.putInt("req_type", 5);
                        mTencent.shareToQQ(getActivity(), params, null);
                    }
                } catch (Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(mContext,R.string.install_qq_share);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //判断qq是否可用
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
    //获取网络图片bitmap
    public void returnBitMap(final String url, final BitmapURLInterface callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                Bitmap bitmap = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    bitmap = BitmapFactory.decodeStream(is);

                    is.close();

                    callback.completeImage(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Callback used by returnBitMap; it receives the decoded bitmap or null.
     */
    interface BitmapURLInterface {
        void completeImage(Bitmap bitmap);
    }

    /**
     * 修改用户头像
     * @param img 头像
     */
    @JavascriptInterface
    public void updateAvatar(String img) {
        Log.e("头像", img);
        try {
            JSONArray array = new JSONArray(img);
            Intent in = new Intent("change_head");
            in.putExtra("newHead",array.get(0).toString());
            getActivity().sendBroadcast(in);

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * 打开口算页面
     *
     * @param json
     */
    @JavascriptInterface
    public void suanshu(String json) {
        startActivity(new Intent(getActivity(), SSActivity.class));
    }

    /**
     * 打开批改页面
     *
     * @param json [{zyId, plist_path, pizhu_file_id, pizhu_url, is_zyj, image_path_list,
     *             evaluate_score, evaluate_label, evaluate_comment}, cb]
     */
    @JavascriptInterface
    public void pizhu(String json) {
        try {
            JSONArray array = new JSONArray(json);
            JSONObject zy = array.getJSONObject(0);
            pigaiCb = array.getString(1);
            pgDuration = new Date().getTime();
            Intent intent = new Intent(getActivity(), CheckHomeWorkActivity.class);
            intent.putExtra(HOEEWORK_ID, zy.optString(HOEEWORK_ID));
            intent.putExtra(PLIST_PATH, zy.optString(PLIST_PATH));
            intent.putExtra(PIZHU_FILE_ID, zy.optString(PIZHU_FILE_ID));
            intent.putExtra(PIZHU_URL, zy.optString(PIZHU_URL));
            intent.putExtra(IS_ZYJ, zy.optBoolean(IS_ZYJ));
            intent.putExtra("image_path_list", zy.optString("image_path_list"));
            intent.putExtra(EVALUATE_SCORE, zy.optInt(EVALUATE_SCORE, -1));
            intent.putExtra(EVALUATE_LABEL, zy.optInt(EVALUATE_LABEL, -1));
            intent.putExtra(EVALUATE_COMMENT, zy.optString(EVALUATE_COMMENT));
            intent.putExtra(PGDURATION, pgDuration);
            intent.putExtra(PIGAI_CB, pigaiCb);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void changeSystemBrightness(String json) {
        try {
            JSONArray array = new JSONArray(json);
            double brightness = Double.parseDouble(array.get(0).toString());
            setWindowBrightness((int)(235*brightness));

        } catch (Exception e) {
            e.toString();
        }
    }

    @JavascriptInterface
    public void protectEyeSwitch(String json){
        boolean open = Boolean.parseBoolean(json);
        AppLike.EyeProtect.setOpen(open);
        if (open){
            AppLike.EyeProtect.startDate = new Date();
        }else {
            AppLike.EyeProtect.startDate = new Date();
        }
        AppLike.EyeProtect.updateAlertTime();
    }

    @JavascriptInterface
    public void setProtectEyeModeTime(String json){
        try {
            JSONArray array = new JSONArray(json);
            long hours = Long.parseLong(array.get(0).toString())/1000/3600;
            AppLike.EyeProtect.startDate = new Date();
            AppLike.EyeProtect.setHour(hours);
            AppLike.EyeProtect.updateAlertTime();
        } catch (Exception e) {
            e.toString();
        }
    }

    String brightnessCb = "";
    float brightness;
    @JavascriptInterface
    public void getSystemBrightness(String json){
        try {
            JSONArray array = new JSONArray(json);
            brightnessCb = array.get(0).toString();
        } catch (Exception e) {
            e.toString();
        }

        // If the setting is missing, the default of 235 makes the reported value 1.0.
        brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, /*默认亮度*/235)/235F;

        if(null != webView) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webView.evaluateJavascript(String.format("window.__record_callback('%s',%f);", brightnessCb,brightness), null);
                }
            });
        }
    }

    String protectEyeCb = "";
    @JavascriptInterface
    public void getProtectEyeModeTime(String json){
        Log.e("xxx",json);
        try {
            JSONArray array = new JSONArray(json);
            protectEyeCb = array.get(0).toString();
        } catch (Exception e) {
            e.toString();
        }

        duration = new Date().getTime()-AppLike.EyeProtect.startDate.getTime();

        if(null != webView) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webView.evaluateJavascript(String.format("window.__record_callback('%s',%d);", protectEyeCb,duration), null);
                }
            });
        }
    }


    /**
     * 设置窗口亮度
     * @param brightness
     */
    private void setWindowBrightness(int brightness) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // 检查系统管理权限
            if (!Settings.System.canWrite(mContext)){
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            }else {
                saveBrightness(brightness);
            }
        }else {
            saveBrightness(brightness);
        }
    }

    /**
     * Changes the system-wide setting, not just this window. It switches to manual mode, writes
     * the value and notifies observers of the brightness URI.
     */
    public void saveBrightness(int brightness){
        closeAutoBrightness();
        ContentResolver resolver = getActivity().getContentResolver();
        // 屏幕亮度设置的Uri
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // 保存屏幕亮度
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        // 通知亮度变化
        resolver.notifyChange(uri, null);
    }

    /**
     * 关闭系统自动亮度
     */
    private void closeAutoBrightness(){
        // Sets the brightness mode to manual, so the value written next stays in place rather than
        // being set automatically.
        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

}
