/*
 * Runs the screen where a teacher marks a student's homework pages, which are held in a local
 * folder (plistPath). The folder's info.plist is parsed into one page per picture command, and
 * each page is shown on a DrawingView inside imageLayer. Saved marks, audio, video, text boxes and
 * AI answer bubbles are restored page by page the first time each page is shown. Teacher actions
 * add views and record new commands in the CmdsUtils singleton, while rcmdsInfoPlist keeps only
 * saved commands not yet restored. On send, each canvas is rendered onto its page image,
 * info.plist is rewritten with the merged commands, the folder is zipped and DataService uploads
 * it; a BroadcastReceiver handles the upload, AI-check and feedback results. Per-page state lives
 * in lists indexed by currentPage - 1 or maps keyed by currentPage, so onCreate must build views,
 * then data, then the first page, in that order.
 */
package com.briretix.student.lib.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.Ai_AnswerBean;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.FileUtil;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AnswerView;
import com.briretix.student.lib.view.AudioImageView;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.ChagePageView;
import com.briretix.student.lib.view.DeleteView;
import com.briretix.student.lib.view.DragView;
import com.briretix.student.lib.view.DrawingView;
import com.briretix.student.lib.view.EraserSizeLayout;
import com.briretix.student.lib.view.ExitOperationDialog;
import com.briretix.student.lib.view.HomeWorkPopWindow;
import com.briretix.student.lib.view.ImageLayer;
import com.briretix.student.lib.view.ImageViewSign;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyText;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.PaintColorSizeLayout_Teacher;
import com.briretix.student.lib.view.ReasonDialog;
import com.briretix.student.lib.view.SendDialog;
import com.briretix.student.lib.view.SetTextDialog;
import com.briretix.student.lib.view.TextColorSizeLayoutTeacher;
import com.briretix.student.lib.view.VideoImageView;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.student.lib.view.ZoomLayout;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.Permission;
import com.briretix.util.BriretixProp;
import com.briretix.util.ZIP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves the toolbar buttons, the items of the "more" popup and the evaluation
 * panel; onClick also holds the gate that blocks input while an AI check runs.
 */
