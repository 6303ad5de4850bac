/*
 * One video tile for a stream. It inflates an overlay of camera, microphone, mirror, full-screen
 * and biaozhu icons around a container that holds an Agora texture view. setSurfaceView installs
 * this object as the touch listener on those icons and on the tile itself. onTouch turns a
 * press-and-release with no drag into onClick, which picks an action by view id, updates local
 * flags and icons, and reports the change to BriretixVideoLiveClassManager. While the tile is out,
 * a one-finger drag moves it and a two-finger pinch resizes it at 4:3.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.agora.rtc.mediaio.AgoraTextureView;

/**
 * 每个推流/拉流都对应一个VideoView
 * VideoView包括信息：用户名名字，按钮（开关视频，开关音频，标
 * 注），镜像，点赞次数，全屏，
 *
 */

public class VideoView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    Context mContext;

    /**
     * Receives the move, reset, mute and biaozhu requests; its isSpeaker and enableClassIconTag
     * flags gate what this tile shows and allows.
     */
    BriretixVideoLiveClassManager manager;
    //是否是老师
    public boolean isTeacher = false;
    //是否有音频
    public boolean isAudioEnable = true;
    //是否有视频
    public boolean isVideoEnable = true;
    //是否标注
    boolean isBiaozhu = false;

    //标注默认显示
    boolean muteButtonShow = true;
    /**
     * Same object as this; it is assigned only after initView returns.
     */
    VideoView self;
    RelativeLayout rl_bg;
    LinearLayout ll_name;
    RelativeLayout surfaceContainer;
    ImageView videoImageEnable;
    ImageView shipinBiaozhu;
    ImageView voiceImageEnable;
    RelativeLayout statusRl;

    ImageView fullScreenImage;
    TextView stuNameText;
    private ImageView iv_medal;
    private TextView tv_medal_count;

    private ImageView image_mirror;
    public String loginName;
    public AgoraTextureView mSurfaceView;
    View view_placeholder;
    View view_interval;

    public boolean isAssistant = false;

    /**
     * manager is assigned before initView because initView reads manager.isSpeaker and
     * manager.enableClassIconTag.
     */
    public VideoView(Context context, BriretixVideoLiveClassManager m) {
        super(context, null, 0);
        mContext = context;
        manager = m;
        initView();
        self = this;

    }

    public boolean getIsBiaozhu() {
        return isBiaozhu;
    }

    /**
     * Besides hiding the background, full-screen icon and status bar, this also sets isOut, so
     * dragging and pinch-resizing become active.
     */
    public void setIsBiaozhu(boolean biaozhu) {
        isBiaozhu = biaozhu;
        isOut = true;
        rl_bg.setVisibility(isBiaozhu ? GONE : VISIBLE);
        fullScreenImage.setVisibility(isBiaozhu ? GONE : VISIBLE);
        statusRl.setVisibility(isBiaozhu ? GONE : VISIBLE);
    }

    public void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.vedio_item_layout, this);
        surfaceContainer = findViewById(R.id.surfaceContainer);
        videoImageEnable = findViewById(R.id.video_enable);
        shipinBiaozhu = findViewById(R.id.shipinbiaozhu);
        voiceImageEnable = findViewById(R.id.voice_enable);
        // The biaozhu icon shows only when the manager is the speaker and class icon tags are
        // enabled.
        shipinBiaozhu.setVisibility(manager.isSpeaker && manager.enableClassIconTag ? VISIBLE : GONE);
        fullScreenImage = findViewById(R.id.full_screen_image);
        stuNameText = findViewById(R.id.stu_name_text);
        rl_bg = findViewById(R.id.rl_bg);
        view_interval = findViewById(R.id.view_interval);
        statusRl = findViewById(R.id.rl_status);
        image_mirror = findViewById(R.id.image_mirror);
        ll_name = findViewById(R.id.ll_name);
        view_placeholder = findViewById(R.id.view_placeholder);

    }

    public AgoraTextureView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Call this before setVideoStatus, setIsMirror or any mirror click, because those dereference
     * mSurfaceView. It routes touches from all five icons and from the tile itself through
     * onTouch.
     */
    public void setSurfaceView(AgoraTextureView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
        surfaceContainer.addView(mSurfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        fullScreenImage.setOnTouchListener(this);
        image_mirror.setOnTouchListener(this);
        voiceImageEnable.setOnTouchListener(this);
        videoImageEnable.setOnTouchListener(this);
        shipinBiaozhu.setOnTouchListener(this);
        this.setOnTouchListener(this);

    }


    public void setMySelfBg() {
    }


    private boolean isMirror = false;
    private boolean isOut = false;

    public void setTeacherBg() {
    }

    /**
     * Keeps at most the first five UTF-16 chars, so "Alexander" shows as "Alexa"; a null name
     * throws at length().
     */
    public void setStuName(String name) {
        String stName;
        if (name.length() > 5) {
            stName = name.substring(0, 5);
        } else {
            stName = name;
        }
        stuNameText.setText(stName);
    }

    public void setTeacher(boolean isTeacher) {
        self.isTeacher = isTeacher;
        findViewById(R.id.ll_score).setVisibility(GONE);
    }

    public void setAssistant(boolean isAssistant) {
        self.isAssistant = isAssistant;
        findViewById(R.id.ll_score).setVisibility(GONE);
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Hides the texture view entirely (GONE) when video is off, not just its icon.
     */
    public void setVideoStatus(boolean isEnable) {
        isVideoEnable = isEnable;
        videoImageEnable.setImageResource(isEnable ? R.drawable.camera_on : R.drawable.camera_off);
        mSurfaceView.setVisibility(isEnable ? VISIBLE : GONE);

    }
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() == visibility) {
            return;
        }
        super.setVisibility(visibility);

    }


    public void setAudioStatus(boolean isEnable) {
        isAudioEnable = isEnable;
        voiceImageEnable.setImageResource(isEnable ? R.drawable.voice_open_full_screen : R.drawable.voice_off_full_screen);
    }


    /**
     * The manager relocates the tile. The icon switches to the reset variant that matches the
     * current theme colour.
     */
    public void moveOut() {
        manager.moveOut(self);
        fullScreenImage.setImageResource(color == 1 ? R.drawable.reset_screen : R.drawable.reset_black);

    }


    public boolean isOut() {
        return isOut;
    }

    /**
     * view_interval is shown only while the tile sits in its normal position.
     */
    public void setIsOut(boolean out) {
        isOut = out;
        findViewById(R.id.view_interval).setVisibility(isOut ? View.GONE : View.VISIBLE);
    }

    /**
     * Hands the tile back to the manager and restores the full-screen icon for the current theme.
     */
    public void moveIn() {

        manager.resetScreenVideo(self);
        fullScreenImage.setImageResource(color == 1 ? R.drawable.full_screen : R.drawable.fullscreen_black);
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.shipinbiaozhu) {
            manager.biaozhu(this.getId(), isMirror);
        } else if (id == R.id.voice_enable) {
            Log.d("xx", "rl_full_screen click");

            // A non-speaker may switch audio off but never back on; a speaker may toggle either
            // way.
            if (!isAudioEnable && !manager.isSpeaker) {
                return;
            }
            setAudioStatus(!isAudioEnable);
            // The flag is already flipped, so the call reports the new state: enabled true becomes
            // false, and muteAudio receives true.
            manager.muteAudio(this.getId(), !isAudioEnable);
        } else if (id == R.id.video_enable) {
            Log.d("xx", "rl_full_screen click");
            if (!isVideoEnable && !manager.isSpeaker) {
                return;
            }
            setVideoStatus(!isVideoEnable);
            manager.muteVideo(this.getId(), !isVideoEnable);
        } else if (id == R.id.full_screen_image) {
            Log.d("xx", "rl_full_screen click");

            // isOut decides the direction: a tile in place moves out, and a tile that is out moves
            // back in.
            if (!isOut) {
                moveOut();
            } else {
                moveIn();
            }
        }else if(id == R.id.image_mirror){
            Log.d("xx", "mirror click");
            if(!isMirror){
                mSurfaceView.setMirror(true);
                isMirror = true;
                image_mirror.setImageResource(R.drawable.mirror_green);
            }else {
                mSurfaceView.setMirror(false);
                isMirror = false;
                image_mirror.setImageResource(R.drawable.mirror_gray);
            }
        } else {
            Log.d("xx", "default click");
            // Any other click, including one on the tile body, toggles between showing the name
            // and showing the mirror icon. The status bar joins the toggle only when
            // muteButtonShow is true.
            if (stuNameText.getVisibility() == GONE) {
                if (muteButtonShow)
                    statusRl.setVisibility(GONE);
                image_mirror.setVisibility(GONE);
                stuNameText.setVisibility(VISIBLE);

            } else {
                if (muteButtonShow)
                    statusRl.setVisibility(VISIBLE);
                image_mirror.setVisibility(VISIBLE);
                stuNameText.setVisibility(GONE);
            }
        }
    }

    public void setMuteButtonShow(boolean show) {
        muteButtonShow = show;
    }

    /**
     * The medal views are looked up and made visible on the first call only; later calls just
     * replace the number text.
     */
    public void showMedalCount(int count) {
        if (iv_medal == null) {
            iv_medal = findViewById(R.id.medal);
            tv_medal_count = findViewById(R.id.medal_count);
            iv_medal.setVisibility(View.VISIBLE);
            tv_medal_count.setVisibility(View.VISIBLE);
        }
        tv_medal_count.setText(count + "");
    }

    int color = 1;

    /**
     * Theme 1 is a light grey overlay, and any other value is a dark grey overlay, both at 70%
     * alpha. The value is kept in color so later icon swaps match.
     */
    public void changeThemeColor(int color) {
        self.color = color;
        if (statusRl != null) {
            if (color == 1) {
                fullScreenImage.setImageResource(isOut ? R.drawable.reset_screen : R.drawable.full_screen);
                statusRl.setBackgroundColor(Color.rgb(245, 248, 250));
                statusRl.setAlpha(0.7f);
                ((GradientDrawable) rl_bg.getBackground()).setColor(Color.rgb(245, 248, 250));
                rl_bg.setAlpha(0.7f);
                view_interval.setBackgroundColor(Color.rgb(245, 248, 250));
                view_interval.setAlpha(0.7f);
            } else {
                fullScreenImage.setImageResource(isOut ? R.drawable.reset_black : R.drawable.fullscreen_black);
                statusRl.setBackgroundColor(Color.rgb(46, 48, 56));
                statusRl.setAlpha(0.7f);
                ((GradientDrawable) rl_bg.getBackground()).setColor(Color.rgb(46, 48, 56));
                rl_bg.setAlpha(0.7f);
                view_interval.setBackgroundColor(Color.rgb(46, 48, 56));
                view_interval.setAlpha(0.7f);
            }
        }

    }

    /**
     * 1 means one-finger drag, 2 means two-finger pinch, and 0 means a second finger lifted, which
     * stops both until the next ACTION_DOWN.
     */
    private int moveType;
    private float spacing;//多点触摸的间距
    private float degree;//旋转角度
    //单点移动的起始坐标
    private float actionX, actionY;
    //平移的当前坐标
    private float translationX, translationY;
    boolean move = false;

    public boolean getMirror() {
        return isMirror;
    }

    /**
     * Updates the flag, the rendered mirroring and the icon together; mSurfaceView must already be
     * set.
     */
    public void setIsMirror(boolean isMirror) {
        this.isMirror = isMirror;
        this.mSurfaceView.setMirror(isMirror);
        setImageMirror();
    }

    public void setImageMirror(){
        if(isMirror){
            image_mirror.setImageResource(R.drawable.mirror_green);
        }else{
            image_mirror.setImageResource(R.drawable.mirror_gray);
        }
    }
    private void reSize(float offset) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int width = params.width;

            // The integer division truncates first: an offset of 10 gives (int)3.33 = 3, so growth
            // is 12. The width grows by 12, the height is recomputed as 3/4 of the new width,
            // leftMargin drops by 6 and topMargin drops by 4.5 truncated, which keeps the tile
            // centred.
            int growth =(int)( offset/3)*4;
            // Pinch changes under 3 px give zero growth; the caller still updates spacing, so
            // these small changes are dropped rather than accumulated.
            if (growth == 0) return;
            params.width = width + growth;
            params.height = (int) (params.width / 4f * 3);
            ((ViewGroup.MarginLayoutParams) params).leftMargin -= growth / 2f;
            ((ViewGroup.MarginLayoutParams) params).topMargin -= growth / 4f * 3 / 2;

            // Resizing happens only when the parent supplies margin-capable layout params;
            // otherwise nothing changes.
            this.setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // 获取多点触摸事件
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下 单点触摸
            case MotionEvent.ACTION_DOWN:
                // Starts a new gesture: click is assumed until a move occurs, and the raw screen
                // coordinates are recorded so drags that start on any child icon work the same.
                move = false;
                moveType = 1;
                actionX = motionEvent.getRawX();
                actionY = motionEvent.getRawY();
                break;
            // 副点按下 多点触摸
            case MotionEvent.ACTION_POINTER_DOWN:
                moveType = 2;
                spacing = getSpacing(motionEvent);
                degree = getDegree(motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                moveType = 0;
                break;
            case MotionEvent.ACTION_UP:
                // A release with no drag counts as a click on whichever view was touched.
                if (!move) self.onClick(view);
                break;
            case MotionEvent.ACTION_MOVE:
                // Tiles that are not out ignore moves and leave move false, so the release still
                // counts as a click.
                if (!isOut) {
                    return false;
                }
                move = true;
                // Translation builds up across gestures from raw-coordinate deltas; only reset()
                // zeroes it.
                if (moveType == 1) {
                    //单点移动
                    translationX += motionEvent.getRawX() - actionX;
                    translationY += motionEvent.getRawY() - actionY;
                    this.setTranslationX(translationX);
                    this.setTranslationY(translationY);
                    actionX = motionEvent.getRawX();
                    actionY = motionEvent.getRawY();
                } else if (moveType == 2) {
                    //多点触摸动作。
                    float space = getSpacing(motionEvent);
                    // Each move resizes by the change in finger distance since the last event,
                    // then stores the new distance as the baseline.
                    reSize(space - spacing);
                    spacing = space;
                }

        }
        return true;
    }

    //计算2点的距离
    public float getSpacing(MotionEvent event) {
        // This is the Euclidean distance between pointers 0 and 1; if reading either pointer
        // throws, 1 is returned instead.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    //计算旋转角度
    private float getDegree(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the line from pointer 1 to pointer 0, from -180 to 180 degrees
        // after conversion.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /** Returns the tile to its undragged state. */
    public void reset() {
        // The stored fields are cleared along with the view's translation, so the next drag starts
        // from the original position.
        translationX = 0;
        translationY = 0;
        setTranslationX(0);
        setTranslationY(0);
    }
}
