/*
 * Overlays live-class video tiles on a hosting web page and connects that page to an RTC engine.
 * The page calls the @JavascriptInterface methods on the object registered as upimeNative_, and
 * setupAgoreSDK starts the engine. A JavaScript round trip then measures the page layout, and
 * tiles are sized and placed once the page reports each user's name, role and status bits. Engine
 * callbacks create tiles for users who join, send uids of 10 or less to a separate screen-share
 * area, and hide or remove tiles when users leave. Tiles are kept in viewList and move between the
 * scrolling viewContainer and parentView, while shared fields such as status, currentRole, color
 * and the measured sizes link these paths. Bridge calls arrive off the UI thread, so view work is
 * posted with runOnUiThread.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频会议核心实现类
 */
public class BriretixVideoLiveClassManager implements View.OnClickListener {

    Logger logger = Logger.getLogger(BriretixVideoLiveClassManager.class);

    private Activity mActivity;
    /**
     * Host that owns the web page. Every script evaluation, the bridge registration and the
     * page-driven host updates (timer, score, theme, dialogs) go through it.
     */
    private BriretixVideoLiveClassManager.WebViewInterface mWebView;
    ViewGroup parentView;

    ScrollView scrollView;
    View backView;
    /**
     * Left-bar width last reported by the page through setWidthInfo. It is in CSS units and is
     * later passed through dp2px as if it were dp.
     */
    int leftBarWidth_biaozhu=0;

    /**
     * 视频容器
     */
    LinearLayout viewContainer;

    /**
     * Root of the inflated overlay. The web view's touch listener replays touches into it, and
     * tiles that leave the column are added to parentView instead.
     */
    RelativeLayout view;
    /**
     * 屏幕共享视频容器
     */
    private RelativeLayout rl_screen_share;

    /**
     * 隐藏按钮
     */
    ImageView hideVideoImage;

    /**
     * 显示按钮
     */
    ImageView showVideoImage;

    /**
     * 视频缓冲集合
     */
    ArrayList<VideoView> viewList = new ArrayList<>();

    /**
     * Created in initVedioEngine and destroyed in onLeaveChannel. The methods that null-check it
     * can be reached before setupAgoreSDK has created it.
     */
    RtcEngine mRtcEngine;

    /**
     * 本地视频的用户id
     */
    int localViewUid;

    /**
     * Parameter array taken from setupAgoreSDK: index 2 is the local uid, 3 the token, 4 the
     * channel name and 5 the app id.
     */
    JSONArray vedioInfo;
    /**
     * 登录名
     */
    String ownLoginName = "";

    /**
     * Display mode read from the optional third element of setupAgoreSDK's argument. Only the
     * value 2 makes the column and its backing view visible and lets addSurfaceView reveal the
     * hide button.
     */
    private int fun_index = 2;
    /**
     * Role from the most recent getUserInfo reply. It stays empty until the first reply, so the
     * first initVedioEngine sees a non-listener and picks the 640x480 profile.
     */
    private String currentRole = "";

    /**
     * Set by activeAgoreVideo. While true, touches on the web view are also replayed into the
     * overlay.
     */
    boolean dispatch=true;

    /**
     * Supplied by the host. It decides whether local mic and camera start enabled and whether
     * remote tiles get a mute button.
     */
    boolean isSpeaker=false;
    /**
     * On a pad the web view is raised above the overlay after inflation.
     */
    boolean isPad=false;
    
    boolean enableClassIconTag=false;

    /**
     * 适配时，本地像素缓存高度
     */
    int surfaceViewHeight;
    /**
     * 适配时，本地像素缓存宽度
     */
    int surfaceViewWidth;

    /**
     * mic 权限位
     */
    public static final int STATUS_MIC = 1;
    /**
     * 画笔权限
     */
    public static final int STATUS_DRAW = 2;
    /**
     * camera当前视频状态
     */
    public static final int STATUS_CAMERA = 4;


    /**
     * 听众角色
     */
    static final String TYPE = "listener";

    //画面状态
    int status = -1;


    /**
     * 得分
     */
    private Map<Integer, Integer> scoreMap = new HashMap<Integer, Integer>();

    /**
     * 标注视频中
     */
    int biaozhu_uid=-1;
    /**
     * A value of 1 means the marked tile is mirrored. It is stored with biaozhu_uid so that
     * addSurfaceView can reapply a mark that arrived before its tile was placed.
     */
    int biaozhu_mirror=0;

    /**
     * The overlay is built first. This object is then registered with the page as upimeNative_,
     * the name the injected script in getLeftBarWidth calls back on.
     */
    public BriretixVideoLiveClassManager(Activity mActivity,WebViewInterface mWebView,ViewGroup parentView,boolean isSpeaker,boolean ispad){
        this.parentView =parentView;
        this.mActivity=mActivity;
        this.mWebView=mWebView;
        this.isSpeaker=isSpeaker;
        this.isPad=ispad;
        initView();
        this.mWebView.webViewAddJavascriptInterface(this, "upimeNative_");

    }

    public void setEnableClassIconTag(boolean isEnable){
        this.enableClassIconTag=isEnable;
    }

    void initView(){
        // The overlay is inflated without a parent and then added to parentView at full width and
        // height.
        view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_briretix_live_class, null);
        parentView.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // On a pad the web view is brought in front of the overlay just added, so the page draws
        // above the video layer.
        if (isPad){
            mWebView.getWebView().bringToFront();
        }
        viewContainer = view.findViewById(R.id.view_container);
        scrollView = view.findViewById(R.id.scroll_view);
        backView=view.findViewById(R.id.backview);
        rl_screen_share=view.findViewById(R.id.rl_screen_share);
        hideVideoImage = view.findViewById(R.id.hide_video_image);
        showVideoImage = view.findViewById(R.id.show_video_image);
        showVideoImage.bringToFront();
        hideVideoImage.bringToFront();
        hideVideoImage.setOnClickListener(this);
        showVideoImage.setOnClickListener(this);

