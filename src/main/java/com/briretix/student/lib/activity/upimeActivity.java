/*
 * Runs a live-class screen whose page is shown in a WebView inside the ll_upime container, with a
 * native drawing toolbar added only for students on phones. Toolbar taps, popups and picked
 * pictures are turned into JavaScript calls on the page's player. The live-class manager calls
 * back through the WebViewInterface methods with a bit mask of mic, draw and camera rights, a
 * timer, answer commands, a score and a theme, and these update the toolbar. Setup runs from
 * onCreate, or after permissions are granted. When a second display exists and casting is
 * supported, the container is mirrored onto it.
 */
package com.briretix.student.lib.activity;

import android.app.AlertDialog;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.MirrorView;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.PenSelectPopupWindow;
import com.briretix.student.lib.view.PicSelectPopupWindow;
import com.briretix.student.lib.view.RubberSelectPopupWindow;
import com.briretix.student.lib.view.SettingPopupWindow;
import com.briretix.student.lib.view.UpimeAnswer;
import com.briretix.student.lib.view.UpimeMap;
import com.briretix.student.lib.view.UpimeTimer;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.toolButton;
import com.briretix.util.Permission;
import com.briretix.util.BriretixProp;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

/**
 * Serves as click listener for toolbar and dialog buttons and as the WebViewInterface the manager
 * calls into; each callback that touches views posts its work through runOnUiThread.
 */
public class upimeActivity extends BaseActivity implements View.OnClickListener, BriretixVideoLiveClassManager.WebViewInterface {

    toolButton tb_choice, tb_pen, tb_rubber, tb_text, tb_pic, tb_setting;
    UpimeTimer upimeTimer;
    UpimeAnswer upimeAnswer;
    UpimeMap mUpimeMap;
    /**
     * Holds whichever of the two dialogs was built last; onPause dismisses it and the cancel
     * button of the leave dialog closes it.
     */
    AlertDialog dialog;

    SettingPopupWindow pSetting;
    PenSelectPopupWindow pSelectPen;
    PicSelectPopupWindow pSelectPic;
    RubberSelectPopupWindow pSelectRube;

    PictureProcess mPictureProcess;
    String liveclassUrl;
    View view;
    BroadcastReceiver receiver;
    /**
     * Extra key and value compared in the receiver to tell a Home press apart from other reasons
     * for closing system dialogs.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * When isNativeTool is false, the tool buttons, timer, answer view and popups are never looked
     * up and stay null, so each manager callback returns early; isCast turns true only once the
     * presentation is shown.
     */
    boolean isNativeTool = false, isCast = false;
    WebViewWrapper webView;
    public static final String TYPE = "listener";
    BriretixVideoLiveClassManager mManager;

    DisplayManager mDisplayManager;

    RemotePresentation remotePresentation;

    /**
     * Bit masks over the status int given to updateStatus; for example status 6 is 2|4, meaning
     * drawing and camera are on and the mic is off.
     */
    static int STATUS_MIC = 1;
    static int STATUS_DRAW = 2;
    static int STATUS_CAMERA = 4;