public class CheckHomeWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Zoom is bounded to 1x–3x in initView and reset to 1x on every page change, before recording
     * starts, and by the ZOOM_TO_ORIGIN broadcast.
     */
    public ZoomLayout zoomDrawLayout;
    private NavigButton rotate_bt;
    private ImageView image_quote;
    private LinearLayout ll_contain;
    public EraserSizeLayout eraserSizeLayout;
    RelativeLayout bottomLayout;

    public TextView ai_pigai;
    private RelativeLayout rl_aiScan;

    /**
     * Holds the shown page's DrawingView plus every sign, audio, video, delete and answer view for
     * that page; setUnTouchAble empties and refills it whenever the page changes.
     */
    public ImageLayer imageLayer;

    //错
    public NavigButton errorSignBg;
    NavigButton errorSignIcon;

    //对
    public NavigButton rightSignBg;
    NavigButton rightSignIcon;

    public NavigButton paintBg;
    NavigButton paintIcon;

    NavigButton moreBg;
    NavigButton moreBgIcon;

    private NavigButton eraserBg;
    NavigButton eraserIcon;

    private NavigButton textBg;
    NavigButton textIcon;

    private EditText et_score;
    private EditText et_saySomething;

    ImageView prePage;
    ImageView nextPage;
    ImageView undoBg;
    private ImageView undo_bt_icon;

    private NavigButton mic_icon;
    private NavigButton micBt;
    ImageView image_ai;

    //录音弹出框
    HomeWorkPopWindow recordPopWindow;
    //评语弹出框
    HomeWorkPopWindow sealPopWindow;


    /**
     * Counts of right and wrong marks with command type 206 across all pages. initAccuracy seeds
     * them from saved commands, addAccuracy raises them and refreshAccuracy lowers them;
     * dealAccuracy shows them, the phone panel uses them to prefill the score, and writeCmds sends
     * them.
     */
    public int rightNum;
    public int wrongNum;
    /** The voice comment's name while the microphone permission is being asked. */
    private String recordName;

    TextView accuracyText;
    TextView errorCountText;

    /**
     * Set in initCanvas to 25 dp and 50 dp in pixels; drawImage uses them to pull a sign back
     * inside the page when its stored position would pass the right or bottom edge.
     */
    public int signLayoutWidth;
    public int signLayoutHeight;


    public static float zoom = 1;

    /**
     * Values read from the launching intent in getIntentData; the skip paths (btn_jump and
     * SendDialog.jump) send these instead of what the teacher typed.
     */
    public String evaluate_comment;
    public int evaluate_score;
    /**
     * Saved grade label from the intent. It is the starting value of grade, the grade re-stamped
     * when skipping, and the grade preselected when the phone evaluation panel opens (0 to 4; any
     * other value preselects nothing).
     */
    public int evaluate_label2;

    private Button btn_jump;
    private Button btn_commit;

    TextView sendHomeWork;

    /**
     * Score text used on pads in place of et_score when sending. writeCmds trims it, sends 101
     * when it is empty and -1 when score_index is 1; an empty value also counts as "no score" in
     * the pad onOk check.
     */
    public String ss_score = "";

    public PaintColorSizeLayout_Teacher paint_layout;

    private ImageView image_hard;
    private ImageView image_pass;
    private ImageView image_good;
    private ImageView image_better;
    private ImageView image_best;

    /**
     * 1 when the "no score" box (image_circle) is ticked, which makes et_score unfocusable and
     * makes writeCmds send -1 as the score; 0 otherwise.
     */
    public int score_index = 0;
    private ImageView image_not_scoring;

    /**
     * isAnimating keeps the scan animation restarting itself in translate; isChecking makes
     * onClick ignore every button except close_page. Both are set when an AI check starts and
     * cleared by the ai_pigai_get_success or ai_pigai_get_fail broadcast.
     */
    private boolean isAnimating = false;
    private boolean isChecking = false;

    RelativeLayout rlGuide;
    RelativeLayout tipKnow;
    LinearLayout llGuide;

    private Animation animation;
    PopupWindow pMore;

    /**
     * Set by the skip buttons; writeCmds then sends the intent's evaluate_score and
     * evaluate_comment rather than the panel's input.
     */
    private boolean jump = false;
    /**
     * Chosen grade: -1 means none, and 0 to 4 select SEAL_HARD to SEAL_PERFERT in addEvaluate. The
     * evaluation image buttons toggle it, and setFileInfo overwrites it whenever a seal is
     * created.
     */
    public int grade = -1;
    private RelativeLayout rl_close;
    private RelativeLayout rl_answerContainer;
    private RelativeLayout view_hide;
    private RelativeLayout rl_layoutAnswer;
    RelativeLayout rl_evaluate;
    /**
     * Id of the tool button last passed to setChecked, or -1 for none. setUnTouchAble re-applies
     * it after a page change so the same tool stays active.
     */
    int currentSelectId = -1;

    Logger logger = Logger.getLogger(CheckHomeWorkActivity.class);

    /**
     * The single translucent box drawn by showTopicZone over an answer's region. A new one
     * replaces the old one, and hideTopic or closing the AI results clears it.
     */
    View view;
    View view_paint;
    View view_text;
    private RelativeLayout textbox_parent;
    private TextColorSizeLayoutTeacher text_layout;


    /**
     * One canvas per page, at index currentPage - 1. It runs parallel to pidList, imagePathList,
     * layoutParamList, isAddSign, list_width, list_height and list_page, which dealInfoPlist and
     * initData fill in the same page order.
     */
    public ArrayList<DrawingView> drawViewList = new ArrayList<>();
    /**
     * Right and wrong marks and grade seals of every page. Each carries its page pid, and drawing
     * a page re-attaches only those whose pid matches.
     */
    ArrayList<ImageViewSign> imageSignList = new ArrayList<>();

    /**
     * addAuidoImage appends to audioImageList and deleteAudioList together, so the same index
     * pairs an audio chip with its delete button; deleteAudio relies on that pairing.
     */
    public ArrayList<AudioImageView> audioImageList = new ArrayList<>();
    public ArrayList<DeleteView> deleteAudioList = new ArrayList<>();

    /**
     * Same index pairing as the audio lists: addVideoImage appends a chip and its delete button
     * together, and deleteVideo reads both at one index.
     */
    ArrayList<VideoImageView> videoImageList = new ArrayList<>();
    ArrayList<DeleteView> videoDeleteImageList = new ArrayList<>();
    /**
     * Pid of every picture command, in plist order. Page n uses pidList.get(n - 1), and every view
     * added to a page is tagged with it.
     */
    public ArrayList<Integer> pidList = new ArrayList<>();
    /**
     * Page image file names taken from each picture command; the files live under plistPath +
     * "/rcmds/".
     */
    ArrayList<String> imagePathName = new ArrayList<>();
    /**
     * Fitted and rotated sizes for each page, appended by dealWidthRation in page order.
     */
    ArrayList<RotateWH> layoutParamList = new ArrayList<>();
    /**
     * Whether a page's saved commands have been restored. It is checked on every page change so
     * that a revisited page is not restored twice.
     */
    ArrayList<Boolean> isAddSign = new ArrayList<>();
    //所有图片pid
    JSONArray cmdPic = new JSONArray();
    //黏贴过的图片pid
    JSONArray changePic = new JSONArray();
    /**
     * Pids already copied into changePic, so setChangePic adds each page's 207 command only once.
     */
    ArrayList<Integer> changePidId = new ArrayList<>();

    /**
     * Full path of each page image; sendCheckHomeWork overwrites each file with its canvas
     * rendering before zipping.
     */
    ArrayList<String> imagePathList = new ArrayList<>();


    /**
     * Number of audio items (eachAudioMap) or video items (eachVideoMap) placed per page, keyed by
     * the 0-based page index. initAudioVideoMap seeds every page with 0, and addCollectionVideo
     * uses the video count to stagger new chips.
     */
    public Map<Integer, Integer> eachAudioMap = new HashMap<>();

    public Map<Integer, Integer> eachVideoMap = new HashMap<>();

    /**
     * 1-based index of the shown page: subtract 1 for list indexes, and use it as-is for the map
     * and map_ai keys.
     */
    public int currentPage = 1;
    String plistPath;
    /**
     * Saved result commands from info.plist. deleteSignCmds drops each page's commands once they
     * are restored as views, which re-save them through CmdsUtils, so writeCmds does not write
     * them twice.
     */
    JSONArray rcmdsInfoPlist;

    String zyId;
    public MediaPlayer mediaPlayer;
    /**
     * Remote image address for each page, in page order; the AI check sends the entry at
     * currentPage - 1.
     */
    JSONArray imageOSSPathList;
    String pizhuFileId;
    String pizhuUrl;
    //批注开始的时间，用来算耗时的
    long pgDuration = 0;

    /**
     * Set to 1 by isCommented when the saved commands include code 205, 202 or 201, and never
     * reset; it is sent to the server with the homework.
     */
    int bitStatus = 0;

    Boolean isZyj;

    TextView pageSign;
    LoadingDialog myDialog;
    String pigaiCb;
    /**
     * Page count, equal to drawViewList.size() after initData.
     */
    int pageSize;


    /**
     * Thumbnails, one per page, added to ll_contain in initData; the first one starts highlighted.
     */
    public List<ChagePageView> list_page = new ArrayList<>();

    /**
     * Pixel size of each page's source bitmap; parseData divides by these to turn AI boxes from
     * image pixels into 500-wide units.
     */
    private List<Integer> list_width = new ArrayList<>();
    private List<Integer> list_height = new ArrayList<>();

    /**
     * Sign kinds passed to addSign. RIGHT_SIGN and ERROR_SIGN are marks that feed the counts;
     * SEAL_HARD to SEAL_PERFERT are grade seals, of which only one exists at a time.
     */
    public static final int RIGHT_SIGN = 0;
    public static final int ERROR_SIGN = 1;
    public static final int SEAL_HARD = 2;
    public static final int SEAL_PASS = 3;
    public static final int SEAL_NOT_BAD = 4;
    public static final int SEAL_GOOD = 5;
    public static final int SEAL_PERFERT = 6;
    public static final int AUDIO_IMAGE = 7;
    /**
     * Command code of a page picture in the plist's "cmds" list.
     */
    public static final int PIC_TYPE = 201;
    /**
     * Index stored on a right or wrong mark; the saved 206 commands carry the same 0 or 1 at
     * element 4.
     */
    public static final int RIGHT_INDEX = 0;
    public static final int ERROR_INDEX = 1;
    /**
     * Broadcast actions handled by the receiver built in initBroadCast.
     */
    public static final String ZOOM_TO_ORIGIN = "zoom_to_origin";
    public static final String CHECKED_COLLECTION = "checked_collection";


    /**
     * Active tool: 1 paint, 2 text, 3 eraser, 4 right mark, 5 wrong mark, and 0 for rotate,
     * recording and seals. onClick compares against it to skip re-selecting the active tool and
     * toggles that tool's size panel instead.
     */
    public int currentFunction = 1;

    /**
     * Seal position: addEvaluate stamps the seal 60 dp left of the layer's right edge and 40 dp
     * below its top, both converted to pixels in onCreate.
     */
    int marginRignt;
    int marginTop;

    /**
     * Sign offsets (30 dp high, 12 dp wide) subtracted from a tap point when a sign view is
     * placed.
     */
    int heightOffset;
    int widthOffset;


    BroadcastReceiver receiver;
    /**
     * The sign offsets converted to 500-wide units (offset / ratio); every addSign and addSignInit
     * call recomputes them.
     */
    public static float pointOffsetY, pointOffsetX;
    /**
     * True only while initCanvas restores the first page; addSign then refuses seals when
     * evaluate_label2 is -1.
     */
    private boolean isFirst;
    MP3Recorder mp3Recorder;
    public String ss_something = "";
    /**
     * Touch-down and touch-up points on view_hide, compared in its touch listener.
     */
    int up_x;
    int up_y;
    int down_y;
    int down_x;
    CmdsUtils mCmdUtilds;
    /**
     * JSON text handed to the web page's window.analysisOCR once the page reports ready through
     * pageReady.
     */
    public String detailResult = "";
    private String question = "";
    private String reason = "";
    WebViewWrapper webView;
    private boolean showReasonDialog = false;
    /**
     * Label received from the page in feedback and passed back to window.__record_callback when
     * the reflect_success broadcast arrives.
     */
    private String nc_label;

    /**
     * Order matters here. initView must find the views before initData adds thumbnails and sizes
     * imageLayer, getIntentData must parse the plist before initData decodes the page images, and
     * initCanvas and initAudioVideoMap need drawViewList filled. The CmdsUtils singleton is
     * cleared first so that commands from an earlier session are not sent with this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pads are locked to landscape.
        if (appLike.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.check_homework_layout);
        mCmdUtilds = CmdsUtils.getInstance();
        CmdsUtils.getInstance().cmdsList.clear();
        CmdsUtils.getInstance().indexPoint.clear();
        initView();
        initBroadCast();
        getIntentData();
        initData();
        initCanvas();
        initAudioVideoMap();

        marginRignt = CmdsUtils.dip2px(this, 60);
        marginTop = CmdsUtils.dip2px(this, 40);
        if (!appLike.getSupportZyPigaiOcr()) {
            ai_pigai.setVisibility(View.GONE);
        }
        // A pizhu_url of "zaipigai" marks a revision: the AI button is hidden here, and writeCmds
        // calls revisionHomeWork instead of checkHomeWork.
        if (!pizhuUrl.equals("zaipigai")) {
            // If saved answer commands gave page 1 any bubbles, the layer is brought to the front
            // with touch on and the AI button shows its close state, just as after a fresh AI
            // check.
            if (map_ai.get(currentPage).size() > 0) {
                imageLayer.bringToFront();
                imageLayer.setActivity(this);
                imageLayer.setCanTouch(true);
                ai_pigai.setText(getResources().getString(R.string.close_ai));
                image_ai.setImageResource(R.drawable.image_closeai);
            }

        } else {
            ai_pigai.setVisibility(View.GONE);
        }
    }

    /**
     * Registers one receiver for all eight actions listed below; onDestroy unregisters it.
     */
    public void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Teacher marking finished. In both branches the progress dialog is closed,
                // initPaint resets the static paint and the screen finishes. For the extra "2207"
                // only a toast is shown; any other value is forwarded as a "pizhu_succ" broadcast
                // carrying that value.
                if ("zy_pigai_succ".equals(action)) {
                    //老师批改完成消息监听
                    if (intent.getStringExtra("pigai").equals("2207")) {
                        myDialog.dismiss();
                        Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.check_tips), Toast.LENGTH_SHORT).show();
                        initPaint();
                        finish();
                    } else {

                        myDialog.dismiss();
                        Intent intent1 = new Intent("pizhu_succ");
                        intent1.putExtra("data", intent.getStringExtra("pigai"));
                        mContext.sendBroadcast(intent1);
                        initPaint();
                        CheckHomeWorkActivity.this.finish();
                    }
                } else if ("upload_newzy_upime".equals(action)) {
                    String zyUpime = intent.getStringExtra("zyUpime");
                    parseZyUpime(zyUpime);
                } else if (ZOOM_TO_ORIGIN.equals(action)) {
                    zoomDrawLayout.zoomTo(1.0f, true);
                } else if (CHECKED_COLLECTION.equals(action)) {
                    // A clip chosen from the collection is saved locally and then placed as a
                    // video chip on the shown page.
                    CommonFileEntity commonFileEntity = (CommonFileEntity) intent.getSerializableExtra("collection");
                    saveLocalFile(commonFileEntity);
                    addCollectionVideo(commonFileEntity);
                } else if ("ai_pigai_get_fail".equals(action)) {
                    // AI check failed: the unrecognized dialog is shown, the scan loop stops at
                    // its next end, and the buttons accept taps again.
                    final AutoDismissDialog sendDialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_unrecognize);
                    sendDialog.setCanceledOnTouchOutside(true);
                    sendDialog.show();
                    isAnimating = false;
                    rl_aiScan.setVisibility(View.GONE);
                    isChecking = false;
                } else if ("ai_pigai_get_success".equals(action)) {
                    // AI check succeeded: the button switches to its close state, and parseData
                    // turns the returned regions into answer bubbles.
                    isChecking = false;
                    ai_pigai.setText(R.string.close_ai);
                    image_ai.setImageResource(R.drawable.image_closeai);
                    isAnimating = false;
                    rl_aiScan.setVisibility(View.GONE);
                    String data = intent.getStringExtra("data");
                    parseData(data);
                } else if ("reflect_fail".equals(action)) {
                    Log.e("xx", "网络问题");
                } else if ("reflect_success".equals(action)) {
                    // The page's reply is passed back together with nc_label; JSONObject.quote
                    // turns both values into quoted JavaScript string literals.
                    AutoDismissDialog auto_dialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.dialog_reflect);
                    auto_dialog.setCanceledOnTouchOutside(true);
                    auto_dialog.show();
                    String data = intent.getStringExtra("data");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                    } catch (Exception e) {
                        e.toString();
                    }
                    webView.evaluateJavascript(String.format("window.__record_callback(%s,%s);", JSONObject.quote(nc_label), JSONObject.quote(jsonObject.toString())), null);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upload_newzy_upime");
        intentFilter.addAction("zy_pigai_succ");
        intentFilter.addAction(ZOOM_TO_ORIGIN);
        intentFilter.addAction(CHECKED_COLLECTION);
        intentFilter.addAction("ai_pigai_get_fail");
        intentFilter.addAction("ai_pigai_get_success");
        intentFilter.addAction("reflect_fail");
        intentFilter.addAction("reflect_success");
        registerReceiver(receiver, intentFilter);
    }

    public void saveLocalFile(CommonFileEntity commonFileEntity) {
        FileUtil.getInstance().saveLocalFile(this, commonFileEntity, appLike);
    }

    /**
     * Staggers each new collected clip. y = px2dp(height / 4), plus 100 for each clip already
     * counted in eachVideoMap, plus 5 for each clip on the page; y returns to the first slot when
     * the chip would pass the bottom. Example on density 2 with a 1200 px layer: 1200 / 4 = 300 px
     * is 150, so one earlier clip gives 150 + 100 + 5 = 255, and 355 <= 1200 keeps it. x is two
     * thirds of the width after integer division, so 900 gives 600.
     */
    public void addCollectionVideo(CommonFileEntity commonFileEntity) {
        int position = eachVideoMap.get(currentPage - 1);
        int y = Res.px2dp(this, imageLayer.getHeight() / 4) + position * 100 + getPageVideo() * 5;
        if (y + 100 > imageLayer.getHeight()) {
            y = Res.px2dp(this, imageLayer.getHeight() / 4);
        }
        int duration = (int) commonFileEntity.getDuration();
        int x = imageLayer.getWidth() / 3 * 2;
        String id = commonFileEntity.getMyId();
        String url = commonFileEntity.getLocation();
        String locationPath = commonFileEntity.getLocationPath();
        addVideoImage(x, y, duration, id, url, locationPath);
        eachVideoMap.put(currentPage - 1, position + 1);


    }

    /**
     * Counts the video chips whose page pid is the shown page's.
     */
    public int getPageVideo() {
        int count = 0;
        for (int i = 0; i < videoImageList.size(); i++) {
            if (videoImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A code of 0 means success, and then obj supplies the id, duration, location and
     * locationPath. The chip is stacked 100 lower for every video on any page, starting from a
     * third of the layer height in dp, and restarts at that slot once it would pass the bottom.
     */
    public void parseZyUpime(String zyUpime) {
        try {
            JSONObject jsonObject = new JSONObject(zyUpime);
            int code = jsonObject.optInt("code");
            if (code != 0) {
                ToastUtil.showShort(this, getString(R.string.insert_upime_error));
            } else {
                JSONObject obj = jsonObject.optJSONObject("obj");
                String id = obj.optString("_id");
                int duration = obj.optInt("duration");
                String url = obj.optString("location");
                String locationPath = obj.optString("locationPath");
                int y = Res.px2dp(this, imageLayer.getHeight() / 3) + videoImageList.size() * 100;
                if (y + 100 > imageLayer.getHeight()) {
                    y = Res.px2dp(this, imageLayer.getHeight() / 3);
                }
                int x = imageLayer.getWidth() / 3 * 2;
                addVideoImage(x, y, duration, id, url, locationPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the launch extras and then parses info.plist, which fills pidList, so the per-page
     * text and answer maps can be created with one entry per page.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("image_path_list");
        // The address list is optional; without it imageOSSPathList stays null.
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                imageOSSPathList = new JSONArray(imagePath);
                Log.d("xx1", imagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pigaiCb = intent.getStringExtra("pigai_cb");
        zyId = intent.getStringExtra("zyId");
        plistPath = intent.getStringExtra("plist_path");
        pizhuFileId = intent.getStringExtra("pizhu_file_id");
        pizhuUrl = intent.getStringExtra("pizhu_url");
        isZyj = intent.getBooleanExtra("is_zyj", false);
        pgDuration = intent.getLongExtra("pg_duration", 0L);

        evaluate_label2 = intent.getIntExtra("evaluate_label", 0);
        grade = evaluate_label2;
        evaluate_score = intent.getIntExtra("evaluate_score", 0);
        evaluate_comment = intent.getStringExtra("evaluate_comment");
        dealInfoPlist(readInfoPlist(plistPath + "/info.plist"));
        initMap(pidList);
        initMapAnswer(pidList);
    }

    /**
     * Each "cmds" entry is itself a JSON array whose element 1 is the command code. For picture
     * commands (201), element 2 is the page pid and element 4 is an array whose first item is the
     * image file name. A parse error stops the loop but keeps the pages read so far, and "rcmds"
     * defaults to an empty list.
     */
    public void dealInfoPlist(String infoPlist) {
        try {
            JSONObject info = new JSONObject(infoPlist);
            String cmdData = info.optString("cmds");
            rcmdsInfoPlist = new JSONArray(info.optString("rcmds", "[]"));
            isCommented(rcmdsInfoPlist);
            JSONArray cmdJson = new JSONArray(cmdData);
            for (int i = 0; i < cmdJson.length(); i++) {
                String fulldata = cmdJson.get(i).toString();
                JSONArray data = new JSONArray(fulldata);
                int cmd = (int) data.get(1);
                if (cmd == PIC_TYPE) {
                    cmdPic.put(data);
                    pidList.add((Integer) data.get(2));
                    JSONArray array = new JSONArray(data.get(4).toString());
                    imagePathName.add(array.get(0).toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //判断是不是已经批改过
    public void isCommented(JSONArray rcmdsInfoPlist) {
        // Any one matching command is enough to set bitStatus to 1.
        for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
            try {
                JSONArray data = new JSONArray(rcmdsInfoPlist.get(i).toString());
                int cmd = data.optInt(1);
                if (cmd == 205 || cmd == 202 || cmd == PIC_TYPE) {
                    bitStatus = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds each page in plist order: decodes the image, records its size, adds a thumbnail with
     * a 20 px bottom margin, creates a canvas with the bitmap as background, and marks the page
     * unrestored. Afterwards imageLayer gets page 1's fitted size and is moved 100 px to the
     * right.
     */
    public void initData() {
        for (int i = 0; i < imagePathName.size(); i++) {
            String imagePath = plistPath + "/rcmds/" + imagePathName.get(i);
            DrawingView mdrawView = new DrawingView(this);
            imagePathList.add(imagePath);
            Bitmap sourBitmap = BitmapFactory.decodeFile(imagePath);

            list_width.add(sourBitmap.getWidth());
            list_height.add(sourBitmap.getHeight());

            ChagePageView pageView = new ChagePageView(this);
            pageView.setmActivity(this);
            pageView.setBitmap(sourBitmap);
            pageView.setPage(i + 1);
            if (i == 0) {
                pageView.setBackgroundResource(R.drawable.image_selected);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, 0, 0, 20);
            ll_contain.addView(pageView, layoutParams);
            list_page.add(pageView);
            mdrawView.setLayoutParams(dealWidthRation(sourBitmap));
            mdrawView.setBackground1(sourBitmap);
            drawViewList.add(mdrawView);
            isAddSign.add(false);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getCurrentWidth(), getCurrentHeight());
        imageLayer.setLayoutParams(layoutParams);
        imageLayer.setX(100);
        pageSize = drawViewList.size();
        initPageSize();
    }


    /**
     * The returned params always fill the parent; the real sizing is the RotateWH appended to
     * layoutParamList. The page is fitted to the display width minus 30 dp: the o pair keeps the
     * image's aspect ratio, and the r pair uses the swapped ratio for a page turned a quarter.
     * Example with a 1000 px surface and a 2000 x 1500 image: o = 1000 x 750 and r = 1000 x 1333.
     */
    public LinearLayout.LayoutParams dealWidthRation(Bitmap myBitmap) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int originWidth = myBitmap.getWidth();
        int originHeight = myBitmap.getHeight();
        int surFaceWidth = defaultDisplay.getWidth() - CmdsUtils.dip2px(this, 30);
        int surFaceHeight = defaultDisplay.getHeight() - CmdsUtils.dip2px(this, 170);

        if ((float) originWidth / (float) originHeight >= (float) surFaceWidth / (float) surFaceHeight) {
            RotateWH rotateWH = new RotateWH(surFaceWidth, (int) ((float) surFaceWidth * (float) originHeight / (float) originWidth),
                    surFaceWidth, (int) ((float) surFaceWidth * (float) originWidth / (float) originHeight));
            layoutParamList.add(rotateWH);
        } else {
            RotateWH rotateWH = new RotateWH(surFaceWidth, (int) ((float) surFaceWidth * (float) originHeight / (float) originWidth),
                    surFaceWidth, (int) ((float) surFaceWidth * (float) originWidth / (float) originHeight));
            layoutParamList.add(rotateWH);
        }


        return linearParams;
    }

    private void initAudioVideoMap() {
        for (int i = 0; i < drawViewList.size(); i++) {
            eachAudioMap.put(i, 0);
            eachVideoMap.put(i, 0);
        }
    }

    /**
     * A rotation of 0 or 180 uses the fitted size and 90 or 270 uses the rotated one; 270 % 180 =
     * 90, so 270 takes the rotated pair.
     */
    public int[] getCurrentWH() {
        float rotatex = drawViewList.get(currentPage - 1).getRotatex();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotatex % 180 == 0) {
            return new int[]{rotateWH.oWidth, rotateWH.oHeight};
        }
        return new int[]{rotateWH.rWidth, rotateWH.rHeight};
    }


    public int getCurrentWidth() {
        float rotatex = drawViewList.get(currentPage - 1).getRotatex();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotatex % 180 == 0) {
            return rotateWH.oWidth;
        }
        return rotateWH.rWidth;
    }

    /**
     * Rotation truncated to whole degrees. It is sent with the AI check, and parseData uses it to
     * choose between image width and height.
     */
    public int getRotate() {
        float rotatex = drawViewList.get(currentPage - 1).getRotatex();
        return (int) rotatex;
    }

    public int getCurrentHeight() {
        float rotatex = drawViewList.get(currentPage - 1).getRotatex();
        RotateWH rotateWH = layoutParamList.get(currentPage - 1);
        if (rotatex % 180 == 0) {
            return rotateWH.oHeight;
        }
        return rotateWH.rHeight;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayingAudio();
    }

    /**
     * Releases the player and resets the animation of every playing chip; does nothing when no
     * player exists.
     */
    public void stopPlayingAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            stopAllAudio();
        }
    }

    public void initView() {
        rl_layoutAnswer = findViewById(R.id.rl_layout_answer);
        view_hide = findViewById(R.id.view_hide);

        // A downward swipe of at least 30 px, or a tap that moves no more than 3 px on either
        // axis, closes the answer panel and its highlight. Returning false lets the click listener
        // set below still run.
        view_hide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        down_x = (int) event.getX();
                        down_y = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        up_x = (int) event.getX();
                        up_y = (int) event.getY();
                        if (up_y - down_y >= 30 || (Math.abs(up_y - down_y) <= 3 && Math.abs(up_x - down_x) <= 3)) {
                            rl_layoutAnswer.setVisibility(View.GONE);
                            hideTopic();
                        }
                        break;
                }
                return false;
            }
        });
        view_hide.setOnClickListener(this);

        rl_answerContainer = findViewById(R.id.rl_answerContainer);

        rotate_bt = findViewById(R.id.rotate_bt);
        rotate_bt.setOnClickListener(this);
        image_quote = findViewById(R.id.image_quote);
        image_quote.setOnClickListener(this);

        ll_contain = findViewById(R.id.ll_contain);
        eraserSizeLayout = findViewById(R.id.layout_eraserSize);
        eraserSizeLayout.setmActivity(this);
        textbox_parent = findViewById(R.id.textbox_parent);
        paint_layout = findViewById(R.id.teacher_paint_layout);
        text_layout = findViewById(R.id.teacher_text_layout);
        paint_layout.setmActivity(this);
        text_layout.setmActivity(this);
        view_paint = findViewById(R.id.paint_color);
        view_text = findViewById(R.id.text_color);

        rl_evaluate = findViewById(R.id.layout_evaluate);
        rl_close = findViewById(R.id.rl_evaluate_close);

        //评语逻辑
        image_hard = findViewById(R.id.image_hard);
        image_pass = findViewById(R.id.image_pass);
        image_good = findViewById(R.id.image_good);
        image_better = findViewById(R.id.image_better);
        image_best = findViewById(R.id.image_best);
        image_not_scoring = findViewById(R.id.image_circle);

        et_score = findViewById(R.id.et_score);
        et_score.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the score to at most three digits without a leading zero: "05" becomes "0" and
            // "1000" becomes "100". The setText call re-enters this watcher with the shorter text,
            // which then matches neither branch.
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int length = str.length();
                if (length == 2) {
                    if (str.startsWith("0")) {
                        et_score.setText("0");
                        et_score.setSelection(1);
                    }

                } else if (length == 4) {
                    et_score.setText(str.substring(0, 3));
                    et_score.setSelection(3);
                }
            }
        });
        et_saySomething = findViewById(R.id.et_saySomething);
        et_saySomething.setHintTextColor(Color.rgb(3, 199, 119));
        btn_jump = findViewById(R.id.btn_jump);
        btn_commit = findViewById(R.id.btn_commit);

        rl_close.setOnClickListener(this);
        image_hard.setOnClickListener(this);
        image_pass.setOnClickListener(this);
        image_good.setOnClickListener(this);
        image_better.setOnClickListener(this);
        image_best.setOnClickListener(this);
        image_not_scoring.setOnClickListener(this);

        btn_jump.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottom_layout_icon);

        ImageView quit = findViewById(R.id.close_page);
        undoBg = findViewById(R.id.undo_bt);


        paintBg = findViewById(R.id.paint_bt);
        eraserBg = findViewById(R.id.eraser_bt);
        textBg = findViewById(R.id.text_bt);
        textBg.setOnClickListener(this);
        eraserBg.setOnClickListener(this);

        moreBg = findViewById(R.id.more_bt);
        moreBgIcon = findViewById(R.id.more_bt_icon);

        rightSignBg = findViewById(R.id.right_bt);
        errorSignBg = findViewById(R.id.error_bt);


        paintIcon = findViewById(R.id.paint_bt_icon);
        rightSignIcon = findViewById(R.id.right_bt_icon);
        errorSignIcon = findViewById(R.id.error_bt_icon);
        eraserIcon = findViewById(R.id.eraser_bt_icon);
        textIcon = findViewById(R.id.text_bt_icon);

        rlGuide = findViewById(R.id.rl_guide);
        llGuide = findViewById(R.id.ll_guide);

        rlGuide.setOnClickListener(this);

        tipKnow = findViewById(R.id.tip_know_rl);

        sendHomeWork = findViewById(R.id.send_homework);
        ai_pigai = findViewById(R.id.ai_pigai);
        image_ai = findViewById(R.id.image_ai);
        rl_aiScan = findViewById(R.id.rl_jianbianse);
        prePage = findViewById(R.id.pre_page);
        nextPage = findViewById(R.id.next_page);
        undo_bt_icon = findViewById(R.id.undo_bt_icon);
        imageLayer = findViewById(R.id.image_layer);
        errorCountText = findViewById(R.id.error_count);
        accuracyText = findViewById(R.id.accuracy_text);
        zoomDrawLayout = findViewById(R.id.zoom_draw_layout);
        zoomDrawLayout.setMinZoom(1, 0);
        zoomDrawLayout.setMaxZoom(3, 0);
        undoBg.setOnClickListener(this);
        paintBg.setOnClickListener(this);
        moreBg.setOnClickListener(this);

        errorSignBg.setOnClickListener(this);
        rightSignBg.setOnClickListener(this);
        sendHomeWork.setOnClickListener(this);
        ai_pigai.setOnClickListener(this);
        prePage.setOnClickListener(this);
        nextPage.setOnClickListener(this);
        quit.setOnClickListener(this);
        tipKnow.setOnClickListener(this);

        // The guide is shown only on first use; the flag is cleared as soon as the guide is shown.
        if (appLike.getShared().getBoolean("isShowZyTip", true)) {
            appLike.getShared().edit().putBoolean("isShowZyTip", false).apply();
            rlGuide.setVisibility(View.VISIBLE);
            llGuide.setVisibility(View.VISIBLE);
        }

        // Popup holding the rotate, quote, recording, video and seal actions. It is focusable and
        // outside-touchable so a tap outside dismisses it, and dismissing it unchecks the more
        // button.
        pMore = new PopupWindow();
        View more = LinearLayout.inflate(CheckHomeWorkActivity.this, R.layout.pop_zypigai_more, null);
        pMore.setContentView(more);

        pMore.setFocusable(true);
        pMore.setOutsideTouchable(true);
        pMore.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pMore.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pMore.setAnimationStyle(R.style.popwindow_zypigai_more_style);

        mic_icon = more.findViewById(R.id.pigai_mic_icon);
        micBt = more.findViewById(R.id.pigai_mic);

        more.findViewById(R.id.rotate_bt).setOnClickListener(this);
        more.findViewById(R.id.quote_bt).setOnClickListener(this);
        more.findViewById(R.id.pigai_mic).setOnClickListener(this);
        more.findViewById(R.id.luke_mic).setOnClickListener(this);
        more.findViewById(R.id.video_mic).setOnClickListener(this);
        more.findViewById(R.id.pigai_gaiz).setOnClickListener(this);

        pMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreBgIcon.setChecked(false);
                moreBg.setChecked(false);
            }
        });
    }

    public float getZoom() {
        return zoomDrawLayout.getZoom();
    }

    /**
     * Shows page 1: attaches its canvas, sets the sign offsets and sizes, restores its saved
     * commands with isFirst set, and selects the paint tool.
     */
    public void initCanvas() {

        imageLayer.addView(drawViewList.get(0));
        widthOffset = CmdsUtils.dip2px(this, 12);
        heightOffset = CmdsUtils.dip2px(this, 30);

        signLayoutHeight = CmdsUtils.dip2px(this, 50);
        signLayoutWidth = CmdsUtils.dip2px(this, 25);

        isFirst = true;
        initSign(pidList.get(0), true);
        isFirst = false;
        isAddSign.set(0, true);
        setChecked(R.id.paint_bt);

    }


    /**
     * Restores one page from rcmdsInfoPlist. Stored positions use a page 500 units wide, so ratio
     * = current page width / 500; on a 1000 px page a stored x of 120 lands at 240 px. isFirst is
     * true only for page 1, the only time the right and wrong counts are seeded.
     */
    public void initSign(int pid, boolean isFirst) {
        if (isFirst) {
            initAccuracy(rcmdsInfoPlist);
        }
        float ratio = getCurrentWidth() / 500.0f;
        for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
            try {
                JSONArray data = new JSONArray(rcmdsInfoPlist.get(i).toString());
                // Answer commands (303) go to initAnswerView whatever their length; that method
                // skips other pages itself.
                if (Integer.parseInt(data.get(1).toString()) == 303) {
                    initAnswerView(data, pid);
                }
                // Other commands need a pid at element 3 and coordinates in the array at element
                // 5. Codes 203 and 209 become audio chips, 208 and 210 video chips, and 302 text
                // boxes; anything else is tried as a right or wrong mark.
                if (data.length() > 4) {
                    if (Integer.parseInt(data.get(3).toString()) == pid) {
                        JSONArray original_data = new JSONArray(data.get(5).toString());
                        if (Integer.parseInt(data.get(1).toString()) == 203) {
                            initAudioImage(original_data, data, ratio);
                        } else if (Integer.parseInt(data.get(1).toString()) == 209) {
                            initAudioImage(original_data, data, ratio);
                        } else if (Integer.parseInt(data.get(1).toString()) == 210) {
                            initVideoImage(original_data, data, ratio);
                        } else if (Integer.parseInt(data.get(1).toString()) == 208) {
                            initVideoImage(original_data, data, ratio);
                        } else if (Integer.parseInt(data.get(1).toString()) == 302) {
                            initTextBox2(data);
                        } else {
                            initRigntSign(original_data, data, ratio);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removes this page's commands, and the others deleteSignCmds drops, so they are written
        // only through the views just created.
        deleteSignCmds(pid);
    }


    /**
     * Element 4 chooses the mark (0 right, 1 wrong; other values add nothing). Element 2 is kept
     * as the mark's id so that a later delete removes the matching command.
     */
    public void initRigntSign(JSONArray original_data, JSONArray data, float ratio) {
        try {
            if (Integer.parseInt(data.get(4).toString()) == 0) {
                addSignInit((int) (Float.parseFloat(original_data.get(0).toString()) * ratio), (int) (Float.parseFloat(original_data.get(1).toString()) * ratio), RIGHT_SIGN, false, data.get(2).toString());
            } else if (Integer.parseInt(data.get(4).toString()) == 1) {
                addSignInit((int) (Float.parseFloat(original_data.get(0).toString()) * ratio), (int) (Float.parseFloat(original_data.get(1).toString()) * ratio), ERROR_SIGN, false, data.get(2).toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Element 4 holds the audio file name. Everything from the first dot on is dropped, and the
     * clip is read from rcmds as name + ".mp3". Its length is read from the file in milliseconds
     * and passed in whole seconds: "a1.mp3" lasting 12500 ms gives "a1" and 12.
     */
    public void initAudioImage(JSONArray original_data, JSONArray data, float ratio) {
        try {
            float x = Float.parseFloat(original_data.get(0).toString()) * ratio;
            float y = Float.parseFloat(original_data.get(1).toString()) * ratio;
            JSONArray audio_data = new JSONArray(data.get(4).toString());
            String audio_name = audio_data.get(0).toString();
            audio_name = audio_name.split("\\.")[0];
            int duration = getMp3Duration(plistPath + "/rcmds/" + audio_name + ".mp3");
            addAuidoImage((int) x, (int) y, duration / 1000, audio_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array at element 4 holds the location at 0, the duration at 2, the file id at 3 and the
     * locationPath at 4.
     */
    public void initVideoImage(JSONArray original_data, JSONArray data, float ratio) {
        try {
            float x = Float.parseFloat(original_data.get(0).toString()) * ratio;
            float y = Float.parseFloat(original_data.get(1).toString()) * ratio;
            JSONArray video_data = new JSONArray(data.get(4).toString());
            String fileId = video_data.opt(3).toString();
            String location = video_data.opt(0).toString();
            String locationPath = video_data.opt(4).toString();
            int duration = video_data.optInt(2);
            addVideoImage((int) x, (int) y, duration, fileId, location, locationPath);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //获取mp3时长
    public int getMp3Duration(String url) {
        // Returns milliseconds; the player is released after reading whether or not preparing
        // succeeded.
        File file = new File(url);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        double duration = player.getDuration();
        player.release();
        return (int) duration;
    }

    /**
     * Counts saved 206 commands by element 4 (0 right, 1 wrong). Example: 2 right and 1 wrong show
     * 1 error and round(66.67) = 67%. With no marks, both fields show "--".
     */
    public void initAccuracy(JSONArray rcmdsInfoPlist) {
        for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
            try {

                JSONArray data = new JSONArray(rcmdsInfoPlist.get(i).toString());
                if ((int) data.get(1) == 206 && (int) data.get(4) == 0) {
                    rightNum += 1;
                } else if ((int) data.get(1) == 206 && (int) data.get(4) == 1) {
                    wrongNum += 1;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if ((wrongNum == 0) && (rightNum == 0)) {
            errorCountText.setText("--");
            accuracyText.setText("--");
        } else {
            errorCountText.setText(String.valueOf(wrongNum));
            int total = rightNum + wrongNum;
            long round = Math.round(rightNum * 100.0 / total);
            accuracyText.setText(round + "%");
        }
    }

    /**
     * Rebuilds rcmdsInfoPlist without commands of exactly 3 elements, commands for this pid, and
     * every 301 and 300 command on any page. Each removal drops the first equal string. The list's
     * toString prints the JSON items between brackets separated by commas, so it parses back as a
     * JSONArray. A second call for the same pid finds nothing to remove.
     */
    public void deleteSignCmds(int pid) {
        ArrayList<String> cmds = new ArrayList<>();
        for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
            try {
                cmds.add(rcmdsInfoPlist.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < rcmdsInfoPlist.length(); i++) {
            try {
                JSONArray array = new JSONArray(rcmdsInfoPlist.get(i).toString());
                if (array.length() == 3) {
                    cmds.remove(rcmdsInfoPlist.get(i).toString());
                } else {
                    if (pid == (int) array.get(3) || ((int) array.get(1) == 301) || ((int) array.get(1) == 300)) {
                        cmds.remove(rcmdsInfoPlist.get(i).toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            rcmdsInfoPlist = new JSONArray(cmds.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initPageSize() {
        pageSign = findViewById(R.id.page_sign);
        pageSign.setText(currentPage + "/" + pageSize);
        prePage.setVisibility(View.GONE);
        if (pageSize == 1) {
            nextPage.setVisibility(View.GONE);
        }
        // Page 1 is marked as changed from the start.
        setChangePic(pidList.get(0));
    }

    public void setPageSize(int page) {
        pageSign.setText(page + "/" + pageSize);
    }

    /**
     * Copies the picture command for this pid into changePic once, with its code set to 207.
     * writeCmds later adds the copies whose pid has no 207 command yet.
     */
    public void setChangePic(int pid) {
        for (int i = 0; i < cmdPic.length(); ++i) {
            try {
                JSONArray array = new JSONArray(cmdPic.get(i).toString());
                if (array.optInt(2) == pid) {
                    array.put(1, 207);
                    if (!changePidId.contains(pid)) {
                        changePidId.add(pid);
                        changePic.put(array);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // While an AI check runs, only close_page gets through.
        if (v.getId() != R.id.close_page) {
            if (isChecking) {
                return;
            }
        }
        switch (v.getId()) {
            case R.id.rotate_bt:
                // Rotation is refused while the AI button shows its close text, that is, while
                // answer bubbles are on the page.
                if (ai_pigai.getText().toString().equals(getResources().getString(R.string.close_ai))) {
                    return;
                }
                checkRotate();
                // hideAll(4) matches none of the kept-panel indexes, so every size panel closes.
                hideAll(4);
                break;
            case R.id.rl_evaluate_close:
                clearEvaluate();
                rl_evaluate.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.image_quote: {
                if (pMore.isShowing()) {
                    pMore.dismiss();
                }
                hideAll(4);
                Intent intent = new Intent(this, QuoteCollectionAcvity.class);
                startActivity(intent);
                break;
            }
            case R.id.quote_bt: {
                if (mp3Recorder != null) {
                    if (mp3Recorder.isRecording()) {
                        break;
                    }
                }
                pMore.dismiss();
                hideAll(4);
                Intent intent = new Intent(this, QuoteCollectionAcvity.class);
                startActivity(intent);
                break;
            }
            case R.id.pigai_mic: {
                // A second tap ends record mode and closes the record popup and the more popup.
                // The first tap passes the current tool id to setChecked, which turns that tool
                // off because setChecked flips a matching checked button to unchecked. On pads
                // currentSelectId is also cleared, so page changes do not bring the tool back.
                // Zoom is reset and playback stopped before the record popup opens.
                if (micBt.getChecked()) {
                    micSet();
                    if (recordPopWindow != null) {
                        dismissPopWindow();
                        pMore.dismiss();
                    }
                } else {
                    setChecked(currentSelectId);
                    if (appLike.isPad()) {
                        currentSelectId = -1;
                    }
                    micBt.setChecked(true);
                    mic_icon.setChecked(true);
                    currentFunction = 0;
                    hideAll(4);
                    pMore.dismiss();
                    zoomDrawLayout.zoomTo(1.0f, false);
                    stopPlayingAudio();
                    showRecordPop();
                }
                // Clears the pressed look that NavigButton keeps after a tap.
                mic_icon.view.setActivated(false);
                micBt.view.setActivated(false);
                break;
            }
            case R.id.luke_mic: {
                // On pads the recorder screen is started before the MP3 check; on phones an MP3
                // recording in progress blocks it.
                if (appLike.isPad()) {
                    pMore.dismiss();
                    recordUpime();
                    if (mp3Recorder != null && mp3Recorder.isRecording())
                        break;
                    pMore.dismiss();
                    hideAll(4);
                } else {
                    if(mp3Recorder!=null) {
                        if(mp3Recorder.isRecording()) {
                            break;
                        }
                    }
                    pMore.dismiss();
                    recordUpime();
                }
                break;
            }
            case R.id.pigai_gaiz: {
                currentFunction = 0;
                hideAll(4);
                pMore.dismiss();
                checkSeal();
                break;
            }
            case R.id.next_page:
                hideAll(4);
                toNextPage();
                break;
            case R.id.undo_bt:
                micSet();
                hideAll(4);
                drawViewList.get(currentPage - 1).undo();
                break;
            case R.id.close_page:
                hideAll(4);
                showDialog();
                break;
            case R.id.right_bt:
                hideAll(4);
                // Tapping the active mark tool again does nothing.
                if (currentFunction != 4)
                    checkRightSign();
                break;
            case R.id.error_bt:
                hideAll(4);
                if (currentFunction != 5)
                    checkErrorSign();
                break;
            case R.id.eraser_bt:
                // hideAll(0) keeps the eraser panel; tapping the active eraser toggles that panel
                // instead.
                hideAll(0);
                if (currentFunction != 3)
                    checkEraser();
                else {
                    if (eraserSizeLayout.getVisibility() != View.VISIBLE) {
                        eraserSizeLayout.setVisibility(View.VISIBLE);
                    } else {
                        eraserSizeLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.paint_bt:
                hideAll(2);
                if (currentFunction != 1)
                    checkPaint();
                else {
                    if (paint_layout.getVisibility() != View.VISIBLE) {
                        paint_layout.setVisibility(View.VISIBLE);
                    } else {
                        paint_layout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.text_bt:
                hideAll(1);
                if (currentFunction != 2)
                    checkText();
                else {
                    if (text_layout.getVisibility() != View.VISIBLE) {
                        text_layout.setVisibility(View.VISIBLE);
                    } else {
                        text_layout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.more_bt:
                hideAll(4);
                checkMore();
                // On pads the more button's checked state is toggled here by hand.
                if (appLike.isPad()) {
                    if (moreBg.getChecked()) {
                        moreBg.setChecked(false);
                        moreBgIcon.setChecked(false);
                    } else {
                        moreBg.setChecked(true);
                        moreBgIcon.setChecked(true);
                    }
                    moreBg.view.setActivated(false);
                    moreBgIcon.view.setActivated(false);
                }
                break;
            case R.id.pre_page:
                hideAll(4);
                toPrePage();
                break;
            case R.id.tip_know_rl:
                hideAll(4);
                rlGuide.setVisibility(View.GONE);
                llGuide.setVisibility(View.GONE);
                break;

            case R.id.ai_pigai:
                // The button's text decides between starting and closing. Starting sends the shown
                // page's remote image and rotation, starts the scan loop and blocks other buttons
                // until a result broadcast arrives. Closing removes this page's bubbles from the
                // layer and from map_ai's list, along with the highlight box.
                if (ai_pigai.getText().toString().equals(getResources().getString(R.string.ai_pigai))) {
                    int angle = getRotate();
                    try {
                        send_request(appLike.getToken(), imageOSSPathList.optString(currentPage - 1, ""), angle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    translate();
                    isAnimating = true;
                    isChecking = true;
                    imageLayer.setActivity(this);
                    imageLayer.bringToFront();
                    imageLayer.setCanTouch(true);
                } else {
                    hideAnswerDetail();
                    ai_pigai.setText(R.string.ai_pigai);
                    image_ai.setImageResource(R.drawable.image_aicheck);
                    List<AnswerView> subList = map_ai.get(currentPage);
                    if (subList != null && subList.size() > 0) {
                        Iterator<AnswerView> iterator = subList.iterator();
                        while (iterator.hasNext()) {
                            AnswerView answerView = iterator.next();
                            imageLayer.removeView(answerView);
                            iterator.remove();
                        }
                    }
                    if (view != null) {
                        imageLayer.removeView(view);
                        view = null;
                    }
                }
                break;
            case R.id.send_homework:
                hideAll(4);
                if (recordPopWindow != null) {
                    dismissPopWindow();
                    micSet();
                }
                if (appLike.isPad()) {
                    SendDialog sendDialog = new SendDialog(this);
                    sendDialog.setmActivity(this);
                    sendDialog.init();
                    sendDialog.setCanceledOnTouchOutside(false);
                    sendDialog.setOnClickListener(new SendDialog.OnClickListener() {
                        @Override
                        public void onOk() {
                            // Sending needs at least one of a comment, the no-score box, a score
                            // or a grade; otherwise only a tip is shown. The send itself runs 200
                            // ms later on the main thread, after the progress dialog is shown.
                            if (ss_something.trim().equals("") && score_index == 0 && ss_score.trim().equals("") && grade == -1) {
                                final AutoDismissDialog sendDialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_sendtip);
                                sendDialog.setCanceledOnTouchOutside(true);
                                sendDialog.show();
                            } else {
                                addEvaluate(grade);
                                myDialog = progressDialog.getMyDialog(CheckHomeWorkActivity.this, R.string.sending_homework, false);
                                myDialog.show();
                                Handler myHandler = new Handler();
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendCheckHomeWork();
                                    }
                                }, 200);
                            }
                        }

                        @Override
                        public void jump() {
                            jump = true;
                            myDialog = progressDialog.getMyDialog(CheckHomeWorkActivity.this, R.string.sending_homework, false);
                            myDialog.show();
                            addEvaluate(evaluate_label2);
                            Handler myHandler = new Handler();
                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendCheckHomeWork();
                                }
                            }, 200);
                        }
                    });
                    sendDialog.show();
                } else {
                    // The phone panel opens with the saved grade selected (0 to 4) and a score
                    // filled in.
                    rl_evaluate.setVisibility(View.VISIBLE);
                    switch (evaluate_label2) {
                        case 0: {

                            evaluateImageInit();
                            image_hard.setImageResource(R.drawable.hard_selected);
                            grade = 0;
                        }
                        break;
                        case 1: {
                            evaluateImageInit();
                            image_pass.setImageResource(R.drawable.pass_selected);
                            grade = 1;
                        }
                        break;
                        case 2: {
                            evaluateImageInit();
                            image_good.setImageResource(R.drawable.good_selected2);
                            grade = 2;
                        }
                        break;
                        case 3: {
                            evaluateImageInit();
                            image_better.setImageResource(R.drawable.better_selected);
                            grade = 3;
                        }
                        break;
                        case 4: {
                            evaluateImageInit();
                            image_best.setImageResource(R.drawable.best_selected);
                            grade = 4;
                        }
                        break;
                        default:break;
                    }
                    if (evaluate_score != -1) {
                        et_score.setText("" + evaluate_score);
                    }
                    // Without a saved score it is prefilled from the marks. With no marks it is
                    // 60, with none right it is 0, and 7 right and 3 wrong give 70.
                    else if ((wrongNum == 0) && (rightNum == 0)) {
                        et_score.setText("60"); //无批改数据
                    } else if (rightNum == 0) {
                        et_score.setText("0");
                    } else {
                        int total = rightNum + wrongNum;
                        int round = Math.round(rightNum * 100.0f / total);
                        et_score.setText("" + round);
                    }

                    if (!evaluate_comment.equals("")) {
                        et_saySomething.setText(evaluate_comment);
                    }
                }
                break;
            case R.id.image_hard:
                // A second tap on the selected grade clears it to -1 and resets only its own
                // image; selecting a grade first resets all five images. The other four grade
                // buttons follow the same pattern.
                if (grade != 0) {
                    grade = 0;
                    evaluateImageInit();
                    image_hard.setImageResource(R.drawable.hard_selected);
                } else {
                    grade = -1;
                    image_hard.setImageResource(R.drawable.hard_normal);
                }
                break;
            case R.id.image_pass:
                if (grade != 1) {
                    grade = 1;
                    evaluateImageInit();
                    image_pass.setImageResource(R.drawable.pass_selected);
                } else {
                    grade = -1;
                    image_pass.setImageResource(R.drawable.pass_normal);
                }
                break;
            case R.id.image_good:
                if (grade != 2) {
                    grade = 2;
                    evaluateImageInit();
                    image_good.setImageResource(R.drawable.good_selected2);
                } else {
                    grade = -1;
                    image_good.setImageResource(R.drawable.good_normal);
                }
                break;
            case R.id.image_better:
                if (grade != 3) {
                    grade = 3;
                    evaluateImageInit();
                    image_better.setImageResource(R.drawable.better_selected);
                } else {
                    grade = -1;
                    image_better.setImageResource(R.drawable.better_normal);
                }
                break;
            case R.id.image_best:
                if (grade != 4) {
                    grade = 4;
                    evaluateImageInit();
                    image_best.setImageResource(R.drawable.best_selected);
                } else {
                    grade = -1;
                    image_best.setImageResource(R.drawable.best_normal);
                }
                break;
            case R.id.image_circle:
                if (score_index == 0) {
                    score_index = 1;
                    image_not_scoring.setImageResource(R.drawable.ic_square_selected);
                    et_score.setFocusable(false);
                    et_score.setFocusableInTouchMode(false);
                } else {
                    image_not_scoring.setImageResource(R.drawable.ic_square_normal);
                    score_index = 0;
                    et_score.setFocusable(true);
                    et_score.setFocusableInTouchMode(true);
                }
                break;
            case R.id.btn_jump: {
                jump = true;
                myDialog = progressDialog.getMyDialog(CheckHomeWorkActivity.this, R.string.sending_homework, false);
                myDialog.show();
                addEvaluate(evaluate_label2);
                Handler myHandler = new Handler();
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCheckHomeWork();
                    }
                }, 200);
                break;
            }
            case R.id.btn_commit: {
                // Same check as the pad onOk, but it reads the panel's fields.
                if (et_saySomething.getText().toString().trim().equals("") && score_index == 0 && et_score.getText().toString().trim().equals("") && grade == -1) {
                    final AutoDismissDialog sendDialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_sendtip);
                    sendDialog.setCanceledOnTouchOutside(true);
                    sendDialog.show();
                } else {
                    addEvaluate(grade);
                    myDialog = progressDialog.getMyDialog(this, R.string.sending_homework, false);
                    myDialog.show();
                    Handler myHandler = new Handler();
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCheckHomeWork();
                        }
                    }, 200);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stamps the seal for grade 0 to 4 at the top right; -1 or any other value adds nothing.
     * Because addSign removes existing seals first, at most one remains.
     */
    private void addEvaluate(int grade) {
        switch (grade) {
            case 0:
                addSign(imageLayer.getWidth() - marginRignt, marginTop, SEAL_HARD, false);
                break;
            case 1:
                addSign(imageLayer.getWidth() - marginRignt, marginTop, SEAL_PASS, false);
                break;
            case 2:
                addSign(imageLayer.getWidth() - marginRignt, marginTop, SEAL_NOT_BAD, false);
                break;
            case 3:
                addSign(imageLayer.getWidth() - marginRignt, marginTop, SEAL_GOOD, false);
                break;
            case 4:
                addSign(imageLayer.getWidth() - marginRignt, marginTop, SEAL_PERFERT, false);
                break;
            default:break;
        }
    }

    /**
     * Hands the shown page's image path to the recording screen.
     */
    public void recordUpime() {
        Intent intent = new Intent();
        intent.putExtra("zyImagePath", imagePathList.get(currentPage - 1));
        WebWrapper.startP403Record(this, intent);
    }

    /**
     * Confirming broadcasts "close_check_homework", resets the shared paint and finishes without
     * sending.
     */
    public void showDialog() {
        ExitOperationDialog.OnClickListener onClickListener = new ExitOperationDialog.OnClickListener() {
            @Override
            public void onOk(ExitOperationDialog dialog) {
                sendBroadcast(new Intent("close_check_homework"));
                dialog.dismiss();
                initPaint();
                finish();
            }

            @Override
            public void onCancel(ExitOperationDialog dialog) {
                dialog.dismiss();
            }
        };
        final ExitOperationDialog exitOperationDialog = new ExitOperationDialog(this, R.string.confirm_to_out, R.string.ok, R.string.cancel);
        exitOperationDialog.setOnClickListener(onClickListener);
        exitOperationDialog.show();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    /**
     * Bubbles leave the layer but stay in map_ai, open text edits are closed, zoom is reset, and
     * the page advances without a bound check, since changeNextPreImage hides the next button on
     * the last page. The new page is marked changed, resized, rebuilt and restored once if needed.
     * It then gets back its text boxes, undo icon and bubbles, and the AI button shows whether it
     * has any.
     */
    public void toNextPage() {
        List<AnswerView> subList1 = map_ai.get(currentPage);

        if (subList1 != null && subList1.size() > 0) {
            Iterator<AnswerView> iterator = subList1.iterator();
            while (iterator.hasNext()) {
                AnswerView answerView = iterator.next();
                imageLayer.removeView(answerView);
            }
        }

        judge();
        zoomDrawLayout.zoomTo(1.0f, false);
        currentPage += 1;
        setChangePic(pidList.get(currentPage - 1));
        setLayoutParams();
        setUnTouchAble();
        if (isAddSign.get(currentPage - 1) == false) {
            initSign(pidList.get(currentPage - 1), false);
            deleteSignCmds(pidList.get(currentPage - 1));
            isAddSign.set(currentPage - 1, true);
        }
        changeNextPreImage();
        setPageSize(currentPage);

        textbox_parent.removeAllViews();
        List<MyText> subList2 = map.get(currentPage);
        if (subList2 != null && subList2.size() > 0) {
            int size = subList2.size();
            for (int i = 0; i < size; i++) {
                textbox_parent.addView(subList2.get(i));
            }

        }
        setLayoutParams2();

        if (drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            // The undo icon is green while the page's canvas has entries in drawPathList.
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        } else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }

        List<AnswerView> subList = map_ai.get(currentPage);
        if (subList != null && subList.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            image_ai.setImageResource(R.drawable.image_closeai);
            if (subList.size() > 0) {
                for (AnswerView answerView : subList) {
                    imageLayer.addView(answerView);
                }
            }
        } else {
            ai_pigai.setText(R.string.ai_pigai);
            image_ai.setImageResource(R.drawable.image_aicheck);
        }
    }

    /**
     * Same steps as toNextPage for the page before, without a setChangePic call.
     */
    public void toPrePage() {
        List<AnswerView> subList1 = map_ai.get(currentPage);
        if (subList1 != null && subList1.size() > 0) {
            Iterator<AnswerView> iterator = subList1.iterator();
            while (iterator.hasNext()) {
                AnswerView answerView = iterator.next();
                imageLayer.removeView(answerView);
            }
        }
        judge();
        zoomDrawLayout.zoomTo(1.0f, false);
        currentPage -= 1;
        setLayoutParams();
        setUnTouchAble();


        if (isAddSign.get(currentPage - 1) == false) {
            initSign(pidList.get(currentPage - 1), false);
            deleteSignCmds(pidList.get(currentPage - 1));
            isAddSign.set(currentPage - 1, true);
        }
        changeNextPreImage();
        setPageSize(currentPage);

        textbox_parent.removeAllViews();
        List<MyText> subList2 = map.get(currentPage);
        if (subList2 != null && subList2.size() > 0) {
            int size = subList2.size();
            for (int i = 0; i < size; i++) {
                textbox_parent.addView(subList2.get(i));
            }

        }
        setLayoutParams2();

        if (drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        } else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }

        List<AnswerView> subList = map_ai.get(currentPage);
        if (subList != null && subList.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            image_ai.setImageResource(R.drawable.image_closeai);
            if (subList.size() > 0) {
                for (AnswerView answerView : subList) {
                    imageLayer.addView(answerView);
                }
            }
        } else {
            ai_pigai.setText(R.string.ai_pigai);
            image_ai.setImageResource(R.drawable.image_aicheck);
        }
    }

    /**
     * Jumps to a 1-based page; the parameter shadows the field, hence this.currentPage. The steps
     * match toNextPage, except that setChangePic, changeNextPreImage and setPageSize are not
     * called here.
     */
    public void toPage(int currentPage) {
        List<AnswerView> subList1 = map_ai.get(this.currentPage);
        if (subList1 != null && subList1.size() > 0) {
            Iterator<AnswerView> iterator = subList1.iterator();
            while (iterator.hasNext()) {
                AnswerView answerView = iterator.next();
                imageLayer.removeView(answerView);
            }
        }
        judge();
        this.currentPage = currentPage;
        zoomDrawLayout.zoomTo(1.0f, false);
        setLayoutParams();
        setUnTouchAble();
        if (isAddSign.get(this.currentPage - 1) == false) {
            initSign(pidList.get(this.currentPage - 1), false);

            deleteSignCmds(pidList.get(this.currentPage - 1));
            isAddSign.set(this.currentPage - 1, true);
        }

        textbox_parent.removeAllViews();
        List<MyText> subList2 = map.get(this.currentPage);
        if (subList2 != null && subList2.size() > 0) {
            int size = subList2.size();
            for (int i = 0; i < size; i++) {
                textbox_parent.addView(subList2.get(i));
            }

        }
        setLayoutParams2();

        if (drawViewList.get(this.currentPage - 1).drawPathList.size() > 0) {
            undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        } else {
            undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        }


        List<AnswerView> subList = map_ai.get(this.currentPage);
        if (subList != null && subList.size() > 0) {
            ai_pigai.setText(R.string.close_ai);
            image_ai.setImageResource(R.drawable.image_closeai);
            if (subList.size() > 0) {
                for (AnswerView answerView : subList) {
                    imageLayer.addView(answerView);
                }
            }
        } else {
            ai_pigai.setText(R.string.ai_pigai);
            image_ai.setImageResource(R.drawable.image_aicheck);
        }
    }


    public void changeNextPreImage() {
        if (currentPage == 1) {
            prePage.setVisibility(View.GONE);
            nextPage.setVisibility(View.VISIBLE);
        } else if (currentPage == pageSize) {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.GONE);
        } else {
            prePage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Resizes imageLayer to the shown page's fitted or rotated size; setLayoutParams2 does the
     * same for the text layer.
     */
    public void setLayoutParams() {

        ViewGroup.LayoutParams layoutParams = imageLayer.getLayoutParams();
        layoutParams.width = getCurrentWidth();
        layoutParams.height = getCurrentHeight();
        imageLayer.requestLayout();

    }

    public void setLayoutParams2() {
        ViewGroup.LayoutParams layoutParams = textbox_parent.getLayoutParams();
        layoutParams.width = getCurrentWidth();
        layoutParams.height = getCurrentHeight();
        textbox_parent.requestLayout();
    }

    /**
     * removeAllViews drops the previous page's canvas, signs, chips, bubbles and highlight, and
     * the views for the current pid are re-attached at their stored positions. It also re-selects
     * the remembered tool. All five buttons are unchecked first, because setChecked only checks a
     * button that was unchecked.
     */
    public void setUnTouchAble() {

        imageLayer.removeAllViews();

        imageLayer.addView(drawViewList.get(currentPage - 1));
        imageLayer.setCanTouch(false);

        drawImage();
        drawAudioImage();
        drawDeleteAudio();
        drawVideoImage();
        drawDeleteVedio();

        if ((currentSelectId == R.id.paint_bt) || (currentSelectId == R.id.error_bt) || (currentSelectId == R.id.right_bt) || (currentSelectId == R.id.text_bt) || (currentSelectId == R.id.eraser_bt)) {
            paintBg.setChecked(false);
            rightSignBg.setChecked(false);
            errorSignBg.setChecked(false);
            textBg.setChecked(false);
            eraserBg.setChecked(false);

            setChecked(currentSelectId);
        }
    }


    /**
     * Signs never moved still hold the raw tap point, so the offsets are subtracted here; moved
     * ones use their stored spot. A sign that would pass the right or bottom edge is set to the
     * edge minus half its size: on a 1000 px page with a 50 px sign width, x = 980 becomes 975.
     */
    public void drawImage() {
        for (int i = 0; i < imageSignList.size(); ++i) {
            ImageViewSign mSign = imageSignList.get(i);
            if (mSign.getPid() == pidList.get(currentPage - 1)) {
                int dra_x = mSign.getxPosition();
                int dra_y = mSign.getyPosition();
                if (mSign.isMove() == false) {
                    dra_x = dra_x - widthOffset;
                    dra_y = dra_y - heightOffset;
                }
                int[] currentWH = getCurrentWH();
                if (dra_x + signLayoutWidth > currentWH[0]) {
                    dra_x = currentWH[0] - signLayoutWidth / 2;
                }
                if (dra_y + signLayoutHeight > currentWH[1]) {
                    dra_y = currentWH[1] - signLayoutHeight / 2;
                }
                new DragView.Builder().setActivity(this)
                        .setDefaultLeft(dra_x)
                        .setDefaultTop(dra_y)
                        .setNeedNearEdge(false)
                        .setView(mSign, 10).build();
            }
        }
    }

    public void drawAudioImage() {
        for (int i = 0; i < audioImageList.size(); ++i) {
            if (audioImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {
                AudioImageView audioImage = audioImageList.get(i);
                int dra_x = audioImage.getxPosition();
                int dra_y = audioImage.getyPosition();
                new DragView.Builder().setActivity(this)
                        .setDefaultLeft(dra_x).setDefaultTop(dra_y).setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(audioImage, 11).build();
            }
        }
    }

    public void drawDeleteAudio() {
        for (int i = 0; i < deleteAudioList.size(); ++i) {
            DeleteView deleteView = deleteAudioList.get(i);
            if (deleteView.getPageId() == pidList.get(currentPage - 1)) {
                int dra_x = deleteView.getxPosition();
                int dra_y = deleteView.getyPosition();
                new DragView.Builder().setActivity(this)
                        .setDefaultLeft(dra_x).setDefaultTop(dra_y).setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(deleteView, 12).build();
            }
        }
    }

    public void drawVideoImage() {
        for (int i = 0; i < videoImageList.size(); ++i) {
            if (videoImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {
                VideoImageView videoImage = videoImageList.get(i);
                int dra_x = videoImage.getxPosition();
                int dra_y = videoImage.getyPosition();
                new DragView.Builder().setActivity(this)
                        .setDefaultLeft(dra_x).setDefaultTop(dra_y).setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(videoImage, 13).build();
            }
        }
    }

    public void drawDeleteVedio() {
        for (int i = 0; i < videoDeleteImageList.size(); ++i) {

            DeleteView deleteView = videoDeleteImageList.get(i);
            if (deleteView.getPageId() == pidList.get(currentPage - 1)) {
                int dra_x = deleteView.getxPosition();
                int dra_y = deleteView.getyPosition();
                new DragView.Builder().setActivity(this)
                        .setDefaultLeft(dra_x).setDefaultTop(dra_y).setMaxWH(getCurrentWidth(), getCurrentHeight())
                        .setView(deleteView, 14).build();
            }
        }
    }


    /**
     * mMode is static on DrawingView: 1 is used for the paint tool here and 2 by checkEraser.
     */
    public void checkPaint() {
        dismissDeleteIcon();
        dismissPopWindow();
        if (!paintBg.getChecked()) {
            setChecked(R.id.paint_bt);
        }
        setMode(1);
        currentFunction = 1;

        micSet();
    }

    public void checkEraser() {
        setChecked(R.id.eraser_bt);
        setMode(2);
        currentFunction = 3;

        micSet();
    }

    public void checkText() {
        dismissDeleteIcon();
        dismissPopWindow();
        if (!textBg.getChecked()) {
            setChecked(R.id.text_bt);
        }
        imageLayer.setActivity(this);
        currentFunction = 2;

        micSet();
    }

    /**
     * Adds 270 modulo 360, so the angle cycles 0, 270, 180, 90, 0. The layer and the text layer
     * then take the matching fitted or rotated size.
     */
    public void checkRotate() {
        dismissDeleteIcon();
        float rotatex = (drawViewList.get(currentPage - 1).getRotatex() + 270) % 360;
        drawViewList.get(currentPage - 1).rotatex(rotatex);
        setLayoutParams();
        drawViewList.get(currentPage - 1).invalidate();
        setLayoutParams2();
        currentFunction = 0;
    }

    /**
     * On pads the popup drops 64 dp to the right of the button, raised by the button's height. On
     * phones it sits at the bottom left, 55 dp higher while the record popup is open and 1 dp
     * otherwise.
     */
    public void checkMore() {
        dismissDeleteIcon();
        int[] location = new int[2];
        moreBg.getLocationInWindow(location);
        if (appLike.isPad()) {
            pMore.showAsDropDown(moreBg, Res.dp2px(this, 64), -moreBg.getHeight());
        } else {
            if (recordPopWindow != null) {
                pMore.showAtLocation(moreBg, Gravity.BOTTOM | Gravity.LEFT, location[0], moreBg.getHeight() + Res.dp2px(this, 55));
            } else {
                pMore.showAtLocation(moreBg, Gravity.BOTTOM | Gravity.LEFT, location[0], moreBg.getHeight() + Res.dp2px(this, 1));
            }
        }
    }

    /**
     * The layer is brought to the front with sign type RIGHT_SIGN and touch turned on through
     * setChecked.
     */
    public void checkRightSign() {
        setChecked(R.id.right_bt);
        imageLayer.setSignType(RIGHT_SIGN);
        imageLayer.bringToFront();
        imageLayer.setActivity(this);

        micSet();
        currentFunction = 4;
    }

    public void checkErrorSign() {

        setChecked(R.id.error_bt);
        imageLayer.setSignType(ERROR_SIGN);
        imageLayer.bringToFront();
        imageLayer.setActivity(this);
        micSet();
        currentFunction = 5;
    }

    /**
     * Creates a sign at a layer point. Seals are refused while page 1 is first set up without a
     * saved grade, and otherwise any existing seal is removed first. Marks placed from the more
     * functions (fromMoreFuncion) join the canvas's drawPathList, which decides the undo icon, and
     * add to the counts; every mark turns the undo icon green. The command is saved through
     * CmdsUtils with the page ratio under a new random id.
     */
    public void addSign(int x, int y, int signType, boolean fromMoreFuncion) {
        if (evaluate_label2 == -1 && isFirst && signType >= SEAL_HARD && signType <= SEAL_PERFERT) {
            return;
        }
        if (signType != RIGHT_SIGN && signType != ERROR_SIGN) {
            checkHasSeal();
        }


        String id = CmdsUtils.getRandomId();
        ImageViewSign imageSign = new ImageViewSign(this);
        if ((signType == RIGHT_SIGN || signType == ERROR_SIGN) && fromMoreFuncion) {
            dismissDeleteIcon();
            drawViewList.get(currentPage - 1).drawPathList.add(imageSign);
        }
        imageSign.setClickable(true);
        setFileInfo(imageSign, signType);
        imageSign.setmyId(id);
        imageSign.setPid(pidList.get(currentPage - 1));
        float ratio = getCurrentWidth() / 500f;
        pointOffsetY = heightOffset / ratio;
        pointOffsetX = widthOffset / ratio;
        imageSign.setxPosition(x);
        imageSign.setyPosition(y);
        new DragView.Builder().setActivity(this)
                .setDefaultLeft(x - widthOffset)
                .setDefaultTop(y - heightOffset)
                .setMaxWH(getCurrentWidth(), getCurrentHeight())
                .setView(imageSign, 10).build();
        mCmdUtilds.saveCmds(imageSign, ratio);
        imageSignList.add(imageSign);
        if (fromMoreFuncion)
            addAccuracy(imageSign);

        if ((signType == RIGHT_SIGN || signType == ERROR_SIGN) && !fromMoreFuncion) {
            dismissDeleteIcon();
        }

        if (signType == RIGHT_SIGN || signType == ERROR_SIGN) {
            setUndo2();
        }
    }

    /**
     * Same as addSign for a restored command, but it keeps the saved id, skips the first-page seal
     * check and leaves the undo icon alone. Restored marks are passed fromMoreFuncion false, so
     * they are not counted again after initAccuracy.
     */
    public void addSignInit(int x, int y, int signType, boolean fromMoreFuncion, String id) {
        if (signType != RIGHT_SIGN && signType != ERROR_SIGN) {
            checkHasSeal();
        }
        ImageViewSign imageSign = new ImageViewSign(this);
        if ((signType == RIGHT_SIGN || signType == ERROR_SIGN) && fromMoreFuncion) {
            dismissDeleteIcon();
            drawViewList.get(currentPage - 1).drawPathList.add(imageSign);
        }
        imageSign.setClickable(true);
        setFileInfo(imageSign, signType);
        imageSign.setmyId(id);
        imageSign.setPid(pidList.get(currentPage - 1));
        float ratio = getCurrentWidth() / 500f;
        pointOffsetY = heightOffset / ratio;
        pointOffsetX = widthOffset / ratio;

        imageSign.setxPosition(x);
        imageSign.setyPosition(y);

        new DragView.Builder().setActivity(this)
                .setDefaultLeft(x - widthOffset)
                .setDefaultTop(y - heightOffset)
                .setMaxWH(getCurrentWidth(), getCurrentHeight())
                .setView(imageSign, 10).build();
        mCmdUtilds.saveCmds(imageSign, ratio);
        imageSignList.add(imageSign);
        if (fromMoreFuncion)
            addAccuracy(imageSign);

        if ((signType == RIGHT_SIGN || signType == ERROR_SIGN) && !fromMoreFuncion) {
            dismissDeleteIcon();
        }
    }

    public float getRatio() {
        return (zoomDrawLayout.getRealZoom());
    }


    /**
     * Removes the first sign with this id from the layer, the list and the counts; the command is
     * deleted by id even when no view matched.
     */
    public void deleteRightSign(String id) {
        for (int i = 0; i < imageSignList.size(); ++i) {
            ImageViewSign mSign = imageSignList.get(i);
            if (mSign.getmyId().equals(id)) {
                imageLayer.removeView(mSign);
                imageSignList.remove(i);
                refreshAccuracy(mSign);
                break;
            }
        }
        mCmdUtilds.deleteCmds(id);
    }

    public void addAccuracy(ImageViewSign imageSign) {
        if (imageSign.getIndex() == ERROR_INDEX && imageSign.getType() == 206) {
            wrongNum += 1;
            dealAccuracy();
        } else if (imageSign.getIndex() == RIGHT_INDEX && imageSign.getType() == 206) {
            rightNum += 1;
            dealAccuracy();
        }
    }

    /**
     * Sets the file name, index, type (206 for marks, 300 for seals) and image; creating a seal
     * also sets grade to its level.
     */
    public void setFileInfo(ImageViewSign imageSign, int signType) {
        if (signType == RIGHT_SIGN) {
            imageSign.setFileName("pigajieguo_0.png");
            imageSign.setIndex(RIGHT_INDEX);
            imageSign.setImageSrc(RIGHT_INDEX);
            imageSign.setType(206);
        } else if (signType == ERROR_SIGN) {
            imageSign.setFileName("pigajieguo_1.png");
            imageSign.setType(206);
            imageSign.setImageSrc(ERROR_INDEX);
            imageSign.setIndex(ERROR_INDEX);
        } else if (signType == SEAL_HARD) {
            imageSign.setSealImage(R.drawable.seal_hard);
            imageSign.setFileName("grade_0.png");
            imageSign.setIndex(0);
            grade = 0;
            imageSign.setType(300);
        } else if (signType == SEAL_PASS) {
            imageSign.setSealImage(R.drawable.seal_pass);
            imageSign.setType(300);
            imageSign.setIndex(1);
            imageSign.setFileName("grade_1.png");
            grade = 1;
        } else if (signType == SEAL_NOT_BAD) {
            imageSign.setSealImage(R.drawable.seal_not_bad);
            imageSign.setIndex(2);
            imageSign.setFileName("grade_2.png");
            imageSign.setType(300);
            grade = 2;
        } else if (signType == SEAL_GOOD) {
            imageSign.setSealImage(R.drawable.seal_good);
            imageSign.setIndex(3);
            imageSign.setFileName("grade_3.png");
            imageSign.setType(300);
            grade = 3;
        } else if (signType == SEAL_PERFERT) {
            imageSign.setSealImage(R.drawable.seal_excellent);
            imageSign.setIndex(4);
            imageSign.setFileName("grade_4.png");
            imageSign.setType(300);
            grade = 4;
        }
    }

    /**
     * Duration is in seconds and is shown as minutes'seconds": 75 gives 1'15" and 42 gives 42".
     * The delete button is placed 62 dp to the right and uses the chip's name as its sign.
     */
    public void addAuidoImage(int x, int y, int duration, String audioName) {

        dismissDeleteIcon();
        AudioImageView audioImageView = new AudioImageView(this);
        audioImageView.setSign(audioName);
        audioImageView.setPageId(pidList.get(currentPage - 1));
        audioImageView.setxPosition(x);
        audioImageView.setyPosition(y);
        mCmdUtilds.saveAudioCmds(audioName, pidList.get(currentPage - 1), audioName + ".mp3", x, y, getCurrentWidth() / 500f, duration);
        new DragView.Builder().setActivity(this)
                .setDefaultLeft(x)
                .setDefaultTop(y)
                .setMaxWH(getCurrentWidth(), getCurrentHeight())
                .setView(audioImageView, 11).build();
        int minute = duration / 60;
        if (minute > 0) {
            int ss = duration % 60;
            audioImageView.setText(minute + "'" + ss + "\"");
        } else {
            int ss = duration % 60;
            audioImageView.setText(ss + "\"");
        }
        audioImageView.setTime(duration);
        audioImageView.setFile(new File(plistPath + "/rcmds/" + audioName + ".mp3"));
        audioImageList.add(audioImageView);
        addDeleteAudioImage(x + CmdsUtils.dip2px(this, 62), y, audioName);
    }

    public void addDeleteAudioImage(int x, int y, String name) {
        DeleteView deleteView = new DeleteView(this);
        deleteView.setSign(name);
        deleteView.setxPosition(x);
        deleteView.setyPosition(y);
        deleteView.setPageId(pidList.get(currentPage - 1));
        new DragView.Builder().setActivity(this)
                .setDefaultLeft(x)
                .setDefaultTop(y)
                .setNeedNearEdge(false)
                .setView(deleteView, 12).build();
        deleteAudioList.add(deleteView);
    }

    /**
     * The chip gets a new random id, used as its sign and its delete button's sign, while the
     * command's file gets a separate random name ending in ".upime". The text is formatted as for
     * audio: 130 gives 2'10".
     */
    public void addVideoImage(int x, int y, int duration, String fileId, String url, String locationPath) {

        dismissDeleteIcon();
        String id = CmdsUtils.getRandomId();

        float ratio = getCurrentWidth() / 500f;
        VideoImageView videoImageView = new VideoImageView(this);

        videoImageView.setSign(id);
        videoImageView.setxPosition(x);
        videoImageView.setyPosition(y);
        videoImageView.setPageId(pidList.get(currentPage - 1));
        videoImageView.setFileId(fileId);

        mCmdUtilds.saveVideoCmds(x, y, ratio, CmdsUtils.getRandomId() + ".upime", id, pidList.get(currentPage - 1), fileId, url, locationPath, duration);
        new DragView.Builder().setActivity(this)
                .setDefaultLeft(x)
                .setDefaultTop(y)
                .setNeedNearEdge(false)
                .setMaxWH(getCurrentWidth(), getCurrentHeight())
                .setView(videoImageView, 13).build();

        videoImageView.setTime(duration);
        int minute = duration / 60;
        if (minute > 0) {
            int ss = duration % 60;
            videoImageView.setVideoText(minute + "'" + ss + "\"");
        } else {
            videoImageView.setVideoText(duration + "\"");
        }
        videoImageList.add(videoImageView);
        addDeleteVideoImage(CmdsUtils.dip2px(this, 62) + x, y, id);
    }

    public void addDeleteVideoImage(int x, int y, String id) {
        DeleteView videoDeleteImage = new DeleteView(this);
        videoDeleteImage.setSign(id);

        videoDeleteImage.setxPosition(x);
        videoDeleteImage.setyPosition(y);
        videoDeleteImage.setPageId(pidList.get(currentPage - 1));

        new DragView.Builder().setActivity(this)
                .setDefaultLeft(x)
                .setDefaultTop(y)
                .setNeedNearEdge(false)
                .setView(videoDeleteImage, 14).build();
        videoDeleteImageList.add(videoDeleteImage);
    }


    /**
     * Also deletes the mp3 file; the command is deleted by id either way.
     */
    public void deleteAudio(String id) {
        for (int i = 0; i < audioImageList.size(); ++i) {
            if (audioImageList.get(i).getSign().equals(id)) {
                audioImageList.get(i).getFile().delete();
                imageLayer.removeView(audioImageList.get(i));
                imageLayer.removeView(deleteAudioList.get(i));
                audioImageList.remove(i);
                deleteAudioList.remove(i);
            }
        }
        mCmdUtilds.deleteCmds(id);
    }

    /**
     * Returns null when no delete button has this sign; getDeleteVideo works the same on the video
     * list.
     */
    public DeleteView getDeleteAudio(String id) {
        for (int i = 0; i < deleteAudioList.size(); ++i) {
            if (deleteAudioList.get(i).getSign().equals(id)) {
                return deleteAudioList.get(i);
            }
        }
        return null;
    }

    public DeleteView getDeleteVideo(String id) {
        for (int i = 0; i < videoDeleteImageList.size(); ++i) {
            DeleteView videoDeleteImage = videoDeleteImageList.get(i);
            if (videoDeleteImage.getSign().equals(id)) {
                return videoDeleteImage;
            }
        }
        return null;
    }

    public void deleteVideo(String id) {
        for (int i = 0; i < videoImageList.size(); ++i) {
            VideoImageView videoImage = videoImageList.get(i);
            DeleteView videoDeleteImage = videoDeleteImageList.get(i);
            if (videoImage.getSign().equals(id)) {
                imageLayer.removeView(videoImage);
                imageLayer.removeView(videoDeleteImage);
                videoImageList.remove(videoImage);
                videoDeleteImageList.remove(videoDeleteImage);
            }
        }
        mCmdUtilds.deleteCmds(id);
    }

    public void dismissDeleteIcon() {
        for (int i = 0; i < imageSignList.size(); ++i) {
            ImageViewSign mSign = imageSignList.get(i);
            if (mSign.deleteIconVisible) {
                mSign.dismissDeleteIcon();
            }
        }

        for (int i = 0; i < deleteAudioList.size(); ++i) {
            DeleteView deleteView = deleteAudioList.get(i);
            if (deleteView.deleteIsVisible) {
                deleteView.dismissDeleteIcon();
            }
        }

        for (int i = 0; i < videoDeleteImageList.size(); ++i) {
            DeleteView deleteView = videoDeleteImageList.get(i);
            if (deleteView.deleteIsVisible) {
                deleteView.dismissDeleteIcon();
            }
        }
    }

    public int getPageAudioSize() {
        int j = 0;
        for (int i = 0; i < audioImageList.size(); ++i) {
            if (audioImageList.get(i).getPageId() == pidList.get(currentPage - 1)) {
                ++j;
            }
        }
        return j;
    }

    /**
     * The player receives [zyId, upimeFile] as the "p403url" extra.
     */
    public void playUpime(String upimeFile) {
        Intent intent = new Intent();
        JSONArray urls = new JSONArray();
        urls.put(zyId);
        urls.put(upimeFile);
        intent.putExtra("p403url", urls.toString());
        intent.putExtra("stu_normal_play", true);
        WebWrapper.startP403Player(this, intent);
    }

    /**
     * Undoes addAccuracy when a mark is deleted.
     */
    public void refreshAccuracy(ImageViewSign mSign) {
        if (mSign.getType() == 206 && mSign.getIndex() == RIGHT_INDEX) {
            rightNum -= 1;
            dealAccuracy();
        } else if (mSign.getType() == 206 && mSign.getIndex() == ERROR_INDEX) {
            wrongNum -= 1;
            dealAccuracy();
        }
    }

    /**
     * Example: 0 right and 4 wrong show "0%" and 4; 3 right and 1 wrong show round(75.0) = 75%.
     */
    public void dealAccuracy() {
        if ((wrongNum == 0) && (rightNum == 0)) {
            errorCountText.setText("--");
            accuracyText.setText("--");
        } else if (rightNum == 0) {
            errorCountText.setText(String.valueOf(wrongNum));
            accuracyText.setText("0%");

        } else {

            double right = rightNum;
            int total = rightNum + wrongNum;
            long value = Math.round(right * 100 / total);
            accuracyText.setText(value + "%");
            errorCountText.setText(wrongNum + "");
        }
    }

    /**
     * Toggles the seal popup; its dismiss listener clears the field so the next tap opens it
     * again.
     */
    public void checkSeal() {
        if (sealPopWindow != null) {
            dismissPopWindow();
        } else {
            sealPopWindow = HomeWorkPopWindow.getInstance();
            sealPopWindow.showPopWindwo(this, bottomLayout, HomeWorkPopWindow.SEAL);
            sealPopWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sealPopWindow = null;
                }
            });
        }
    }

    /**
     * Removes every non-206 sign, that is every seal, on all pages together with its command. Only
     * the shown page's view is attached to the layer, so only that one is removed from it.
     */
    public void checkHasSeal() {
        for (int i = 0; i < imageSignList.size(); ++i) {
            ImageViewSign mSign = imageSignList.get(i);
            if (mSign.getType() != 206) {
                if (mSign.getPid() == pidList.get(currentPage - 1)) {
                    imageLayer.removeView(mSign);
                    imageSignList.remove(i);
                } else {
                    imageSignList.remove(i);
                }
                mCmdUtilds.deleteCmds(mSign.getmyId());
            }
        }
    }

    /**
     * Each of the five buttons ends up checked only if it matches id and was unchecked, so passing
     * the active tool's id again turns it off and passing -1 turns them all off. The mark and text
     * tools make the layer touchable; paint and eraser make the page's canvas paintable. The icons
     * mirror the buttons, and the pressed look is cleared.
     */
    public void setChecked(int id) {
        dismissDeleteIcon();
        dismissPopWindow();
        currentSelectId = id;
        paintBg.setChecked(!paintBg.getChecked() && (id == R.id.paint_bt));
        eraserBg.setChecked(!eraserBg.getChecked() && (id == R.id.eraser_bt));
        textBg.setChecked(!textBg.getChecked() && (id == R.id.text_bt));
        errorSignBg.setChecked(!errorSignBg.getChecked() && (id == R.id.error_bt));
        rightSignBg.setChecked(!rightSignBg.getChecked() && (id == R.id.right_bt));

        boolean canMove = (currentSelectId == R.id.right_bt || currentSelectId == R.id.error_bt
                || currentSelectId == R.id.text_bt) && (rightSignBg.getChecked() || errorSignBg.getChecked() || textBg.getChecked());
        imageLayer.setCanTouch(canMove);
        boolean canPaint = ((currentSelectId == R.id.paint_bt) && (paintBg.getChecked()) || (currentSelectId == R.id.eraser_bt) && (eraserBg.getChecked()));
        drawViewList.get(currentPage - 1).setPaintAble(canPaint);
        paintIcon.setChecked(paintBg.getChecked());
        errorSignIcon.setChecked(errorSignBg.getChecked());
        rightSignIcon.setChecked(rightSignBg.getChecked());
        eraserIcon.setChecked(eraserBg.getChecked());
        textIcon.setChecked(textBg.getChecked());
        paintBg.view.setActivated(false);
        eraserBg.view.setActivated(false);
        textBg.view.setActivated(false);

        errorSignBg.view.setActivated(false);
        rightSignBg.view.setActivated(false);

        paintIcon.view.setActivated(false);
        errorSignIcon.view.setActivated(false);
        rightSignIcon.view.setActivated(false);
        eraserIcon.view.setActivated(false);
        textIcon.view.setActivated(false);
    }

    /**
     * Toggles the record popup, anchored to the right-mark button on pads and to the bottom bar on
     * phones. Dismissing it stops any MP3 recording in progress, hands the clip to
     * addDismissAudio, and cancels the shared countdown.
     */
    public void showRecordPop() {
        if (recordPopWindow != null) {
            dismissPopWindow();
        } else {
            recordPopWindow = HomeWorkPopWindow.getInstance();
            if (appLike.isPad()) {
                recordPopWindow.showPopWindwo(this, rightSignBg, HomeWorkPopWindow.RECORD);
            } else {
                recordPopWindow.showPopWindwo(this, bottomLayout, HomeWorkPopWindow.RECORD);
            }
            if (drawViewList.get(currentPage - 1).drawPathList.size() > 0) {
                recordPopWindow.undo_bt.setImageResource(R.drawable.undo_bg_green);
            } else {
                recordPopWindow.undo_bt.setImageResource(R.drawable.undo_bg2);
            }
            recordPopWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    if (mp3Recorder != null && mp3Recorder.isRecording()) {
                        mp3Recorder.stop();
                        recordPopWindow.addDismissAudio();
                    }
                    recordPopWindow = null;
                    if (HomeWorkPopWindow.timeCount != null) {
                        HomeWorkPopWindow.timeCount.cancel();
                    }
                }
            });
        }
    }

    /**
     * Both fields are cleared right after dismissing, so the next toggle opens a fresh popup.
     */
    public void dismissPopWindow() {
        if (sealPopWindow != null) {
            sealPopWindow.popupWindow.dismiss();
            sealPopWindow = null;
        }
        if (recordPopWindow != null) {
            recordPopWindow.popupWindow.dismiss();
            recordPopWindow = null;
        }
    }

    /**
     * Without the audio permission the name is kept and the permission is requested;
     * onRequestPermissionsResult starts recording under that name after a grant.
     */
    public void startRecordMp3(String name) {
        if (Permission.permissionAudio(this)) {
            startRecordMp3Again(name);
        } else {
            recordName = name;
            request();
        }
    }

    /**
     * Records into plistPath/rcmds/<name>.mp3, the same path that addAuidoImage and playMp3 read.
     */
    public void startRecordMp3Again(String name) {
        mp3Recorder = new MP3Recorder(new File(plistPath + "/rcmds/" + name + ".mp3"));
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecordMp3() {
        if (mp3Recorder.isRecording()) {
            mp3Recorder.stop();
        }
    }

    /**
     * Any clip already playing is stopped and released first, and chip animations are reset, so
     * only one player exists at a time. Playback starts when the async preparation completes, and
     * the player is released on completion.
     */
    public void playMp3(String audioName, final AudioImageView audioImageView) {
        if (mediaPlayer != null) {
            stopAllAudio();
            audioImageView.stopAnim();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(plistPath + "/rcmds/" + audioName + ".mp3");

        } catch (IOException e) {
            e.printStackTrace();
            // A missing clip cannot be prepared: nothing plays.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                audioImageView.startAnim();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                audioImageView.stopAnim();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    private void stopAllAudio() {
        for (int i = 0; i < audioImageList.size(); ++i) {
            if (audioImageList.get(i).isPlaying) {
                AudioImageView mAudio = audioImageList.get(i);
                mAudio.stopAnim();
            }
        }
    }

    /**
     * Canvases never laid out have width 0 and are skipped, which leaves that page's image
     * unchanged. info.plist is read afresh before it is rewritten.
     */
    public void sendCheckHomeWork() {
        for (int i = 0; i < drawViewList.size(); ++i) {
            final String imagePath = imagePathList.get(i);
            if (drawViewList.get(i).getWidth() > 0) {
                ImageUtil.getInsatnce().viewSaveToImage(drawViewList.get(i), imagePath);
            }
        }
        writeCmds(readInfoPlist(plistPath + "/info.plist"));
    }

    /**
     * Builds a new "rcmds" list in this order: this session's commands from CmdsUtils (after the
     * counts are added to it), saved commands still unrestored, text boxes, answer bubbles, then
     * 207 copies for changed pages whose pid has none yet. The version is raised to at least 8.0,
     * the folder is zipped, and the result goes to checkHomeWork, or to revisionHomeWork for
     * "zaipigai". Any exception closes the progress dialog and shows the network toast.
     */
    public void writeCmds(String infoPlist) {
        try {
            JSONObject info = new JSONObject(infoPlist);
            Object version = info.opt("version");
            if (Float.parseFloat(version.toString()) < 8.0) {
                info.put("version", 8.0);
            }
            info.put("module", "rcmds");
            info.put("rcmds", new JSONArray());

            JSONArray cmdJson = info.optJSONArray("rcmds");
            // The counts go into CmdsUtils's list before that list is copied below.
            CmdsUtils.getInstance().addRightAndWrong(rightNum, wrongNum);
            for (int i = 0; i < rcmdsInfoPlist.length(); ++i) {
                JSONArray json = new JSONArray(rcmdsInfoPlist.get(i).toString());
                // Drops saved 301 commands that have four elements.
                if (json.length() == 4 && (int) json.get(1) == 301) {
                    rcmdsInfoPlist = CmdsUtils.removeJson(i, rcmdsInfoPlist);
                }
            }
            //添加现在的所有cmds
            List<Object> list = CmdsUtils.getInstance().cmdsList;
            for (int i = 0; i < list.size(); ++i) {
                cmdJson.put(new JSONArray(list.get(i).toString()));
            }

            //获取老的Cmd
            for (int i = 0; i < rcmdsInfoPlist.length(); ++i) {
                cmdJson.put(new JSONArray(rcmdsInfoPlist.get(i).toString()));
            }
            //获取文字和答案命令
            get302Command(cmdJson);
            get303Command(cmdJson);

            //已有的207命令对应的pid
            ArrayList<Integer> change = new ArrayList<>();
            for (int i = 0; i < cmdJson.length(); ++i) {
                JSONArray json = new JSONArray(cmdJson.get(i).toString());
                if (json.length() < 2) continue;
                if (json.getInt(1) == 207) {
                    change.add(json.getInt(2));
                }
            }

            //添加尚未存在的207命令
            for (int i = 0; i < changePic.length(); ++i) {
                JSONArray jsonArray = new JSONArray(changePic.get(i).toString());
                if (jsonArray.optInt(1) == 207) {
                    if (!change.contains(jsonArray.optInt(2))) {
                        cmdJson.put(jsonArray);
                    }
                }
            }
            // info.plist is written before zipping so the archive holds the new commands.
            File infoFile = new File(plistPath + "/info.plist");

            FileOutputStream fileOutputStream = new FileOutputStream(infoFile);
            fileOutputStream.write(info.toString().getBytes());
            fileOutputStream.close();
            //将文件夹压缩成zip

            String zipUrl = getFilesDir() + "/12138/" + CmdsUtils.getRandomId() + ".briretix";
            // The zip gets a random name under the app's files directory.
            zipFile(plistPath, zipUrl);
            String strFileId = getRefFiles();
            String imagePath = "";
            if (imagePathName.size() > 0) {
                imagePath = "rcmds/" + imagePathName.get(0);
            }

            // pgDuration is a start time in milliseconds, and the elapsed whole seconds are sent.
            // Example: a start of 1,000,000 and a current time of 1,150,000 give 150; a start of 0
            // sends 0.
            long pgSecond = 0;
            if (pgDuration > 0) {
                pgSecond = (new Date().getTime() - pgDuration) / 1000;
            }
            // Sum of the clip durations in the merged commands.
            int ratio = getDuration((cmdJson).toString());
            //跳过了
            if (jump) {
                int score = evaluate_score;
                String saySomething = evaluate_comment;
                if (!pizhuUrl.equals("zaipigai")) {
                    DataService.getService().checkHomeWork(appLike.getToken(), zipUrl, zyId, grade, wrongNum, rightNum, pizhuFileId, pizhuUrl, bitStatus, strFileId, isZyj, imagePath, pgSecond, ratio, score, saySomething);
                } else {
                    DataService.getService().revisionHomeWork(appLike.getToken(), zipUrl, zyId, grade, wrongNum, rightNum, pizhuFileId, pizhuUrl, bitStatus, strFileId, isZyj, imagePath, pgSecond, ratio, score, saySomething, evaluate_label2);
                }
            } else {
                String score;
                if (appLike.isPad()) {
                    score = ss_score.trim().toString();
                } else {
                    score = et_score.getText().toString();
                }
                int score2;
                // An empty score sends 101 and the no-score box sends -1; otherwise the text is
                // parsed, and non-numeric text throws to the catch below.
                if (!score.equals("")) {
                    score2 = Integer.parseInt(score);
                } else {
                    score2 = 101;
                }
                if (score_index == 1) {
                    score2 = -1;
                }
                String saySomething;
                if (appLike.isPad()) {
                    saySomething = ss_something;
                } else {
                    saySomething = et_saySomething.getText().toString();
                }

                if (!pizhuUrl.equals("zaipigai")) {
                    DataService.getService().checkHomeWork(appLike.getToken(), zipUrl, zyId, grade, wrongNum, rightNum, pizhuFileId, pizhuUrl, bitStatus, strFileId, isZyj, imagePath, pgSecond, ratio, score2, saySomething);
                } else {
                    // For revisions, the skip path sends evaluate_label2 as the last argument,
                    // while this path sends grade.
                    DataService.getService().revisionHomeWork(appLike.getToken(), zipUrl, zyId, grade, wrongNum, rightNum, pizhuFileId, pizhuUrl, bitStatus, strFileId, isZyj, imagePath, pgSecond, ratio, score2, saySomething, grade);
                }
            }
        } catch (Exception e) {
            myDialog.dismiss();
            ToastUtil.showNetErrorShort(this);
            e.printStackTrace();
        }
    }

    /**
     * File ids of the video chips on all pages, as a JSON array.
     */
    public String getRefFiles() {
        JSONArray refArray = new JSONArray();
        for (int i = 0; i < videoImageList.size(); ++i) {
            refArray.put(videoImageList.get(i).getFileId());
        }

        return refArray.toString();
    }

    /**
     * Deletes a directory's direct entries; a plain file is left alone.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; ++i) {
                files[i].delete();
            }
        }
    }

    /**
     * Reads the whole file as UTF-8 in one read sized by File.length(); a missing file has length
     * 0 and gives an empty string.
     */
    public String readInfoPlist(String url) {
        File file = new File(url);
        byte[] data = new byte[Long.valueOf(file.length()).intValue()];
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            fs.read(data);

            fs.close();
        } catch (FileNotFoundException e) {
            Log.d("zh", "read_error_" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String res = "";
        try {
            res = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Failures are only printed.
     */
    public void zipFile(String filePath, String url) {
        try {
            ZIP.ZipFolder(filePath, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

    }

    /**
     * Adds up durations from commands with more than 5 elements: item 5 of element 4 for 203 and
     * 204, and item 2 of element 4 for 208, 209 and 210. Other codes add nothing.
     */
    private int getDuration(String cmds) {
        int all_ratio = 0;
        try {
            JSONArray json = new JSONArray(cmds);
            for (int i = 0; i < json.length(); ++i) {
                JSONArray js = (JSONArray) json.get(i);
                if (js.length() <= 5) continue;
                Object cmd = js.get(1);
                switch ((Integer) cmd) {
                    case 203:
                    case 204:
                        all_ratio += toWholeNumber("" + ((JSONArray) js.get(4)).get(5));
                        break;

                    case 208:
                    case 209:
                    case 210:
                        all_ratio += toWholeNumber("" + ((JSONArray) js.get(4)).get(2));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return all_ratio;
    }

    /**
     * Integer text is parsed directly and anything else is truncated: "12" gives 12, "-3" gives -3
     * and "12.7" gives 12.
     */
    private int toWholeNumber(String arg) {
        return arg.matches("^\\d+$|-\\d+$") ? Integer.parseInt(arg) : (int) Double.parseDouble(arg);
    }

    private void evaluateImageInit() {
        image_hard.setImageResource(R.drawable.hard_normal);
        image_pass.setImageResource(R.drawable.pass_normal);
        image_good.setImageResource(R.drawable.good_normal);
        image_better.setImageResource(R.drawable.better_normal);
        image_best.setImageResource(R.drawable.best_normal);
    }

    /**
     * Resets grade, the grade images and the comment, and puts the score back to 60.
     */
    private void clearEvaluate() {
        grade = -1;
        evaluateImageInit();
        et_saySomething.setText("");
        et_score.setText("60");
    }

    /**
     * DrawingView.mPaint is static, so the color and width apply to every page's canvas.
     */
    public void setPaintColor(int checkedColor) {
        DrawingView.mPaint.setColor(checkedColor);
        view_paint.setBackgroundColor(checkedColor);
    }

    public void setPaintWidth(int width) {
        DrawingView.mPaint.setStrokeWidth(width);
    }

    public void setEraserSize(int size) {
        DrawingView.mEraserPaint.setStrokeWidth(size);
    }

    /**
     * Puts the static paints back to their defaults: red (251, 40, 2), stroke 2, eraser 25, mode
     * 1. Because they are static, these values outlive this activity.
     */
    public void initPaint() {
        DrawingView.mPaint.setColor(Color.rgb(251, 40, 2));
        view_paint.setBackgroundColor(Color.rgb(251, 40, 2));
        DrawingView.mPaint.setStrokeWidth(2);
        DrawingView.mEraserPaint.setStrokeWidth(25);
        DrawingView.mMode = 1;
    }


    private void setMode(int mode) {
        DrawingView.mMode = mode;
    }

    public void setTextColor(int color) {
        if (view_text != null) {
            view_text.setBackgroundColor(color);
        }
    }

    public void setPaintLayoutGone() {
        if (paint_layout != null) {
            if (paint_layout.getVisibility() == View.VISIBLE) {
                paint_layout.setVisibility(View.GONE);
            }
        }
    }

    public void setTextLayoutGone() {
        if (text_layout != null) {
            if (text_layout.getVisibility() == View.VISIBLE) {
                text_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the eraser (0), text (1) and paint (2) size panels, except the one whose index is
     * passed; any other index closes all three. Answer bubbles are reset as well.
     */
    public void hideAll(int index) {
        resetBubble();
        //针对橡皮
        if (index != 0) {
            if (eraserSizeLayout != null && eraserSizeLayout.getVisibility() == View.VISIBLE) {
                eraserSizeLayout.setVisibility(View.GONE);
            }
        }
        //针对文字
        if (index != 1) {
            if (text_layout != null && text_layout.getVisibility() == View.VISIBLE) {
                text_layout.setVisibility(View.GONE);
            }
        }
        //针对画笔
        if (index != 2) {
            if (paint_layout != null && paint_layout.getVisibility() == View.VISIBLE) {
                paint_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Open text edits are closed first. The new box takes the text panel's color and size, is
     * positioned by margins x and y, and is listed under the shown page.
     */
    public void addText(int x, int y) {
        judge();
        String id = CmdsUtils.getRandomId();
        MyText myText = new MyText(this);
        myText.setActivity(this);
        if (text_layout != null) {
            myText.setTextColor(text_layout.getText_color());
            myText.setTextSize(text_layout.getText_size());
        }

        myText.setClickable(true);
        myText.setMyId(id);
        myText.setPid(pidList.get(currentPage - 1));
        myText.setCanEdited(true);
        myText.setxPosition(x);
        myText.setyPosition(y);


        if (textbox_parent.getVisibility() != View.VISIBLE) {
            textbox_parent.setVisibility(View.VISIBLE);
            setLayoutParams2();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        textbox_parent.addView(myText, layoutParams);
        if (!map.containsKey(currentPage)) {
            ArrayList<MyText> myTexts = new ArrayList<MyText>();
            map.put(currentPage, myTexts);
        }
        map.get(currentPage).add(myText);
    }

    public void micSet() {
        if (micBt != null) {
            micBt.setChecked(false);
            mic_icon.setChecked(false);
        }
    }

    //获取文字
    private void get302Command(JSONArray cmdJson) throws JSONException {
        // Text boxes of every page become [0, 302, id, pid, text, [size / ratio], [r, g, b, 1], [x
        // / ratio, (top + 10 dp) / ratio], [(width - 10 dp) / ratio, (height - 10 dp) / ratio]],
        // with ratio taken from the shown page's width. With ratio 2, a left of 100 px is stored
        // as 50. The 10 dp terms mirror those initTextBox2 subtracts and adds on restore, and a
        // non-numeric id throws out to writeCmds's catch.
        float ratio = getCurrentWidth() / 500f;
        Set<Integer> set = map.keySet();
        if (set.size() == 0) return;
        Iterator<Integer> its = set.iterator();
        while (its.hasNext()) {
            int page = its.next();
            List<MyText> texts = map.get(page);
            if (texts.size() > 0) {
                for (int i = 0; i < texts.size(); i++) {
                    MyText myText = texts.get(i);
                    JSONArray item_cmd = new JSONArray();
                    item_cmd.put(0);
                    item_cmd.put(302);
                    item_cmd.put(Integer.parseInt(myText.getMyId()));
                    item_cmd.put(myText.getPid());

                    TextView textView = myText.getTv();
                    String cont = textView.getText().toString();
                    item_cmd.put(cont);
                    JSONArray fontSize = new JSONArray();
                    fontSize.put((double) textView.getTextSize() / ratio);
                    item_cmd.put(fontSize);
                    JSONArray fontColor = new JSONArray();
                    int r = Color.red(myText.getColor());
                    int g = Color.green(myText.getColor());
                    int b = Color.blue(myText.getColor());
                    int a = 1;
                    fontColor.put(r);
                    fontColor.put(g);
                    fontColor.put(b);
                    fontColor.put(a);

                    item_cmd.put(fontColor);
                    JSONArray fontPosition = new JSONArray();
                    int x = myText.getLeft();
                    int y = myText.getTop() + Res.dp2px(this, 10);
                    fontPosition.put((double) (x / ratio));
                    fontPosition.put((double) (y / ratio));
                    item_cmd.put(fontPosition);

                    JSONArray boxes = new JSONArray();
                    int w = myText.getWidth() - Res.dp2px(this, 10);
                    int h = myText.getHeight() - Res.dp2px(this, 10);
                    boxes.put((double) (w / ratio));
                    boxes.put((double) (h / ratio));
                    item_cmd.put(boxes);
                    cmdJson.put(item_cmd);
                }
            }
        }
    }

    /**
     * Bubbles of every page become [0, 303, id, pid, answer, result object, eight region numbers,
     * position, box]. The stored position adds back the 28 dp and 9 dp that initAnswerView
     * subtracts. The box width is 14 per character plus 20, with height 24, so "12" gives 48 x 24.
     * A bubble that fails is logged and skipped.
     */
    private void get303Command(JSONArray cmdJson) {
        Set<Integer> set = map_ai.keySet();
        if (set.size() == 0) return;
        Iterator<Integer> its = set.iterator();
        while (its.hasNext()) {
            int page = its.next();
            getRotate();
            float ratio = getCurrentWidth() / 500f;
            List<AnswerView> answerList = map_ai.get(page);
            if (answerList.size() > 0) {
                for (int i = 0; i < answerList.size(); i++) {
                    try {
                        AnswerView answerView = answerList.get(i);
                        JSONArray item_cmd = new JSONArray();
                        item_cmd.put(0);
                        item_cmd.put(303);
                        item_cmd.put(Integer.parseInt(answerView.getMyId()));
                        item_cmd.put(answerView.getPid());
                        //这个字段用于查看详情，写死
                        String answer = answerView.getAnswer();
                        // The localized detail label is stored as fixed text, and initAnswerView
                        // maps it back.
                        if (answer.equals(getResources().getString(R.string.goto_detail))) {
                            item_cmd.put("查看详情");
                        } else {
                            item_cmd.put(answer);
                        }
                        JSONObject resultObj = new JSONObject(answerView.getResult());
                        item_cmd.put(resultObj);
                        JSONArray regions = new JSONArray();

                        regions.put(answerView.getS0());
                        regions.put(answerView.getS1());
                        regions.put(answerView.getS2());
                        regions.put(answerView.getS3());
                        regions.put(answerView.getS4());
                        regions.put(answerView.getS5());
                        regions.put(answerView.getS6());
                        regions.put(answerView.getS7());
                        item_cmd.put(regions);

                        JSONArray fontPosition = new JSONArray();
                        int x = answerView.getLeftMargin();

                        fontPosition.put(x / ratio + Res.dp2px(mContext, 28) / ratio);
                        fontPosition.put(answerView.getTopMargin() / ratio + Res.dp2px(mContext, 9) / ratio);
                        item_cmd.put(fontPosition);

                        JSONArray boxes = new JSONArray();
                        int w = answerView.tv_answer.getText().toString().length() * 14 + 20;
                        int h = 24;
                        boxes.put(w);
                        boxes.put(h);
                        item_cmd.put(boxes);
                        cmdJson.put(item_cmd);
                    } catch (Exception e) {
                        Log.e("xx", e.toString());
                    }
                }
            }

        }
    }

    /**
     * Integer text divided by ratio and rounded: "300" with ratio 2 gives 150.
     */
    private int toInt(String src, float ratio) {
        int integer = Integer.parseInt(src);
        long rounded = Math.round(integer / ratio);
        return (int) rounded;
    }

    /**
     * Greys the undo icon on the bar and on the record popup if it is open; setUndo2 turns both
     * green.
     */
    public void setUndo1() {
        undo_bt_icon.setImageResource(R.drawable.undo_bg2);
        if (recordPopWindow != null) {
            recordPopWindow.undo_bt.setImageResource(R.drawable.undo_bg2);
        }
    }


    public void setUndo2() {
        undo_bt_icon.setImageResource(R.drawable.undo_bg_green);
        if (recordPopWindow != null) {
            recordPopWindow.undo_bt.setImageResource(R.drawable.undo_bg_green);
        }
    }

    /**
     * Example: an 1800 px decor view whose visible frame ends at 1000 gives 1200 > 1000, so the
     * keyboard counts as shown.
     */
    private boolean isSoftShowing() {
        //获取当前屏幕的真实高度
        int screenHeight = getWindow().getDecorView().getHeight();

        Rect rect = new Rect();
        //获取当前界面可视部分
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //获取屏幕的可见区域高度
        int visibleHeight = rect.bottom;

        //若不可视区域高度大于1/3屏幕高度，则键盘显示
        return screenHeight * 2 / 3 > visibleHeight;
    }

    public void hideKeyboard() {
        if (isSoftShowing()) {
            View view = getWindow().peekDecorView();
            if (null != view && view.getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * Empty text keeps the dialog open with a toast; otherwise the box with this id on the shown
     * page gets the text.
     */
    public void showTextWidow(String text, final String id) {
        final SetTextDialog dialog = new SetTextDialog(this, text);
        dialog.setOnClickListener(new SetTextDialog.OnClickListener() {
            @Override
            public void onOk() {
                String content = dialog.edit_content.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                } else {
                    setText(id, content);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    public void setText(String id, String content) {
        List<MyText> myTexts = map.get(currentPage);
        for (MyText text : myTexts) {
            if (text.getMyId().equals(id)) {
                text.setTextContent(content);
            }
        }
    }

    /**
     * Removes through the iterator so the list can shrink while it is walked, and also detaches
     * the view.
     */
    public void deleteText(String id) {
        Iterator<MyText> it = map.get(currentPage).iterator();
        while (it.hasNext()) {
            MyText text = it.next();
            if (text.getMyId().equals(id)) {
                it.remove();
                textbox_parent.removeView(text);
            }
        }
    }

    /**
     * Ends editing of every box on the shown page; judge2 does the same and also reports whether
     * any box was being edited.
     */
    public void judge() {
        List<MyText> myTexts = map.get(currentPage);
        if (myTexts != null && myTexts.size() > 0) {
            for (MyText myText : myTexts) {
                if (myText.getCanEdited()) {
                    myText.setCanEdited(false);
                    myText.setGone();
                }
            }
        }
    }

    public boolean judge2() {
        boolean result = false;
        List<MyText> myTexts = map.get(currentPage);
        if (myTexts != null && myTexts.size() > 0) {
            for (MyText myText : myTexts) {
                if (myText.getCanEdited()) {
                    myText.setCanEdited(false);
                    myText.setGone();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Text boxes keyed by 1-based page. initMap creates an empty list for each page, and
     * initTextBox2 and addText add to them.
     */
    private Map<Integer, List<MyText>> map = new HashMap<>();

    private void initMap(List<Integer> list) {
        int length = list.size();
        if (length == 0) return;

        for (int i = 0; i < length; ++i) {
            List<MyText> subList = new ArrayList<>();
            map.put(i + 1, subList);
        }
    }

    /**
     * Answer bubbles keyed by 1-based page. initMapAnswer creates an empty list for each page,
     * parseData replaces a page's list, and deleteAnswer removes the key once its list empties.
     */
    Map<Integer, List<AnswerView>> map_ai = new HashMap<>();

    private void initMapAnswer(List<Integer> list) {
        int length = list.size();
        if (length == 0) return;

        for (int i = 0; i < length; ++i) {
            List<AnswerView> subList = new ArrayList<>();
            map_ai.put(i + 1, subList);
        }
    }


    /**
     * Restores a 302 text box [_, 302, id, pid, text, [size], [r, g, b, ...], [x, y], [w, h]]
     * given in 500-wide units. The size is scaled by ratio / 3 and placed in an 18, 24 or 32 sp
     * bucket: 36 on a 1000 px page gives 24, so 24 sp. The margin drops y by 10 dp and the frame
     * grows by 10 dp each way. Only page 1's boxes are attached now; other pages' boxes are
     * attached on navigation. Any failure skips the box.
     */
    private void initTextBox2(JSONArray data) {
        int w = getCurrentWidth();
        try {
            float ratio = w / 500f;
            int myId = data.getInt(2);
            int pid = data.getInt(3);
            String content = data.getString(4);
            JSONArray ja_fontSize = (JSONArray) data.get(5);
            int textSize = ja_fontSize.getInt(0);

            JSONArray ja_fontColor = (JSONArray) data.get(6);
            int r = ja_fontColor.getInt(0);
            int g = ja_fontColor.getInt(1);
            int b = ja_fontColor.getInt(2);
            int pureColor = Color.rgb(r, g, b);

            JSONArray ja_position = (JSONArray) data.get(7);
            double px = ja_position.getDouble(0);
            double py = ja_position.getDouble(1);

            JSONArray ja_boxes = (JSONArray) data.get(8);
            double width = ja_boxes.getDouble(0);
            double height = ja_boxes.getDouble(1);

            final MyText myText = new MyText(this);
            myText.setPid(pid);
            myText.setMyId(myId + "");
            myText.setTextColor(pureColor);
            myText.tv.setText(content);
            int fontSize = 0;
            myText.tv.setTextColor(pureColor);
            fontSize = (int) ((double) textSize * ratio / 3.0);
            if (fontSize <= 18)
                myText.tv.setTextSize(18);
            else if (fontSize <= 24)
                myText.tv.setTextSize(24);
            else
                myText.tv.setTextSize(32);
            myText.setGone();
            myText.setCanEdited(false);
            myText.setActivity(this);
            RelativeLayout.LayoutParams myTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            myTextParams.leftMargin = (int) (px * ratio);
            myTextParams.topMargin = (int) (py * ratio - Res.dp2px(this, 10));
            myText.setLayoutParams(myTextParams);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myText.parent.getLayoutParams();

            layoutParams.width = (int) (width * ratio + Res.dp2px(this, 10));
            layoutParams.height = (int) (height * ratio + Res.dp2px(this, 10));
            myText.parent.setLayoutParams(layoutParams);
            if (textbox_parent.getVisibility() != View.VISIBLE) {
                textbox_parent.setVisibility(View.VISIBLE);
                setLayoutParams2();
            }
            int index = pidList.indexOf(pid);
            map.get(index + 1).add(myText);
            if (index == 0) {
                textbox_parent.addView(myText);
            }
        } catch (Exception er) {

        }
    }

    /**
     * Restores a 303 bubble for this page: element 4 is the answer, 5 the result, 6 eight region
     * numbers, and 7 the position in 500-wide units. The margin is the scaled position moved 28 dp
     * left and 9 dp up, and the margins are kept on the view for get303Command. Only page 1's
     * bubbles are attached now.
     */
    private void initAnswerView(JSONArray data, int pagePid) {
        try {
            int myId = data.getInt(2);
            int pid = data.getInt(3);
            if (pid != pagePid) return;
            String answer;
            answer = data.getString(4);
            String result = data.getString(5);
            JSONArray ja_boxes = (JSONArray) data.get(6);
            double x0 = ja_boxes.getDouble(0);
            double x1 = ja_boxes.getDouble(1);
            double x2 = ja_boxes.getDouble(2);
            double x3 = ja_boxes.getDouble(3);
            double x4 = ja_boxes.getDouble(4);
            double x5 = ja_boxes.getDouble(5);
            double x6 = ja_boxes.getDouble(6);
            double x7 = ja_boxes.getDouble(7);
            JSONArray ja_position = (JSONArray) data.get(7);
            double px = ja_position.getDouble(0);
            double py = ja_position.getDouble(1);
            final AnswerView answerView = new AnswerView(this);
            answerView.setmActivity(this);
            answerView.setPid(pid);
            answerView.setMyId(myId + "");
            if (answer.equals("查看详情")) {
                answerView.setAnswer(getResources().getString(R.string.goto_detail));
            } else {
                answerView.setAnswer(answer);
            }
            answerView.setResult(result);
            answerView.setS0((float) x0);
            answerView.setS1((float) x1);
            answerView.setS2((float) x2);
            answerView.setS3((float) x3);
            answerView.setS4((float) x4);
            answerView.setS5((float) x5);
            answerView.setS6((float) x6);
            answerView.setS7((float) x7);


            RelativeLayout.LayoutParams answerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float ratio = getCurrentWidth() / 500f;
            answerParams.leftMargin = (int) (px * ratio - Res.dp2px(mContext, 28));
            answerParams.topMargin = (int) (py * ratio) - Res.dp2px(mContext, 9);
            answerView.setLeftMargin(answerParams.leftMargin);
            answerView.setTopMargin(answerParams.topMargin);
            answerView.setLayoutParams(answerParams);
            int index = pidList.indexOf(pid);
            map_ai.get(index + 1).add(answerView);

            if (index == 0) {
                imageLayer.addView(answerView);
            }
        } catch (Exception er) {
            Log.e("xx", er.toString());
        }
    }

    /**
     * Float text times ratio, truncated: "12.5" with ratio 2 gives 25.
     */
    private int getInt(String arg, float ratio) {
        float number = Float.parseFloat(arg);
        int result = (int) (number * ratio);
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a grant, recording starts under the name the first request was given.
        if (requestCode == 666 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecordMp3Again(recordName);
        }
    }

    //请求录音权限
    private void request() {
        // Request code 666 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 666);
    }

    /**
     * Replaces the shown page's bubbles with the returned regions; an empty result leaves none.
     */
    private void parseData(String data) {
        if (map_ai.get(currentPage) != null) {
            map_ai.remove(currentPage);
        }
        if (data.equals("")) return;
        try {
            JSONObject obj = new JSONObject(data);
            JSONArray array = obj.getJSONArray("regions");
            int quesSize = array.length();
            if (quesSize > 0) {
                for (int i = 0; i < quesSize; i++) {
                    Ai_AnswerBean answer = new Gson().fromJson(array.get(i).toString(), Ai_AnswerBean.class);
                    int angle = getRotate();
                    // Region corners arrive in image pixels. Dividing by ratio (image width / 500,
                    // or image height when the page is turned 90 or 270) brings them to 500-wide
                    // units: a 2000 px wide image gives 4, so x = 800 becomes 200.
                    float ratio = (angle == 0 || angle == 180) ? list_width.get(currentPage - 1) / 500f : list_height.get(currentPage - 1) / 500f;
                    final AnswerView answerView = new AnswerView(this);
                    answerView.setmActivity(this);
                    String regions = answer.getBoundingBox();
                    String[] boxses = regions.split(",");
                    answerView.setS0(Float.parseFloat(boxses[0]) / ratio);
                    answerView.setS1(Float.parseFloat(boxses[1]) / ratio);
                    answerView.setS2(Float.parseFloat(boxses[2]) / ratio);
                    answerView.setS3(Float.parseFloat(boxses[3]) / ratio);
                    answerView.setS4(Float.parseFloat(boxses[4]) / ratio);
                    answerView.setS5(Float.parseFloat(boxses[5]) / ratio);
                    answerView.setS6(Float.parseFloat(boxses[6]) / ratio);
                    answerView.setS7(Float.parseFloat(boxses[7]) / ratio);
                    answerView.setMyId(CmdsUtils.getRandomId());
                    answerView.setPid(pidList.get(currentPage - 1));
                    answerView.setBean(answer);
                    List<Ai_AnswerBean.Candidates> candidates = answer.getCandidates();
                    // Without candidates, the result holds only the error code and the label is
                    // "?".
                    if (candidates == null || candidates.size() < 1) {
                        Ai_AnswerBean.Candidates candidate = new Ai_AnswerBean.Candidates();
                        candidate.setErrorCode(answer.getErrorCode());
                        Gson gson = new Gson();
                        String json = gson.toJson(candidate);
                        answerView.setResult(json);
                        answerView.setAnswer("?");
                    } else {
                        Ai_AnswerBean.Candidates candidate = answer.getCandidates().get(0);
                        candidate.setErrorCode(answer.getErrorCode());
                        Gson gson = new Gson();
                        String json = gson.toJson(candidate);
                        answerView.setResult(json);

                        if (candidate.getAnswer().equals("")) {
                            answerView.setAnswer("?");
                        } else {
                            //只取第一行
                            String[] strings = candidate.getAnswer().replaceAll("<br\\s*/>", "<br>").replaceAll("<p><br\\s*/></p>", "").split("<br>");

                            //解析html实体
                            CharSequence charSequence = Html.fromHtml(strings[0]);
                            // Only the first line of the first candidate is shown, with HTML
                            // entities decoded. Text that is empty or contains a backslash, "(",
                            // "$" or "[" shows the detail label instead, and the label is cut to 8
                            // characters on pads and 4 on phones.
                            String text = charSequence.toString().trim();
                            if (TextUtils.isEmpty(text) || Pattern.compile("[\\\\($\\[]")
                                    .matcher(text)
                                    .find()) {
                                text = getResources().getString(R.string.goto_detail);
                            }
                            if (appLike.isPad()) {
                                if (text.length() > 8) {
                                    text = text.substring(0, 8);
                                }
                            } else {
                                if (text.length() > 4) {
                                    text = text.substring(0, 4);
                                }
                            }
                            answerView.setAnswer(text);
                        }
                    }
                    Log.i("xx", String.format("%s %s",answerView.getAnswer(),array.get(i).toString()));
                    RelativeLayout.LayoutParams answerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The bubble's right edge is aligned with the box's right edge. With ratio2 =
                    // 2, left 100, width 50 and a measured width of 60: (int)(100 + 50 - 30) = 120
                    // units, times 2 = 240 px; the top is the box top times 2.
                    int boxWidth = (int) (answerView.getS2() - answerView.getS0());
                    int boxHeight = (int) (answerView.getS5() - answerView.getS3());

                    int boxLeft = (int) (answerView.getS0());

                    int boxTop = (int) (answerView.getS1());
                    float ratio2 = getCurrentWidth() / 500f;
                    answerView.measure(0, 0);

                    answerParams.leftMargin = (int) ((int) (boxLeft + boxWidth - answerView.getMeasuredWidth() / ratio2) * ratio2);
                    answerParams.topMargin = (int) (boxTop * ratio2);

                    if (answer.getCandidates() != null && answer.getCandidates().size() > 0) {
                        Log.i("xx", String.format("cont:%s,left:%d,top:%d", answer.getCandidates().get(0).getContent(), answerParams.leftMargin, answerParams.topMargin));
                    }

                    answerView.setLeftMargin(answerParams.leftMargin);
                    answerView.setTopMargin(answerParams.topMargin);
                    answerView.setLayoutParams(answerParams);
                    imageLayer.addView(answerView);
                    if (map_ai.get(currentPage) != null) {
                        map_ai.get(currentPage).add(answerView);
                    } else {
                        List<AnswerView> answers = new ArrayList<>();
                        answers.add(answerView);
                        map_ai.put(currentPage, answers);
                    }
                }
            }
        } catch (Exception er) {
            Log.e("xx", er.getMessage());
        }
    }

    /**
     * Restarts itself at each end while isAnimating is set; the result broadcasts clear the flag.
     */
    private void translate() {
        animation = AnimationUtils.loadAnimation(CheckHomeWorkActivity.this, R.anim.translate_scan);
        if (rl_aiScan.getVisibility() != View.VISIBLE) {
            rl_aiScan.setVisibility(View.VISIBLE);
        }
        rl_aiScan.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAnimating) {
                    translate();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void send_request(String token, String image_path, int angle) {
        Log.e("xxxx", image_path);
        DataService.getService().ai_pigai(token, image_path, angle);
    }

    /**
     * When the page's last bubble is removed, the AI button returns to its start state and the
     * page key is dropped.
     */
    public void deleteAnswer(String myId) {
        List<AnswerView> answerList = map_ai.get(currentPage);
        //这里很重要，直接用foreach删除会有BUG
        Iterator<AnswerView> iterator = answerList.iterator();
        while (iterator.hasNext()) {
            AnswerView next = iterator.next();
            if (next.getMyId().equals(myId)) {
                iterator.remove();
                imageLayer.removeView(next);
            }
        }
        if (answerList.size() == 0) {
            ai_pigai.setText(R.string.ai_pigai);
            image_ai.setImageResource(R.drawable.image_aicheck);
            map_ai.remove(currentPage);
        }
    }


    /**
     * Draws the translucent green box over the answer's region, converting 500-wide units to
     * pixels: with ratio 2, S0 100 and S2 150 give a width of 100 px at a left of 200 px.
     */
    public void showTopicZone(String myId) {
        List<AnswerView> answers = map_ai.get(currentPage);
        for (AnswerView answer : answers) {
            if (answer.getMyId().equals(myId)) {
                if (view != null) {
                    imageLayer.removeView(view);
                }
                view = new View(this);
                view.setBackgroundColor(Color.argb(34, 3, 199, 119));
                float ratio = getCurrentWidth() / 500f;
                int width = (int) (answer.getS2() - answer.getS0());
                int height = (int) (answer.getS5() - answer.getS3());
                width = Math.round(width * ratio);
                height = Math.round(height * ratio);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                int left = (int) answer.getS0();
                int top = (int) answer.getS1();
                left = Math.round(left * ratio);
                top = Math.round(top * ratio);
                params.leftMargin = left;
                params.topMargin = top;
                view.setLayoutParams(params);
                imageLayer.addView(view);
            }

        }
    }

    public void hideAllDeleteLabel() {
        List<AnswerView> answers = map_ai.get(currentPage);
        for (int i = 0; i < answers.size(); i++) {
            answers.get(i).hide();
        }
    }

    public void showDetailAnswer() {
        rl_layoutAnswer.setVisibility(View.VISIBLE);
    }

    /**
     * The field is cleared only when the box was visible.
     */
    public void hideTopic() {
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                view = null;
            }
        }
    }

    /**
     * Loads the analysis page with the token, the user type ("t" or "s"), the user id and the app
     * version as query parameters, and exposes this activity to it under two names. Web debugging
     * follows the app's debuggable flag.
     */
    public void initWebView() {
        String ut = appLike.isTeacher() ? "t" : "s";
        String url = BriretixProp.getThrift_server() + "static/yxt/"
                + "?appType=ocranalysis"
                + "&token=" + appLike.getEncodeToken()
                + "&userType=" + ut
                + "&userId=" + appLike.getBriretixUserId()
                + "&androidVersion=" + BriretixProp.getApp_ver();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                rl_answerContainer.addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(
                        (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                webView.addJavascriptInterface(CheckHomeWorkActivity.this, "upimeNative_");
                webView.addJavascriptInterface(CheckHomeWorkActivity.this, "p403");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();

            }
        });
        webView.init(this);
    }

    /**
     * Called from the page's script thread, so the work moves to the UI thread. detailResult is
     * placed raw into the call, so it must be valid JSON or script.
     */
    @JavascriptInterface
    public void pageReady(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDetail(detailResult);
            }
        });
    }

    public void showDetail(String result) {
        webView.evaluateJavascript(String.format("window.analysisOCR(%s);", result), null);
    }

    /**
     * Expects [params, showDialog, label], where params supplies question and reasons. When
     * showDialog is true the teacher types a reason first; otherwise the feedback is sent at once.
     */
    @JavascriptInterface
    public void feedback(String data) {
        try {
            JSONArray array = new JSONArray(data);

            JSONObject params = new JSONObject(array.get(0).toString());
            question = params.optString("question");
            reason = params.optString("reasons");
            showReasonDialog = array.getBoolean(1);
            nc_label = array.getString(2);
            if (showReasonDialog) {
                showReasonWidow();
            } else {
                DataService.getService().sendRefelect(appLike.getToken(), question, reason);
            }
        } catch (Exception e) {
            Log.e("xx", e.toString());
        }

    }

    /**
     * Empty input keeps the dialog open with a toast; the typed reason replaces the one from the
     * page.
     */
    public void showReasonWidow() {
        final ReasonDialog dialog = new ReasonDialog(this);
        dialog.setOnClickListener(new SetTextDialog.OnClickListener() {
            @Override
            public void onOk() {
                String content = dialog.edit_content.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(CheckHomeWorkActivity.this, getResources().getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    reason = content;
                    DataService.getService().sendRefelect(appLike.getToken(), question, reason);
                }

            }
        });
        dialog.show();
    }


    public void resetBubble() {
        List<AnswerView> answerViews = map_ai.get(currentPage);
        if (answerViews != null && answerViews.size() > 0) {
            for (AnswerView answerView : answerViews) {
                answerView.recover();
            }
        }
    }

    public void hideAnswerDetail() {
        rl_layoutAnswer.setVisibility(View.GONE);
        hideTopic();
    }

    /**
     * On ACTION_DOWN, a touch outside the answer panel closes it and its highlight before normal
     * dispatch. Other events go to the window and fall back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideAnswerDetail(rl_layoutAnswer, ev)) {
                rl_layoutAnswer.setVisibility(View.GONE);
                hideTopic();
            }

            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * The panel's bounds come from getLocationInWindow; strict comparisons make points on the
     * border count as outside.
     */
    public boolean isShouldHideAnswerDetail(View v, MotionEvent event) {
        if (v != null) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击在答案详情区域内，不隐藏
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * Page size pair: the o fields serve 0 or 180 degrees and the r fields 90 or 270;
     * dealWidthRation builds one per page.
     */
    class RotateWH {

        public RotateWH(int oWidth, int oHeight, int rWidth, int rHeight) {
            this.oWidth = oWidth;
            this.oHeight = oHeight;
            this.rWidth = rWidth;
            this.rHeight = rHeight;
        }

        int oWidth;
        int oHeight;
        int rWidth;
        int rHeight;

    }
}