        // Touches on the web view are forwarded so the overlay's buttons and tiles still react
        // even where the page covers them.
        mWebView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While dispatch is true, each touch is replayed into the overlay. Returning the
                // overlay's result means a touch it handled, such as a tap on the show or hide
                // button, is not passed on to the page.
                return dispatch?view.dispatchTouchEvent(event):false;
            }
        });
    }

    public Activity getActivity(){
        return mActivity;

    }

    /**
     * Pops a tile out of the column and centres it over parentView at 280x210 dp. For example, at
     * density 2 in a 1920x1080 parent it becomes 560x420 with margins 680 and 330. A tile that is
     * already out is left unchanged.
     */
    public void moveOut(VideoView vv) {
        if (vv.isOut()) {
            return;
        }
        vv.setIsOut(true);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vv.getLayoutParams();
        lp.width = Res.dp2px(mActivity, 280);
        lp.height = Res.dp2px(mActivity, 210);
        lp.leftMargin = (parentView.getWidth() - lp.width) / 2;
        lp.topMargin = (parentView.getHeight() - lp.height) / 2;

        // The tile must leave viewContainer before it is added to parentView, because an Android
        // view can have only one parent.
        viewContainer.removeView(vv);
        parentView.addView(vv, lp);

        //回到缩小的界面
        vv.reset();

    }

    /**
     * Tiles use the user's uid as their view id, so this linear search finds a user's tile. It
     * returns null when no tile exists yet.
     */
    private VideoView getVideoView(int uid) {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getId() == uid) {
                return viewList.get(i);
            }
        }
        return null;
    }

    /**
     * 视频支持库初始化配置
     *
     * @param appId       应用id
     * @param uid         用户id
     * @param channelName 课室id
     * @param token       token
     */
    private void initVedioEngine(String appId, int uid, String channelName, String token) {
        // Runs on the UI thread from setupAgoreSDK. It creates the engine, registers the local
        // renderer tile and joins the channel. Tile placement happens later, once the page answers
        // getLeftBarWidth.
        logger.debug("initVedioEngine");

        try {
            // Asks the page for its layout. The answer comes back through setWidthInfo, which
            // computes the tile sizes and then places the local tile added below.
            getLeftBarWidth();
            if (mRtcEngine!=null){
                // When an engine already exists, the local camera is first reported as off. This
                // hides the local tile and stops its video before the engine is created again.
                cameraStatusChanged("[false]");
            }
            localViewUid = uid;
            try {
                mRtcEngine = RtcEngine.create(mActivity, appId, mRtcEventHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRtcEngine.enableVideo();

            mRtcEngine.setAudioProfile(
                    2, 3);

            final String parameters;
            final VideoEncoderConfiguration.VideoDimensions dimensions;
            // Listeners publish 480x360 and every other role publishes 640x480. The low stream is
            // configured at half of each size, at 30 fps and bit rate 200.
            if (!currentRole.equals(TYPE)) {
                dimensions = VideoEncoderConfiguration.VD_640x480;
                parameters = "{\"che.video.lowBitRateStreamParameter\":{\"width\":320,\"height\":240,\"frameRate\":30,\"bitRate\":200}}";
            } else {
                dimensions = VideoEncoderConfiguration.VD_480x360;
                parameters = "{\"che.video.lowBitRateStreamParameter\":{\"width\":240,\"height\":180,\"frameRate\":30,\"bitRate\":200}}";
            }


            //设置视频采集器的分辨率
            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(dimensions, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                    0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
            mRtcEngine.setVideoEncoderConfiguration(configuration);

            mRtcEngine.setParameters(parameters);

            // Dual-stream mode publishes the low-bit-rate stream set above alongside the main one.
            // The VIDEO_STREAM_LOW requests for small tiles subscribe to that low stream.
            mRtcEngine.enableDualStreamMode(true);

            // The engine log goes under the app's external logs directory, with the day from
            // Date2StringYMDd in its name, so runs on the same day share one file.
            mRtcEngine.setLogFile(mActivity.getExternalFilesDir("logs").getPath() + "/" + Date2StringYMDd(System.currentTimeMillis()) + ".ago.log");
            VideoView videoView = new VideoView(mActivity,this);
            AgoraTextureView sv = new AgoraTextureView(mActivity);
            //设置本地视图
            sv.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            sv.setPixelFormat(MediaIO.PixelFormat.I420);
            sv.setMirror(false);
            mRtcEngine.setLocalVideoRenderer(sv);


            // Local capture and publishing start only when the host marked this device as the
            // speaker.
            enableAudio(isSpeaker);

            enableVideo(isSpeaker);
            videoView.setId(localViewUid);
            videoView.setSurfaceView(sv);
            // The local tile is added to viewList before the page's reply arrives, so the later
            // addSurfaceView call for localViewUid finds it.
            viewList.add(videoView);
            mRtcEngine.joinChannel(token, channelName, null, uid);
            // After joining, the page is told the front camera is in use. cameraStatus supplies
            // the two-entry camera list.
            mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(true, false) + ")", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches local audio capture and publication together. onMicrophoneEnabled and
     * onUserMuteAudio call it with false to undo an unmute that the MIC status bit does not allow.
     */
    public void enableAudio(boolean enable){
        logger.debug("call enableAudio:"+enable);
        mRtcEngine.enableLocalAudio(enable);
        mRtcEngine.muteLocalAudioStream(!enable);
    }

    /**
     * Switches local video capture and publication together. This differs from the no-argument
     * enableVideo, which turns the engine's whole video module on.
     */
    public void enableVideo(boolean enable){
        logger.debug("call enableVideo:"+enable);
        mRtcEngine.enableLocalVideo(enable);
        mRtcEngine.muteLocalVideoStream(!enable);
    }

    /**
     * Formats epoch milliseconds as year.month.day in the default time zone. initVedioEngine uses
     * it to name one log file per day.
     */
    public static String Date2StringYMDd(long date) {
        Date d = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(d);
    }

    /**
     * Callback from the script in getLeftBarWidth. The bridge call is handed to the UI thread
     * because initLeftWidth changes layout params.
     */
    @JavascriptInterface
    public void setWidthInfo(final int leftBarWidth, final int statusDomWidth, final int left, final int top){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLeftWidth(leftBarWidth,statusDomWidth, left, top);
            }
        });
    }

    void getLeftBarWidth(){
        // Braces keep the let declarations block-scoped. A missing element gives 0. Widths stay in
        // CSS pixels and are later treated as dp, while left and top are multiplied by
        // devicePixelRatio into device pixels that are used as margins directly.
        mWebView.webViewEvaluateJavascript("{" +
                "let recLeftBar=document.getElementById('rec_left_bar');" +
                "let recLeftBarW = recLeftBar? recLeftBar.clientWidth: 0;" +
                "let statusDom=document.getElementById('statusDom');" +
                "let statusDomW = 0, statusDomLeft = 0, statusDomTop = 0;" +
                "if(statusDom){ " +
                "statusDomW=statusDom.clientWidth;" +
                "let statusDomRect = statusDom.getBoundingClientRect();" +
                "statusDomLeft=statusDomRect.left;" +
                "statusDomTop=statusDomRect.top;" +
                "}" +

                "upimeNative_.setWidthInfo(recLeftBarW, statusDomW, statusDomLeft*window.devicePixelRatio, statusDomTop*window.devicePixelRatio);}", null);
    }

    /**
     * Results of initLeftWidth, in pixels: the width of the stage area, its 4:3 height, and the x
     * position where the tile column starts.
     */
    int upimeWidth, upimeHeight,scrollMarginLeft;

    /**
     * Derives all overlay geometry from the page layout. Example at density 2 with a 1920-pixel
     * web view, a 60-unit left bar, a 300-unit status area and statusDomLeft 0: upimeWidth =
     * 1920-720 = 1200, upimeHeight = 900, scrollMarginLeft = 1200+120 = 1320, tile width 600, tile
     * height 450.
     */
    private void initLeftWidth(int leftBarWidth_biaozhu, int statusDomWidth, int statusDomLeft, int statusDomTop) {
        this.leftBarWidth_biaozhu = leftBarWidth_biaozhu;
        mWebView.getWebView().measure(0,0);
        int upimeAllWidth = mWebView.getWebView().getWidth();
        int upimeAllHeight = mWebView.getWebView().getHeight();
        upimeWidth = upimeAllWidth - Res.dp2px(mActivity, leftBarWidth_biaozhu+statusDomWidth);
        upimeHeight = upimeWidth * 3 / 4;
        RelativeLayout.LayoutParams srcollLp=new RelativeLayout.LayoutParams(scrollView.getLayoutParams());
        // A positive left position from the page takes priority. Otherwise the column starts just
        // to the right of the left bar and the stage.
        if (statusDomLeft>0){
            scrollMarginLeft= statusDomLeft;
        }else {
            scrollMarginLeft= upimeWidth + Res.dp2px(mActivity, leftBarWidth_biaozhu);
        }
        // Tiles fill the column width at 4:3. The division by 4 happens first and truncates, so a
        // 601-pixel column gives tiles 601 wide and 450 high.
        surfaceViewHeight = ((upimeAllWidth - scrollMarginLeft) / 4) * 3;
        surfaceViewWidth = upimeAllWidth - scrollMarginLeft;
        srcollLp.setMargins(scrollMarginLeft, statusDomTop, 0, Res.dp2px(mActivity, 40));
        scrollView.setLayoutParams(srcollLp);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(backView.getLayoutParams());
        rl.setMargins(scrollMarginLeft,0,0,Res.dp2px(mActivity, 40));
        // The backing view starts at the column's x, keeps a 40 dp bottom margin, and is made ten
        // tile heights tall.
        rl.height = surfaceViewHeight*10;
        backView.setLayoutParams(rl);
        
        RelativeLayout.LayoutParams hideImageLp =  new RelativeLayout.LayoutParams(hideVideoImage.getLayoutParams());
        // The hide button sits at the column's left edge, with its top 20 dp above the vertical
        // middle of the web view.
        hideImageLp.setMargins(scrollMarginLeft, upimeAllHeight/2-Res.dp2px(mActivity, 20), 0, 0);
       hideVideoImage.setLayoutParams(hideImageLp);


        logger.debug(String.format("xxxxxx %d %d %d %d %d %d %d %d",upimeAllWidth,upimeAllHeight,leftBarWidth_biaozhu,statusDomWidth,scrollMarginLeft,surfaceViewWidth,upimeWidth,upimeHeight));
        
        // The local tile is placed only now, because addSurfaceView builds its layout params from
        // surfaceViewWidth and surfaceViewHeight, which are 0 until this method runs.
        getUserInfo(localViewUid);
    }

    /**
     * Asks the page for one user's details and then places that user's tile. The reply's __status
     * array holds the login name at 0, the display name at 1, the permission bits at 5 and the
     * role at 7.
     */
    public void getUserInfo(int uid) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //使用JavaScript获取id对应的视频信息
                mWebView.webViewEvaluateJavascript("window.getUserInfoByMediaId(" + uid + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            //获取用户状态数组
                            JSONArray objectArray = jsonObject.getJSONArray("__status");

                            String ownLoginName = objectArray.opt(0).toString();
                            BriretixVideoLiveClassManager.this.ownLoginName = ownLoginName;

                            // 获取user引用
                            String username = objectArray.opt(1).toString();
                            //获取权限状态
                            int status = objectArray.optInt(5);
                            //获取用户角色
                            String userRole = objectArray.get(7).toString();


                            // Storing the fetched role in currentRole means getUserInfoByMediaId
                            // compares that same role. It also decides the encoder profile the
                            // next time initVedioEngine runs.
                            currentRole = userRole;
                            getUserInfoByMediaId(uid, username, status, userRole, ownLoginName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * Picks the tile style on the UI thread. Listener gives a plain tile. Because currentRole
     * holds this user's role, speaker and assistant give role tiles, and any other role gives a
     * plain tile.
     */
    private void getUserInfoByMediaId(final int uid, final String username, final int status, final String role, final String loginName) {
        logger.debug(String.format("getUserInfoByMediaId %d %s %d %s ", uid, username, status, role));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (role.equals(TYPE)) {
                    addSurfaceView(username, false, uid, status, loginName);
                } else {
                    if (currentRole.equals("assistant")) {
                        addSurfaceView(username, true, uid, status, loginName);
                    } else if (currentRole.equals("speaker")) {
                        addSurfaceView(username, true, uid, status, loginName);
                    } else {
                        addSurfaceView(username, false, uid, status, loginName);
                    }
                }
            }
        });
    }

    /**
     * 资源回收
     */
    public void close(){
        // The engine is destroyed in onLeaveChannel: destroying it now would cut the leave short.
        if (mRtcEngine!=null){
            mRtcEngine.leaveChannel();
        }
        if (mWebView!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewDestroy();
                }
            });
        }
    }


    /**
     * 设置宽高，画面状态等信息
     *
     * @param name       视频用户姓名
     * @param isRoleView 是否老师，助教画面
     * @param id         id标识
     * @param status     画面状态
     */
    public void addSurfaceView(String name, boolean isRoleView, int id,
                               int status, String loginName) {
        // Styles and inserts a tile that is already in viewList. An id with no tile returns
        // without doing anything. Failures are logged and leave the tile wherever it was.
        logger.debug("addSurfaceView:"+loginName);
        try {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                    (surfaceViewWidth, surfaceViewHeight);
            VideoView vv = getVideoView(id);
            if (vv == null) {
                return;
            }
            // For the local tile, its status bits become the shared status that the engine
            // callbacks check before allowing an unmute.
            if (localViewUid == id) {
                this.status = status;
                vv.setStuName(mActivity.getString(R.string.myself));
                vv.setMySelfBg();
            } else {
                // Remote tiles show a mute button only when this device is the speaker.
                vv.setMuteButtonShow(isSpeaker);
                vv.setStuName(name);
            }
            vv.setId(id);

            vv.setLoginName(loginName);

            // A score received before the tile existed is shown now from scoreMap.
            if (scoreMap.containsKey(id)){
                vv.showMedalCount(scoreMap.get(id));
            }

            // isRoleView is true only for the speaker and assistant roles, so exactly one of the
            // two role branches below runs.
            if (isRoleView) {
                vv.changeThemeColor(color);
                if (currentRole.equals("speaker")) {
                    //老师角色
                    vv.setStuName(mActivity.getString(R.string.teachers));
                    vv.setTeacher(true);
                    vv.setTeacherBg();
                    viewContainer.addView(vv, 0, lp);
                } else if (currentRole.equals("assistant")) {
                    //助教画面
                    vv.setStuName(mActivity.getString(R.string.assistant));
                    vv.setAssistant(true);
                    vv.setTeacherBg();
                    // The teacher tile stays first. An assistant goes right after it when a
                    // teacher tile exists, and to the top otherwise.
                    if (isTeacherOnline()) {
                        viewContainer.addView(vv, 1, lp);
                    } else {
                        viewContainer.addView(vv, 0, lp);
                    }

                    // An assistant whose camera bit is clear, for example status 1, is hidden. A
                    // teacher tile is never hidden here.
                    boolean isShow = (status & STATUS_CAMERA) > 0;
                    if (!isShow) {
                        vv.setVisibility(View.GONE);
                    }
                }

            } else {
                vv.changeThemeColor(color);
                // Camera bit check. Status 5 gives 5&4 = 4, so the tile is visible. Status 3 gives
                // 0, so it is gone.
                boolean isShow = (status & STATUS_CAMERA) == STATUS_CAMERA;
                vv.setVisibility(isShow ? View.VISIBLE : View.GONE);
                viewContainer.addView(vv, lp);
            }


            // In mode 2 the hide button appears once the first tile is placed, unless it is
            // already showing.
            if (fun_index == 2 && hideVideoImage.getVisibility() == View.GONE && viewList.size() > 0) {
                hideVideoImage.setVisibility(View.VISIBLE);
            }
            
            // Reapplies a mark that markVideo stored before this tile existed.
            if (id==biaozhu_uid){
                biaozhuVideo(vv,biaozhu_mirror==1);

            }


        } catch (Exception e){
            logger.error(e);
        }

    }

    /**
     * Returns every popped-out tile to its normal place, except the tile currently marked through
     * markVideo.
     */
    public void resetAllVideo(){
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isOut()&&!viewList.get(i).isBiaozhu){
                viewList.get(i).moveIn();
            }
        }
    }


    /**
     * Puts a popped-out tile back into the column at tile size. A tile that is not out is left
     * alone.
     */
    public void resetScreenVideo(VideoView vv) {
        if (!vv.isOut()) {
            return;
        }
        vv.setIsOut(false);
        vv.reset();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (surfaceViewWidth, surfaceViewHeight);
        parentView.removeView(vv);

        //备选视频流
        if (vv.getId() != localViewUid) {
            // Remote tiles back in the column subscribe to the low stream again. The local tile
            // has no remote stream to switch.
            mRtcEngine.setRemoteVideoStreamType(vv.getId(), Constants.VIDEO_STREAM_LOW);
        }

        // The teacher tile goes back to the top, and every other tile goes to the end with its
        // score reapplied.
        if (vv.isTeacher) {
            viewContainer.addView(vv, 0, lp);
        } else {
            if (scoreMap.containsKey(vv.getId())){
                vv.showMedalCount(scoreMap.get(vv.getId()));
            }
            viewContainer.addView(vv, lp);
        }
        //恢复镜面
        vv.setImageMirror();
        vv.changeThemeColor(color);
    }

    /**
     * A teacher tile is any tile flagged isTeacher that is not also flagged as assistant.
     * Assistant placement depends on this check.
     */
    private boolean isTeacherOnline() {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isTeacher && !viewList.get(i).isAssistant) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the hide button in step with the tiles while the column is showing: it is hidden when
     * no tile is visible and shown again when one becomes visible.
     */
    private void isNeedHide() {
        boolean isHide = true;
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getVisibility() == View.VISIBLE) {
                isHide = false;
                break;
            }
        }

        if (isHide && viewContainer.getVisibility() == View.VISIBLE) {
            hideVideoImage.setVisibility(View.GONE);
        }
        if (!isHide && viewContainer.getVisibility() == View.VISIBLE && hideVideoImage.getVisibility() == View.GONE) {
            hideVideoImage.setVisibility(View.VISIBLE);
        }


    }

    @JavascriptInterface
    public void sendLiveClassMessage(String message) {
        // The message goes back to the page's own function. JSONObject.quote turns it into a
        // quoted, escaped JavaScript string literal, so quotes or newlines in the message cannot
        // break the call.
        mWebView.webViewEvaluateJavascript("javascript:window.sendLiveClassMessage(" + JSONObject.quote(message) + ")", null);
    }


    /**
     * Creates or reuses the tile for a remote user and binds the engine's renderer for that uid to
     * it. Placement follows through getUserInfo.
     */
    public void setRemoteVedio(int uid) {


        VideoView videoView = getVideoView(uid);
        AgoraTextureView surface;
        if (videoView == null) {
            videoView = new VideoView(mActivity,BriretixVideoLiveClassManager.this);
            surface = new AgoraTextureView(mActivity);
            videoView.setSurfaceView(surface);
            viewList.add(videoView);
        } else surface = videoView.getSurfaceView();
        // The tag lets a view be found later with findViewWithTag.
        surface.setTag("tag" + uid);
        surface.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
        surface.setPixelFormat(MediaIO.PixelFormat.I420);
        surface.setMirror(false);
        if (mRtcEngine != null) {
            // A new remote tile starts on the low stream, because column tiles are small.
            mRtcEngine.setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_LOW);
            mRtcEngine.setRemoteVideoRenderer(uid, surface);
        }
        videoView.setId(uid);
        getUserInfo(uid);
    }

    //----------------------------------------------
    // 对外提供的接口
    //----------------------------------------------

    //设置视频SDK使用的参数信息数组
    @JavascriptInterface
    public void setupAgoreSDK(String info) {
        // Expects a JSON array whose first element is itself JSON text for vedioInfo, and whose
        // optional third element is the mode, for example ["[..]", x, "2"]. Parse failures are
        // printed and the engine is not started.
        try {
            //获取信息
            JSONArray array = new JSONArray(info);
            vedioInfo = new JSONArray(array.opt(0).toString());
            if (array.length() >= 3) {
                fun_index = Integer.parseInt(array.opt(2).toString());
            }


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The column and its backing view are shown only in mode 2. In other modes
                        // tiles are still created but stay hidden.
                        if (2 == fun_index) {
                            scrollView.setVisibility(View.VISIBLE);
                            backView.setVisibility(View.VISIBLE);
                        }

                        // The uid is cast straight to int, so it must be an integer in the JSON. A
                        // bad entry ends the start-up with a printed JSONException.
                        initVedioEngine(vedioInfo.get(5).toString(),
                                (int) vedioInfo.get(2),
                                vedioInfo.get(4).toString(),
                                vedioInfo.get(3).toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void voiceStatusChanged(final String info) {
        logger.debug("voiceStatusChanged: " + info);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.webViewEvaluateJavascript("window.getUserInfoByMediaId(" + localViewUid + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            JSONArray objectArray = jsonObject.getJSONArray("__status");
                            status = objectArray.optInt(5);
                            logger.debug("get status:"+status);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Bit 1 is the mic. For example, status 5 enables audio and
                                    // status 4 disables it.
                                    boolean enable=(status & STATUS_MIC) == STATUS_MIC;
                                    getVideoView(localViewUid).setAudioStatus(enable);
                                    enableAudio(enable);

                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }


    @JavascriptInterface
    public void cameraStatusChanged(final String status) {

        logger.debug("cameraStatusChanged: " + status);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String temp_status = status.substring(1).split("]")[0];
                boolean recv_status = Boolean.parseBoolean(temp_status);
                for (int i = 0; i < viewList.size(); i++) {
                    if (viewList.get(i).getId() == localViewUid) {
                        if (recv_status) {
                            viewList.get(i).setVisibility(View.VISIBLE);
                        } else {
                            viewList.get(i).setVisibility(View.GONE);
                        }
                        enableVideo(recv_status);
                    }
                }
                isNeedHide();
            }
        });
    }

    @JavascriptInterface
    public void switchUserStatus(String info) {
        logger.debug("switchUserStatus:"+info);
        try {
            JSONArray array = new JSONArray(info);
            int uid = array.getInt(0);
            if (uid == -1) {
                status = array.getInt(1);
                mWebView.updateStatus(status);

            } else {
                if (uid == localViewUid) {
                    status = array.getInt(1);
                }
                updateUserStatus(uid, array.getInt(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when a user leaves with a reason above 1. The tile stays, but its video is marked off,
     * and only a teacher tile remains visible.
     */
    private void updateUserVideoStatus(final int uid, final boolean isMute) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView vv = getVideoView(uid);

                if (vv != null) {
                    vv.setVideoStatus(!isMute);

                    boolean isShow = (vv.isVideoEnable || vv.isTeacher);
                    vv.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }

                isNeedHide();

            }
        });
    }

    /**
     * Applies the camera and mic bits to a tile. Teacher tiles stay visible even when the camera
     * bit is clear.
     */
    private void updateUserStatus(final int uid, final int status) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView vv = getVideoView(uid);

                if (vv != null) {
                    vv.setVideoStatus((status & STATUS_CAMERA) > 0);
                    vv.setAudioStatus((status & STATUS_MIC) > 0);

                    boolean isShow = (vv.isVideoEnable || vv.isTeacher);
                    vv.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }

                isNeedHide();
            }
        });
    }

    /**
     * Command number that shows the host's timer; its third element is passed to showTimer.
     */
    public static int CMD_TIMER = 14;

    //----------------------TESTCMD--------------
    @JavascriptInterface
    public void dealUpimeCmd(String cmdMessage) {
        // Takes a one-string array. A "c[...]" string is a numeric command, for example
        // "c[14,0,30]", which calls showTimer(30). A "t[...]" string is passed on without its
        // letter as "[...]".
        logger.debug("dealUpimeCmd:" + cmdMessage);
        try {
            JSONArray array = new JSONArray(cmdMessage);
            cmdMessage = array.getString(0);
            if (cmdMessage.startsWith("c[")) {

                JSONArray arrayTemp = new JSONArray(cmdMessage.substring(1));
                int cmd = arrayTemp.getInt(0);
                if (cmd == CMD_TIMER) {
                    mWebView.showTimer(arrayTemp.getInt(2));
                }

            } else if (cmdMessage.startsWith("t[")) {
                mWebView.recvTestCmd(cmdMessage.substring(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.show_video_image) {
            backView.setVisibility(View.VISIBLE);
            viewContainer.setVisibility(View.VISIBLE);
            hideVideoImage.setVisibility(View.VISIBLE);
            showVideoImage.setVisibility(View.GONE);
        } else if (id == R.id.hide_video_image) {
            backView.setVisibility(View.GONE);
            viewContainer.setVisibility(View.GONE);
            showVideoImage.setVisibility(View.VISIBLE);
            hideVideoImage.setVisibility(View.GONE);
        }
    }

    @JavascriptInterface
    public void updateUserScore(String info){
        // Takes [[[uid, count], ...]]. Uid -1 is also sent to the host. Each count is stored for
        // tiles placed later. Entries must hold integers, and any exception ends the loop
        // silently.
        logger.debug("updateUserScore:"+info);
        try {
            JSONArray outsideArray = new JSONArray(info);;
            JSONArray array  = (JSONArray)   outsideArray.get(0);
            int length = array.length();
            if (length == 0) {
                return;
            }
            for (int i = 0; i < length; i++) {
                JSONArray json = (JSONArray) array.get(i);
                int uid = (int) json.get(0);
                final int count = (int) json.get(1);

                 //自己那直接显示的
                if (uid==-1){
                    mWebView.updateUserScore(count);
                }
                scoreMap.put(uid,count);

                for (final VideoView videoView : viewList) {
                    if (videoView.getId()==uid){
                        // The count is captured per entry because the UI update runs later, after
                        // the loop has moved on.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoView.showMedalCount(count);
                            }
                        });
                    }

                }
            }
        }catch (Exception e){
        }
    }

    @JavascriptInterface
    public void activeAgoreVideo(String info) {
        // The first boolean turns on or off the replay of web view touches into the overlay.
        logger.debug("activeAgoreVideo+" + info);
        try {

            //获取参数信息
            JSONArray array = new JSONArray(info);
            boolean isActive = array.getBoolean(0);
            dispatch=isActive;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showingDialog(String info) {
        // Passes the page's dialog-visible flag to the host. Parse failures are logged.
        logger.debug("showingDialog "+info);
        try {
            JSONArray array = new JSONArray(info);
            mWebView.showingDialog(array.getBoolean(0));
        } catch (Exception e) {
            logger.error(e);
        }
    }

    @JavascriptInterface
    public void pptPlaying(String info) {
        // Passes the page's presentation-playing flag to the host. Parse failures are logged.
        logger.debug("pptPlaying "+info);
        try {
            JSONArray array = new JSONArray(info);
            mWebView.pptPlaying(array.getBoolean(0));
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Theme shared by all instances and read by the tiles: 1 when the page reports #F5F8FA, 2 for
     * any other value.
     */
    public static int color = 1;

    @JavascriptInterface
    public void updateThemeMode(String info){
        logger.debug("updateThemeMode:"+info);
        try {
            JSONArray array = new JSONArray(info);;
            String colorDate = array.get(0).toString();
            if (colorDate.equals("#F5F8FA")){
                color = 1;
            }
            else {
                color = 2;
            }
            mWebView.updateThemeMode(color);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (color == 1) {
                        parentView.setBackgroundColor(Color.WHITE);
                    } else {
                        parentView.setBackgroundColor(Color.parseColor("#40424C"));
                    }

                    if (viewList.size() != 0) {
                        for (VideoView videoView : viewList) {
                            videoView.changeThemeColor(color);
                        }
                    }


                    if (color == 1) {
                        backView.setBackgroundColor(Color.rgb(245, 248, 250));
                    } else {
                        backView.setBackgroundColor(Color.rgb(46, 48, 56));
                    }
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base64 of the last local frame sent by getFaceImage.
     */
    String faceImageBase64;

    @JavascriptInterface
    public void getFaceImage(String params) {
        // The tiles and their texture views belong to the UI thread, so the bridge's call is
        // posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For the local tile, the current frame is JPEG-encoded and given to the page as a
                // data URL. Base64 text contains no quote characters, so it fits inside the
                // single-quoted literal.
                for (VideoView videoView : viewList) {
                    if (localViewUid == videoView.getId()) {
                        Bitmap bitmap = videoView.mSurfaceView.getBitmap();
                        faceImageBase64 = bitmap2String(bitmap);
                        mWebView.webViewEvaluateJavascript(String.format("window.UPIME.uploadFaceImage('%s');", "data:image/jpeg;base64," + faceImageBase64), null);
                    }
                }
            }
        });
    }


    /**
     * JPEG at quality 80. NO_WRAP keeps the Base64 on one line so it can sit inside a script
     * string.
     */
    private String bitmap2String(Bitmap bit) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Engine callbacks do not run on the UI thread, so every view change below is posted with
     * runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {



        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
            // Only a screen share needs resizing to the first decoded frame's aspect ratio.
            // Ordinary tiles keep their fixed 4:3 size.
            if (!isDesktopShare(uid)){
                return ;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFullScreenShareVideoSize(uid,width, height);
                }
            });

        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            logger.debug("onUserOffline:" + uid + "," + reason);
            // A reason above 1 keeps the tile and only marks its video off. Reasons 0 and 1 remove
            // the tile, or clear the share area and make the page opaque again.
            if (reason > 1) {
                updateUserVideoStatus(uid, true);
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDesktopShare(uid)){

                            rl_screen_share.removeAllViews();
                            rl_screen_share.setVisibility(View.INVISIBLE);
                            mWebView.webViewEvaluateJavascript("javascript:window.transparentUpime(false)", null);


                        }
                        else {
                            for (int i = 0; i < viewList.size(); i++) {
                                VideoView vv = getVideoView(uid);
                                viewContainer.removeView(vv);
                                parentView.removeView(vv);
                                viewList.remove(vv);
                            }
                            isNeedHide();
                        }
                    }
                });
            }
        }


        @Override
        public void onMicrophoneEnabled(boolean enabled) {
            logger.debug("onMicrophoneEnabled:"+enabled+",status:"+status);
           // Status -1 means the page has not reported this device's bits yet. Once they are
           // known, a mic that comes on without the MIC bit is switched off again.
           if (status>-1&&enabled&&(status & STATUS_MIC)!=STATUS_MIC){
               logger.error("onMicrophoneEnabled:"+enabled+" but status:"+status);
               enableAudio(false);
           }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            logger.debug("onUserMuteAudio:" + uid+","+muted+",status:"+status);
            // Only the local uid is checked. An unmute that the MIC bit does not allow is undone
            // the same way.
            if (uid !=localViewUid){
                return;
            }
            if (status>-1&&!muted&&(status & STATUS_MIC)!=STATUS_MIC){
                logger.error("onUserMuteAudio:"+muted+" but status:"+status);
                enableAudio(false);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            logger.debug("onUserMuteVideo:" + uid+","+muted+",status:"+status);
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            logger.debug("onUser online:" + uid+","+elapsed);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isDesktopShare(uid)){
                        AgoraTextureView sv = new MyAgoraTextureView(mActivity);
                        sv.setTag("tag" + uid);
                        sv.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
                        sv.setPixelFormat(MediaIO.PixelFormat.I420);
                        sv.setMirror(false);
                        if (mRtcEngine != null) {
                            mRtcEngine.setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_LOW);
                            mRtcEngine.setRemoteVideoRenderer(uid, sv);
                        }
                        fullScreenShareVideo(sv);

                    }else {
                        setRemoteVedio(uid);
                    }



                }
            });
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, final int rxQuality) {
            // Only quality values of 6 or less are forwarded to the page.
            if (rxQuality > 6) {
                return;
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript(String.format("window.updateNetQuality(%d)", rxQuality), null);
                }
            });

        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("onLeaveChannel: ");
                    // Leaving the channel, for example through close, ends the hosting activity
                    // and releases the engine.
                    mActivity.finish();
                    RtcEngine.destroy();
                }
            });

        }
    };



    /**
     * Fits the share view inside its current box while keeping the frame's aspect ratio. In a
     * 1200x900 box, a 1920x1080 frame is wider, so the height becomes 675. A 640x960 frame is
     * narrower, so the width becomes 600.
     */
    private void updateFullScreenShareVideoSize(int uid, int w, int h) {
        AgoraTextureView videoView = rl_screen_share.findViewWithTag("tag" + uid);
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        if ((w * 1.0f / h) > (layoutParams.width * 1.0f / layoutParams.height)) {
            layoutParams.height = (int) (h * 1.0f / w * layoutParams.width);
        } else {
            layoutParams.width = (int) (layoutParams.height * 1.0f * w / h);
        }
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the share area to the stage and ends it where the column starts. With scrollMarginLeft
     * 1320 and width 1200, the left margin is 120. The page is then told to become transparent so
     * the share shows through.
     */
    private void fullScreenShareVideo(AgoraTextureView sv) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(upimeWidth,upimeHeight
             );

        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rl_screen_share.setVisibility(View.VISIBLE);
        rl_screen_share.addView(sv, lp);

        RelativeLayout.LayoutParams lp_layout = (RelativeLayout.LayoutParams) rl_screen_share.getLayoutParams();
        lp_layout.width = upimeWidth;
        lp_layout.height = upimeHeight;
        lp_layout.leftMargin = scrollMarginLeft - lp_layout.width;
        rl_screen_share.setLayoutParams(lp_layout);
        mWebView.webViewEvaluateJavascript("javascript:window.transparentUpime(true)", null);
    }



    /**
     * Turns the engine's video module back on without changing local capture flags. It does
     * nothing before the engine exists.
     */
    public void enableVideo(){
        if (mRtcEngine!=null){
            mRtcEngine.enableVideo();
        }
    }

    /**
     * Turns the engine's video module off. It does nothing before the engine exists.
     */
    public void disableVideo(){
        if (mRtcEngine!=null){
            mRtcEngine.disableVideo();
        }
    }

    private void updateMirrorMode(VideoView videoView){
        // Reports the tile's mirror state to the page.
        mWebView.webViewEvaluateJavascript("javascript:window.updateMirrorMode(" + videoView.getMirror() + ")", null);
    }

    @JavascriptInterface
    public void toggleMirrorMode(String info) {
        logger.debug("toggleMirrorMode:"+info);
        try {
            JSONArray array = new JSONArray(info);
            final boolean isMirrorMode = array.getBoolean(0);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getVideoView(localViewUid).setIsMirror(isMirrorMode);
                    updateMirrorMode(getVideoView(localViewUid));
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void switchCamera(String info) {
        logger.debug("switchCamera" + info);
        try {

            JSONArray array = new JSONArray(info);
            int camera = array.getInt(0);
            int result = 0;
            if (mRtcEngine != null) {
                result = mRtcEngine.switchCamera();

                if (result == 0) {

                    if (camera == 1) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(true, false) + ")", null);
                            }
                        });

                    } else if (camera == 2) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(false, true) + ")", null);
                            }
                        });

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //只切换摄像头，不通知网页
    public int justSwitchCamera(){
       // Returns the engine's result code and sends nothing to the page.
       return mRtcEngine.switchCamera();
    }

    /**
     * Builds the two-entry list the page's gotCameras expects, with ids "1" for front and "2" for
     * back and a flag for which is in use.
     */
    private JSONArray cameraStatus(boolean front, boolean back) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject json1 = new JSONObject();
            json1.put("name", mActivity.getResources().getString(R.string.front_camera));
            json1.put("id", "1");
            json1.put("isUse", front);

            JSONObject json2 = new JSONObject();
            json2.put("name", mActivity.getResources().getString(R.string.back_camera));
            json2.put("id", "2");
            json2.put("isUse", back);

            jsonArray.put(0, json1);
            jsonArray.put(1, json2);
        } catch (JSONException e) {
            e.toString();
        }

        return jsonArray;
    }

    public void muteAudio(int uid, boolean audio) {
        // Asks the page to switch status bit 1 (mic) for the uid. The page's third argument is the
        // inverse of the audio flag.
        mWebView.webViewEvaluateJavascript("javascript:switchUserStatus(" + uid + ", 1, " + !(audio) + ") ", null);
    }

    public void muteVideo(int uid, boolean video) {
        // Same as muteAudio, but for bit 4 (camera).
        mWebView.webViewEvaluateJavascript("javascript:switchUserStatus(" + uid + ", 4, " + !(video) + ") ", null);
    }


    public void biaozhu(int uid,boolean isMirrorMode){

        
            // Asks the page to mark the tile. The page's markVideo call back into this object then
            // does the layout work.
            mWebView.webViewEvaluateJavascript(String.format("UPIME.markVideo(%d, %s)",uid,isMirrorMode),null);
        

    }
    @JavascriptInterface
    public void markVideo(String info) {
        logger.debug("视频标注--" + info);
        try {
          
            final JSONArray array = new JSONArray(info);

            biaozhu_uid = Integer.parseInt(array.get(0).toString());
            biaozhu_mirror= Integer.parseInt(array.get(1).toString());

            final VideoView videoView = getVideoView(biaozhu_uid);
            if (videoView==null){
                logger.debug("cannot find video view");
                return;
            }


            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    biaozhuVideo(videoView,biaozhu_mirror==1);

                }
            });
        } catch (Exception e) {
            logger.error(e);
        }

    }


    @JavascriptInterface
    public void unmarkVideo(String info) {
        logger.debug("关闭视频标注--" + info);
        try {

            final JSONArray array = new JSONArray(info);
            final int uid = Integer.parseInt(array.get(0).toString());
            final VideoView videoView = getVideoView(uid);
            if (videoView==null){
                logger.debug("cannot find video view");
                return;
            }
            if (!videoView.getIsBiaozhu()){
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoView.setIsBiaozhu(false);
                    videoView.moveIn();
                    mRtcEngine.setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_LOW);
                }
            });


        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Applies the mirror to the tile on every call. Only a tile that is not yet marked is moved to
     * the stage area at upimeWidth x upimeHeight, vertically centred, with its right edge at the
     * column start, and switched to the high stream.
     */
    private void biaozhuVideo(VideoView videoView,boolean isMirror){

        videoView.setIsMirror(isMirror);
        updateMirrorMode(videoView);
        if (videoView.isBiaozhu){
            return;
        }

        videoView.moveIn();

        viewContainer.removeView(videoView);

        mRtcEngine.setRemoteVideoStreamType(videoView.getId(), Constants.VIDEO_STREAM_HIGH);

        RelativeLayout.LayoutParams lp = new
                RelativeLayout.LayoutParams(upimeWidth, upimeHeight);
        lp.leftMargin = scrollMarginLeft-lp.width;


        // 垂直居中
        lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        // Index 0 places the tile below every other child of parentView, including the web view
        // added earlier.
        parentView.addView(videoView,0,lp);
        videoView.setIsBiaozhu(true);
    }

    //是否为共享桌面
    private boolean isDesktopShare(int uid){
        // Uids of 10 or less are treated as screen shares and never get column tiles.
        return uid<=10;
    }

    /**
     * Pixel helpers working from the activity's display metrics.
     */
    static class Res {
        //dp dimens
        static int dp2px(Context ctx, float dp) {
            float density = ctx.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel. At density 2.0, 280 dp gives 560.5, which becomes 560.
            return (int) (dp * density + 0.5f);
        }

        /**
         * Returns {width, height} of the default display in pixels.
         */
        static int[] getScreenWH(Activity ctx) {
            WindowManager windowManager = ctx.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            return new int[]{metrics.widthPixels, metrics.heightPixels};
        }
    }

    /**
     * Everything the manager needs from its host: the web view, script evaluation and
     * registration, page teardown, and the host-side updates for status, timer, test commands,
     * dialogs, presentation playback, score and theme.
     */
    public interface WebViewInterface{
        View getWebView();
        void webViewEvaluateJavascript(String method, ValueCallback<String> resultCallback);
        void webViewDestroy();

        void webViewAddJavascriptInterface(Object obj, String interfaceName);

        void updateStatus(int status);

        void showTimer(int timerSecond);

        void recvTestCmd(String cmd);

        void showingDialog(boolean showing);

        void pptPlaying(boolean playing);

        void updateUserScore(int score);

        void updateThemeMode(int themeMode);
    }

}