    /**
     * Gets the result of both the camera and the gallery pick, turns the image into a base64 data
     * URI and passes it to the page.
     */
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> outputList) {

            // Video is turned back on first on every outcome, undoing disableVideo from
            // onTakePhoto; the gallery path calls it as well.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mManager.enableVideo();
                }
            });
            // Only the first path is read, which matches setMaxPictureCount(1) in both pickers.
            final String path = outputList.get(0);
            File file = new File(path);

            // A zero-length file ends here and nothing is sent to the page.
            if (file.length() == 0) {

                return;
            }
            // Decoding, compressing and encoding run on a worker thread; only the
            // evaluateJavascript call goes back to the UI thread, where WebView must be used.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {


                        // The image is first scaled to fit within 1920x1080 at quality 99;
                        // bitmap2String then encodes it again as JPEG at quality 80.
                        Bitmap bitmap = new Compressor(upimeActivity.this)
                                .setQuality(99)
                                .setMaxWidth(1920)
                                .setMaxHeight(1080)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .compressToBitmap(new File(path));

                        // A gif keeps its frames: only a still picture is sent compressed.
                        final String base64 = path.endsWith(".gif") || path.endsWith(".GIF") ? file2Base64(path) : bitmap2String(bitmap);

                        // The data URI is handed to the page's player.prepareImage with autoResize
                        // on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (path.endsWith(".gif") || path.endsWith(".GIF")) {

                                    webView.evaluateJavascript("javascript:player.prepareImage(\"data:image/gif;base64," + base64 + "\", {autoResize: true})", null);
                                } else {
                                    webView.evaluateJavascript("javascript:player.prepareImage(\"data:image/png;base64," + base64 + "\", {autoResize: true})", null);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // On IOException nothing reaches the page and no message is shown.
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        // NO_WRAP keeps the base64 on one line; it goes inside a double-quoted JavaScript string,
        // where a line break would be a syntax error.
        public String bitmap2String(Bitmap bitmap) {
            //将Bitmap转换成字符串
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bStream);
            byte[] bytes = bStream.toByteArray();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }

        // Copies the file's raw bytes in 1024-byte chunks, so a gif reaches the page byte for
        // byte, with all its frames.
        private String file2Base64(String path) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            try {
                while (true) {
                    // read returns -1 at end of stream, which ends the loop.
                    if ((len = fileInputStream.read(buffer)) == -1) break;
                    bos.write(buffer, 0, len);
                }
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] data = bos.toByteArray();
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }

        // Failure also re-enables video; only a CameraOpenException shows a toast, and other
        // errors are just printed.
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mManager.enableVideo();
                }
            });
            if (e instanceof CameraOpenException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(upimeActivity.this, R.string.err_open_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * The native toolbar is shown only when the user is neither a teacher nor on a pad; otherwise
     * every field below stays null.
     */
    private void initNativeTool(Window window) {
        isNativeTool = !appLike.isTeacher() && !appLike.isPad();
        if (!isNativeTool)
            return;

        window.findViewById(R.id.rl_toolbar).setVisibility(View.VISIBLE);

        tb_choice = window.findViewById(R.id.tb_choice);
        tb_pen = window.findViewById(R.id.tb_pen);
        // Pen starts selected, so setCanDraw sends draw mode and colours once drawing is first
        // allowed, and the first tap on the pen opens its popup.
        tb_pen.setChecked(true);
        tb_rubber = window.findViewById(R.id.tb_rubber);
        tb_text = window.findViewById(R.id.tb_text);
        tb_pic = window.findViewById(R.id.tb_pic);
        tb_setting = window.findViewById(R.id.tb_setting);

        upimeTimer = window.findViewById(R.id.upime_timer);
        upimeAnswer = window.findViewById(R.id.upime_answer);
        upimeAnswer.setOnSubmitListener(new UpimeAnswer.OnSubmitListener() {
            @Override
            public void submit(String cmd) {

                Log.d("xx", "sendUpimeCmd:" + cmd);
                // The answer command is placed inside a single-quoted JavaScript string and passed
                // to the page's sendUpimeCmd.
                webView.evaluateJavascript("javascript:sendUpimeCmd('" + cmd + "');", null);
            }
        });

        pSelectPen = new PenSelectPopupWindow(this);
        pSelectPen.setOnClickListener(new PenSelectPopupWindow.OnClick() {
            @Override
            public void checkLineSize(int nSize) {
                webView.evaluateJavascript("javascript:player.setPenSize(" + nSize + ")", null);
            }

            @Override
            public void checkTextSize(int nSize) {
                webView.evaluateJavascript("javascript:player.setTextSize(" + nSize + ")", null);
            }

            @Override
            public void checkLineColor(String color, View tb) {
                // The popup reports which button it was opened from: the pen button sets the
                // stroke colour, the text button the text colour, and each button's small colour
                // line is updated. The colour is spliced in unquoted, so it must already be valid
                // as a JavaScript argument.
                switch (tb.getId()) {
                    case R.id.tb_pen:
                        webView.evaluateJavascript("javascript:player.setPen(" + color + ")", null);
                        tb_pen.setSmallLineColor(color);
                        break;
                    case R.id.tb_text:
                        webView.evaluateJavascript("javascript:player.setTextColor(" + color + ")", null);
                        tb_text.setSmallLineColor(color);
                        break;
                }
            }
        });

        pSetting = new SettingPopupWindow(this);
        pSetting.setOnClickListener(new SettingPopupWindow.OnClick() {
            @Override
            public void exit() {
                showOutDialog();
                pSetting.dismiss();
            }

            @Override
            public void cameraChecked(boolean open) {
                // The -1 is passed through as is; the mask picks the camera bit, and the boolean
                // becomes the literal true or false by string concatenation.
                webView.evaluateJavascript("javascript:switchUserStatus(-1, " + STATUS_CAMERA + ", " + open + ") ", null);
            }

            @Override
            public void micChecked(boolean open) {

                Log.d("xx", "micChecked:" + open);
                webView.evaluateJavascript("javascript:switchUserStatus(-1, " + STATUS_MIC + ", " + open + ") ", null);
            }

            @Override
            public void switchCamera() {

                // Camera switching goes straight to the manager rather than to the page.
                mManager.justSwitchCamera();
            }
        });

        pSelectPic = new PicSelectPopupWindow(this);
        pSelectPic.setOnClickListener(new PicSelectPopupWindow.OnClick() {
            @Override
            public void take() {
                // Each picture choice starts the pick and then closes the popup.
                onTakePhoto();
                pSelectPic.dismiss();
            }

            @Override
            public void choose() {
                onSelectPic();
                pSelectPic.dismiss();
            }
        });

        pSelectRube = new RubberSelectPopupWindow(this);
        pSelectRube.setOnClickListener(new RubberSelectPopupWindow.OnClick() {
            @Override
            public void checkLineSize(int nSize) {
                // The rubber popup closes as soon as a size is chosen, then the eraser size is
                // sent.
                pSelectRube.dismiss();
                webView.evaluateJavascript("javascript:player.setRube(" + nSize + ") ", null);
            }
        });
    }

    /**
     * Order matters: the toolbar is built before the manager exists, so its callbacks find the
     * fields set, and the receiver and cast setup come last.
     */
    private void init(Window window) {
        initNativeTool(window);
        view = window.findViewById(R.id.ll_upime);
        mPictureProcess = new PictureProcess(this);
        liveclassUrl = getIntent().getStringExtra("liveclassUrl");
        boolean join = getIntent().getBooleanExtra("join", false);
        webView = new WebViewWrapper();
        // Everything that needs the WebView waits for onCompleted, which adds it to the container
        // at full size before configuring and loading it.
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((ViewGroup) view).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setProperty();
                // Remote debugging is on only for debuggable builds, tested through
                // FLAG_DEBUGGABLE.
                webView.setWebContentsDebuggingEnabled(
                        (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);

                // The activity is exposed under two names; through either, the page can call only
                // the @JavascriptInterface methods onTakePhoto, onSelectPic and onClose.
                webView.addJavascriptInterface(upimeActivity.this, "upimeBridge"); //webview 和 h5 交互
                webView.addJavascriptInterface(upimeActivity.this, "upimeNative_"); //webview 和 h5 交互

                // For a new class the app version is appended; the leading & means liveclassUrl
                // must already carry a query, e.g. "...?id=7" becomes "...?id=7&androidVersion="
                // plus the version.
                if (!join)
                    webView.loadUrl(liveclassUrl + "&androidVersion=" + BriretixProp.getApp_ver());
                else
                    webView.loadUrl(liveclassUrl);
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(this);

        mUpimeMap = window.findViewById(R.id.view_map);
        mUpimeMap.setMapView(view);

        // The manager gets this activity as its WebViewInterface, so its status, timer, answer,
        // score and theme callbacks arrive here, and it shares the same container view.
        mManager = new BriretixVideoLiveClassManager(this, this, (ViewGroup) view,
                appLike.isTeacher(), appLike.isPad());
        mManager.setEnableClassIconTag(appLike.getEnableClassIconTag());
        initBroadcast();
        initCast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags keep the screen on, full screen and without title; requestWindowFeature
        // must run before setContentView, or Android throws.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_upime);

        // Without the permissions, init is deferred; onRequestPermissionsResult runs it later.
        if (!Permission.permissionCA(this))
            return;

        init(getWindow());
    }

    private void initCast() {
        mDisplayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        Display[] ds = mDisplayManager.getDisplays();
        // Casting needs at least two displays and cast support; the presentation goes on the
        // second entry returned.
        if (ds.length > 1 && appLike.getSupportCast()) {
            // An existing presentation is reused if init runs again.
            if (remotePresentation == null)
                remotePresentation = new RemotePresentation(this, ds[1], this);
            remotePresentation.show();
            isCast = true;
        }
    }

    /**
     * Pressing Home, seen as a close-system-dialogs broadcast with reason "homekey", ends the
     * activity through onClose.
     */
    public void initBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    if (reason != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            onClose();
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The receiver is unregistered once in destroyAll.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 666 are handled: one denied entry shows the exit dialog
        // and stops, otherwise init runs.
        if (666 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showExitDialog();
                    return;
                }
            }
            init(getWindow());
        }
    }

    /**
     * Both buttons finish the activity, so the screen cannot go on without the permissions.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogNoBg);
        View rootView = View.inflate(this, R.layout.dialog_request_permission, null);
        Button btn_confirm = rootView.findViewById(R.id.button_confirm_liveclass);
        Button btn_cancle = rootView.findViewById(R.id.button_cancle_liveclass);
        builder.setView(rootView);
        builder.setCancelable(true);
        dialog = builder.create();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upimeActivity.this.finish();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upimeActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Posted to the UI thread because page calls arrive on the WebView's bridge thread; video
     * stays off while the camera is in use and the listener turns it back on.
     */
    @JavascriptInterface
    public void onTakePhoto() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mManager.disableVideo();
                mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            }
        });


    }

    @JavascriptInterface
    public void onSelectPic() {
        mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
        mPictureProcess.setClip(true);
        mPictureProcess.setMaxPictureCount(1);
        // Portrait is forced for one manufacturer on API 27 and for another on any version; the
        // second check runs later, so it overrides; all others leave orientation undefined.
        if (Build.MANUFACTURER.equals("HUAWEI") && Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            mPictureProcess.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else {
            mPictureProcess.setOrientation(Configuration.ORIENTATION_UNDEFINED);
        }

        if (Build.MANUFACTURER.equals("360")) {
            mPictureProcess.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        mPictureProcess.execute(mPicturePickListener);
    }

    @JavascriptInterface
    public void onClose() {
        // Only finishes; teardown happens in onPause and onDestroy.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the picture process can deliver camera and gallery picks to
        // mPicturePickListener.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once.
        showOutDialog();
    }

    private void showOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogNoBg);
        View rootView = View.inflate(this, R.layout.dialog_liveclass_out_layout, null);
        Button btn_confirm = rootView.findViewById(R.id.button_confirm_liveclass);
        Button btn_cancle = rootView.findViewById(R.id.button_cancle_liveclass);
        builder.setView(rootView);
        builder.setCancelable(true);
        dialog = builder.create();
        // Both buttons route to onClick: cancel dismisses the dialog, confirm calls onClose.
        btn_confirm.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog still showing is dismissed so its window does not outlive the paused activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Teardown starts early when finishing; onDestroy calls destroyAll again, and the
        // isDestroyed flag turns that second call into a no-op.
        if (isFinishing()) {
            destroyAll();
        }
    }

    @Override
    protected void onDestroy() {
        // The mirror presentation is dismissed before the activity itself is destroyed.
        if (remotePresentation != null) {
            remotePresentation.dismiss();
        }
        super.onDestroy();
        destroyAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("xx", "onConfigurationChanged");
    }

    private void destroyAll() {
        // Without this guard a second unregisterReceiver would throw IllegalArgumentException.
        if (isDestroyed) return;
        if (receiver != null) unregisterReceiver(receiver);
        if (mManager != null) mManager.close();
        if (webView != null) webView.destroy();
        isDestroyed = true;
    }

    /**
     * Checks exactly the given tool among the four drawing tools and clears the rest, e.g. passing
     * tb_pen checks pen only; tb_pic and tb_setting are never touched.
     */
    private void unCheckAllTb(int id) {
        tb_choice.setChecked(id == R.id.tb_choice);
        tb_pen.setChecked(id == R.id.tb_pen);
        tb_text.setChecked(id == R.id.tb_text);
        tb_rubber.setChecked(id == R.id.tb_rubber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_choice: {

                // Drawing tools ignore taps while the draw bit is clear, e.g. status 5 (mic and
                // camera).
                if ((upimeStatus & STATUS_DRAW) == 0)
                    return;

                unCheckAllTb(R.id.tb_choice);
                webView.evaluateJavascript("javascript:player.setMode(\"select\")", null);
            }
            break;
            case R.id.tb_pen: {

                if ((upimeStatus & STATUS_DRAW) == 0)
                    return;

                // The checked state is read before unCheckAllTb, so the first tap selects the pen
                // and a second tap opens its size and colour popup.
                if (tb_pen.getChecked())
                    pSelectPen.show(tb_pen, PenSelectPopupWindow.MODE_PEN);

                unCheckAllTb(R.id.tb_pen);
                webView.evaluateJavascript("javascript:player.setMode(\"draw\")", null);
            }
            break;
            case R.id.tb_text: {

                if ((upimeStatus & STATUS_DRAW) == 0)
                    return;

                if (tb_text.getChecked())
                    pSelectPen.show(tb_text, PenSelectPopupWindow.MODE_TEXT);

                unCheckAllTb(R.id.tb_text);
                // Entering text mode sends the popup's current size and colour again so the page
                // matches the native choice.
                webView.evaluateJavascript("javascript:player.setTextSize(" + pSelectPen.getTextSize() + ")", null);
                webView.evaluateJavascript("javascript:player.setTextColor(" + pSelectPen.getTextColor() + ")", null);
                webView.evaluateJavascript("javascript:player.setMode(\"insertText\")", null);
            }
            break;
            case R.id.tb_rubber: {

                if ((upimeStatus & STATUS_DRAW) == 0)
                    return;

                if (tb_rubber.getChecked())
                    pSelectRube.show(tb_rubber);
                unCheckAllTb(R.id.tb_rubber);
                webView.evaluateJavascript("javascript:player.setMode(\"cleaner\")", null);
            }
            break;
            case R.id.tb_pic:

                if ((upimeStatus & STATUS_DRAW) == 0)
                    return;

                pSelectPic.show(tb_pic);
                break;
            // Settings open whatever the draw bit is.
            case R.id.tb_setting:
                pSetting.show(tb_setting);
                break;
            case R.id.button_cancle_liveclass:
                dialog.dismiss();
                break;
            case R.id.button_confirm_liveclass:
                onClose();
                break;
            // Toggles the map mode, resets all video, and shows the map only in mode 0.
            case R.id.bt_cast: {
                mUpimeMap.switchMode();
                mManager.resetAllVideo();

                findViewById(R.id.view_map).
                        setVisibility(mUpimeMap.getMode() == 0 ? View.VISIBLE : View.GONE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * isDestroyed guards destroyAll, upimeStatus keeps the last mask from updateStatus, and
     * pptPlaying the last pptPlaying value.
     */
    boolean isDestroyed = false;
    int upimeStatus = 0;
    boolean pptPlaying = false;

    /**
     * Text and picture need both drawing rights and no slides playing; pen, choice and rubber
     * follow canDraw alone. For example canDraw true with slides playing enables pen, choice and
     * rubber but disables text and picture.
     */
    private void setCanDraw(boolean canDraw) {

       tb_pen.setEnable1(canDraw);
       tb_choice.setEnable1(canDraw);
       tb_text.setEnable1(!pptPlaying&&canDraw);
        tb_rubber.setEnable1(canDraw);
       tb_pic.setEnable1(!pptPlaying&&canDraw);

        // When pen is the selected tool, draw mode, pen colour and text colour are sent again so
        // the page matches the toolbar.
        if (tb_pen.getChecked()) {
            webView.evaluateJavascript("javascript:player.setMode(\"draw\")", null);
            webView.evaluateJavascript("javascript:player.setPen(" + pSelectPen.getPenColor() + ")", null);
            webView.evaluateJavascript("javascript:player.setTextColor(" + pSelectPen.getTextColor() + ")", null);
        }

        // With casting, the cast button shows only while drawing is allowed; losing it forces map
        // mode 1, which hides the map.
        if (isCast) {
            findViewById(R.id.bt_cast).setVisibility(canDraw ? View.VISIBLE : View.GONE);
            if (!canDraw)
                mUpimeMap.setMode(1);
            findViewById(R.id.view_map).
                    setVisibility(mUpimeMap.getMode() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateStatus(int status) {

        if (!isNativeTool)
            return;

        // The mask is stored before posting so the runnable reads it; one call updates the tools
        // and both toggles in the settings popup.
        upimeStatus = status;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCanDraw((upimeStatus & STATUS_DRAW) == STATUS_DRAW);
                pSetting.setMicChecked((upimeStatus & STATUS_MIC) == STATUS_MIC);
                pSetting.setCameraChecked((upimeStatus & STATUS_CAMERA) == STATUS_CAMERA);
            }
        });
    }

    @Override
    public View getWebView() {
        return webView.getWebView();
    }

    @Override
    public void showTimer(final int sec) {
        if (!isNativeTool)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A positive number of seconds shows the timer; zero or less hides it and sets its
                // time to Integer.MAX_VALUE.
                if (sec > 0) {
                    upimeTimer.setTime(sec);
                    upimeTimer.setVisibility(View.VISIBLE);
                } else {
                    upimeTimer.setVisibility(View.GONE);
                    upimeTimer.setTime(Integer.MAX_VALUE);
                }
            }
        });
    }

    @Override
    public void showingDialog(final boolean isShowing) {

        if (!isNativeTool)
            return;

        if (isCast) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast button is hidden while a dialog is showing or while drawing is not
                    // allowed.
                    findViewById(R.id.bt_cast).setVisibility((!isShowing && ((upimeStatus & STATUS_DRAW) == STATUS_DRAW)) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void pptPlaying(boolean playing) {
        if (!isNativeTool)
            return;
        pptPlaying = playing;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When slides start, pen becomes the selected tool, so the following setCanDraw
                // sends draw mode and colours again.
                if (pptPlaying)
                    unCheckAllTb(R.id.tb_pen);
                setCanDraw((upimeStatus & STATUS_DRAW) == STATUS_DRAW);
            }
        });

    }

    @Override
    public void recvTestCmd(final String cmd) {
        if (!isNativeTool)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upimeAnswer.setCmd(cmd);
            }
        });
    }

    @Override
    public void updateUserScore(final int score) {
        if (!isNativeTool)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv_star = findViewById(R.id.tv_star);
                // The score is shown as a plain decimal number.
                tv_star.setText(String.format("%d", score));
            }
        });
    }

    @Override
    public void updateThemeMode(final int color) {

        if (!isNativeTool)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Theme 1 gives a white toolbar and mode 0 for every view and popup; any other
                // value gives dark grey rgb(64, 66, 76) and mode 1.
                findViewById(R.id.rl_toolbar).setBackgroundColor(color == 1 ? Color.WHITE : Color.rgb(64, 66, 76));
                tb_choice.setMode(color == 1 ? 0 : 1);
                tb_pen.setMode(color == 1 ? 0 : 1);
                tb_text.setMode(color == 1 ? 0 : 1);
                tb_pic.setMode(color == 1 ? 0 : 1);
                tb_rubber.setMode(color == 1 ? 0 : 1);

                upimeTimer.setMode(color == 1 ? 0 : 1);
                upimeAnswer.setMode(color == 1 ? 0 : 1);
                pSetting.setMode(color == 1 ? 0 : 1);

                pSelectPen.setThemeMode(color == 1 ? 0 : 1);
                pSelectRube.setThemeMode(color == 1 ? 0 : 1);
                pSelectPic.setThemeMode(color == 1 ? 0 : 1);
            }
        });
    }

    /**
     * Pass-throughs that let the manager reach the WebView through this activity.
     */
    @Override
    public void webViewAddJavascriptInterface(Object object, String name) {

        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void webViewEvaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    @Override
    public void webViewDestroy() {
        webView.destroy();
    }

    /**
     * A second-display window whose MirrorView is given the ll_upime container, so it shows the
     * same class content.
     */
    private final class RemotePresentation extends Presentation {
        upimeActivity activity;

        public RemotePresentation(Context outerContext, Display display, upimeActivity activity) {
            super(outerContext, display);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_upime_cast);

            ((MirrorView) findViewById(R.id.mv_upime)).setV(view);
        }
    }

}
