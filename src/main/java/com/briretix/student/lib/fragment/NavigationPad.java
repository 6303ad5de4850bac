/*
 * Builds a side navigation pad whose buttons swap one content fragment in and out of R.id.fl_main,
 * always under the tag TAG_H, with one button checked at a time. onCreateView inflates the layout,
 * hides the buttons turned off in appLike settings, wires the buttons in initView, shows the home
 * page, loads the avatar and registers a broadcast receiver, which onDestroy unregisters. Taps and
 * broadcasts lead to the same toXxx methods. Each of these unchecks every button, checks its own,
 * may clear that button's news badge and its stored flag, and replaces currentFragment. When the
 * organisation has a service phone, a hotline view is added to the home fragment's root view after
 * a short delay.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.CourseFragment;
import com.briretix.student.lib.fragment.pad.HomeFragmentS;
import com.briretix.student.lib.fragment.pad.LiveClassFragmentS;
import com.briretix.student.lib.fragment.pad.MessageFragment;
import com.briretix.student.lib.fragment.pad.PersonalInfoFragment;
import com.briretix.student.lib.fragment.pad.TutorFragmentS;
import com.briretix.student.lib.util.Custom;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.NavigButton;

/**
 * 导航菜单
 */
public class NavigationPad extends BaseFragment implements View.OnClickListener {

    /**
     * Set by initView from the inflated view and null before onCreateView runs; both onClick and
     * the broadcast receiver depend on them.
     */
    NavigButton nb_home, nb_course, nb_tutor, nb_liveclass, nb_shopmarket, nb_homework, nb_user, nb_message;

    /**
     * Content fragment last placed in fl_main; onCreateView reuses it when it is not null instead
     * of building a new home fragment.
     */
    Fragment currentFragment;

    /**
     * Hotline view added by showConsumerPhoneView; each call replaces the reference with a newly
     * inflated view.
     */
    public View consumerPhoneView;

    /**
     * Broadcast actions that switch the visible page; the receiver's IntentFilter lists the same
     * strings.
     */
    public final static String TO_TUTOR = "to_tutor";
    public final static String TO_LIVECLASS = "to_liveclass";
    public final static String TO_SHOPMARKET = "to_shopmarket";
    public final static String TO_HOMEWORK = "to_homework";
    public final static String TO_MESSAGE = "to_message";
    /**
     * Broadcast action whose "newHead" string extra is the new avatar path, passed through
     * Res.getRealImgUrl.
     */
    public final static String CHANGE_HEAD = "change_head";

    private BroadcastReceiver receiver;
    /**
     * Every replace call uses this tag, so whichever page is shown, the FragmentManager can find
     * it by this one tag.
     */
    public final static String TAG_H = "tag_h";

    /**
     * Root of the inflated layout; initView looks up every button in it, so it must be assigned
     * first.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_navigation_pad, container,
                false);

        // GONE only hides the button; initView still gives it a listener, and a broadcast can
        // still open its page.
        if (appLike.isDisableQa()) {
            view.findViewById(R.id.nb_tutor).setVisibility(View.GONE);
        }

        if (appLike.isDisableWk()) {
            view.findViewById(R.id.nb_less).setVisibility(View.GONE);
        }

        if (appLike.isDisableLiveclass()) {
            view.findViewById(R.id.nb_lc).setVisibility(View.GONE);
        }

        if (appLike.isDisableMall()) {
            view.findViewById(R.id.nb_shop).setVisibility(View.GONE);
        }

        if (!appLike.getShowZY()) {
            view.findViewById(R.id.nb_zy).setVisibility(View.GONE);
        }

        // Must run after inflation and before nb_home and nb_user are used below, or they would be
        // null.
        initView();

        // 默认显示首页
        if (currentFragment == null)
            currentFragment = new HomeFragmentS();
        // commit() is asynchronous, so the fragment's view may not exist yet when
        // showConsumerPhoneView runs; that method's delay accounts for this.
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commit();
        nb_home.setChecked(true);

        // TextUtils.isEmpty is true for both null and "", so the hotline is added only when a
        // phone number is present.
        if (!TextUtils.isEmpty(appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone())) {
            showConsumerPhoneView(currentFragment,appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone());
        }

        // The text image made from the user's name is the default drawable that UrlImageViewHelper
        // shows for the avatar until the URL loads.
        BitmapDrawable def = new BitmapDrawable(mContext.getResources(), ImageUtil.createTextImage(appLike.getName()));
        UrlImageViewHelper.setUrlDrawable(nb_user.getImg(), Res.getRealImgUrl(appLike.getAvatarUrl()), def);

        // Navigation actions call the toXxx methods directly and skip onClick's already-checked
        // test, so a broadcast for the page already shown replaces it with a fresh instance.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TO_TUTOR.equals(action)) {
                    toTutor();
                } else if (TO_LIVECLASS.equals(action)) {
                    toLiveClass();
                } else if (TO_SHOPMARKET.equals(action)) {
                    toShop();
                } else if (TO_HOMEWORK.equals(action)) {
                    toHomework();
                } else if (TO_MESSAGE.equals(action)) {
                    toMessage();
                } else if ("action show news less".equals(action)) {
                    nb_course.showNews(true);
                } else if ("action show news tutor".equals(action)) {
                    nb_tutor.showNews(true);
                } else if ("action show news ZY".equals(action)) {
                    nb_homework.showNews(true);
                } else if ("action show news liveclass".equals(action)) {
                    nb_liveclass.showNews(true);
                } else if ("action_show_news_msg".equals(action)) {
                    nb_message.showNews(true);
                } else if (CHANGE_HEAD.equals(action)) {
                    // Same default avatar as in onCreateView, but the URL comes from the
                    // broadcast's "newHead" extra rather than from appLike.
                    BitmapDrawable def = new BitmapDrawable(mContext.getResources(), ImageUtil.createTextImage(appLike.getName()));
                    String head = intent.getStringExtra("newHead");
                    UrlImageViewHelper.setUrlDrawable(nb_user.getImg(), Res.getRealImgUrl(head), def);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(TO_TUTOR);
        filter.addAction(TO_LIVECLASS);
        filter.addAction(TO_SHOPMARKET);
        filter.addAction(TO_HOMEWORK);
        filter.addAction(TO_MESSAGE);
        filter.addAction("action show news less");
        filter.addAction("action show news tutor");
        filter.addAction("action show news ZY");
        filter.addAction("action show news liveclass");
        filter.addAction("action_show_news_msg");
        filter.addAction(CHANGE_HEAD);
        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33 and
        // keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older API levels take no export flag.
            getActivity().registerReceiver(receiver, filter);
        }

        return view;
    }

    /**
     * 初始化按钮控件
     *
     */
    private void initView() {

        // The button ids do not all follow the field names; for example, the course button uses
        // R.id.nb_less and the homework button uses R.id.nb_zy.
        nb_home = view.findViewById(R.id.nb_homepage);
        nb_course = view.findViewById(R.id.nb_less);
        nb_tutor = view.findViewById(R.id.nb_tutor);
        nb_liveclass = view.findViewById(R.id.nb_lc);
        nb_shopmarket = view.findViewById(R.id.nb_shop);
        nb_homework = view.findViewById(R.id.nb_zy);
        nb_user = view.findViewById(R.id.nb_user);
        nb_message = view.findViewById(R.id.nb_msg);

        // init listener
        nb_home.setOnClickListener(this);
        nb_course.setOnClickListener(this);
        nb_tutor.setOnClickListener(this);
        nb_liveclass.setOnClickListener(this);
        nb_shopmarket.setOnClickListener(this);
        nb_homework.setOnClickListener(this);
        nb_user.setOnClickListener(this);
        nb_message.setOnClickListener(this);

        // Badges are restored from flags stored in appLike; the message button's badge has no
        // stored flag read here, so it starts hidden.
        nb_course.showNews(appLike.getShowNews("action show news less"));
        nb_tutor.showNews(appLike.getShowNews("action show news tutor"));
        nb_homework.showNews(appLike.getShowNews("action show news ZY"));
        nb_liveclass.showNews(appLike.getShowNews("action show news liveclass"));

    }

    /**
     * 取消选中按钮
     *
     */
    private void unCheckAll() {
        // Every toXxx method calls this before checking its own button, which keeps exactly one
        // button checked.
        nb_home.setChecked(false);
        nb_course.setChecked(false);
        nb_tutor.setChecked(false);
        nb_liveclass.setChecked(false);
        nb_shopmarket.setChecked(false);
        nb_homework.setChecked(false);
        nb_user.setChecked(false);
        nb_message.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Each case returns early when its button is already checked, so tapping the current page
        // neither rebuilds it nor re-adds the hotline.
        switch (v.getId()) {
            case R.id.nb_homepage:
                if (nb_home.getChecked()) {
                    return;
                }
                toHome();
                break;

            case R.id.nb_less:
                if (nb_course.getChecked()) {
                    return;
                }
                toCourse();
                break;

            case R.id.nb_tutor:
                if (nb_tutor.getChecked()) {
                    return;
                }
                toTutor();
                break;

            case R.id.nb_lc:
                if (nb_liveclass.getChecked()) {
                    return;
                }
                toLiveClass();
                break;

            case R.id.nb_shop:
                if (nb_shopmarket.getChecked()) {
                    return;
                }
                toShop();
                break;

            case R.id.nb_zy:
                if (nb_homework.getChecked()) {
                    return;
                }
                toHomework();
                break;

            case R.id.nb_user:
                if (nb_user.getChecked()) {
                    return;
                }
                toUser();
                break;

            case R.id.nb_msg:
                if (nb_message.getChecked()) {
                    return;
                }
                toMessage();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters through the same activity used to register the receiver.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void toHome() {
        unCheckAll();
        nb_home.setChecked(true);
        // Each visit builds a new HomeFragmentS. It also re-runs showConsumerPhoneView below,
        // because the hotline view lives inside that fragment's own view.
        currentFragment = new HomeFragmentS();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commit();

        if (!TextUtils.isEmpty(appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone())) {
            showConsumerPhoneView(currentFragment,appLike.getStuLoginInfo().getObj().getMyOrg().getService_phone());
        }

    }

    /**
     * Reached only from a tap; like toHome and toUser it uses commit(), which throws if called
     * after the activity has saved its state.
     */
    private void toCourse() {
        unCheckAll();
        nb_course.setChecked(true);
        nb_course.showNews(false);
        // Clears the stored flag as well as the badge, so initView won't bring the badge back when
        // the pad's view is rebuilt.
        AppLike.getAppLike().setShowNews("action show news less", false);
        currentFragment = new CourseFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commit();
    }

    private void toTutor() {
        unCheckAll();
        nb_tutor.setChecked(true);
        nb_tutor.showNews(false);
        AppLike.getAppLike().setShowNews("action show news tutor", false);
        currentFragment = new TutorFragmentS();
        // The pages that broadcasts can open use commitAllowingStateLoss, so a broadcast arriving
        // after the state is saved doesn't throw.
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commitAllowingStateLoss();
    }

    private void toLiveClass() {
        unCheckAll();
        nb_liveclass.setChecked(true);
        nb_liveclass.showNews(false);
        AppLike.getAppLike().setShowNews("action show news liveclass", false);
        currentFragment = new LiveClassFragmentS();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commitAllowingStateLoss();
    }

    private void toShop() {
        unCheckAll();
        nb_shopmarket.setChecked(true);
        // The shop and homework fragments come from Custom instead of being constructed here.
        currentFragment = Custom.getCustomShopPad();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commitAllowingStateLoss();
    }

    private void toHomework() {
        unCheckAll();
        nb_homework.setChecked(true);
        nb_homework.showNews(false);
        AppLike.getAppLike().setShowNews("action show news ZY", false);
        currentFragment = Custom.getCustomZyPad();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commitAllowingStateLoss();
    }

    /**
     * 个人信息点击进入展示
     *
     */
    private void toUser() {
        unCheckAll();
        nb_user.setChecked(true);
        currentFragment = new PersonalInfoFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commit();
    }

    private void toMessage() {
        unCheckAll();
        // Only the badge is cleared; no stored flag exists for messages.
        nb_message.showNews(false);
        nb_message.setChecked(true);
        currentFragment = new MessageFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_main, currentFragment, TAG_H).commitAllowingStateLoss();
    }

    void showConsumerPhoneView(final Fragment fragment,final String phone) {
        // A background thread waits 300 ms before the UI work so that the asynchronous commit has
        // time to create the fragment's view; without the wait, fragment.getView() may still be
        // null.
        new Thread() {

            @Override
            public void run() {
                super.run();

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // An interruption is only printed, and the method carries on with the UI step.
                    e.printStackTrace();
                }

                // getActivity() returns null once the fragment is detached; returning here skips
                // posting to the UI thread.
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // instanceof is false for null, so if the view is still missing or is not
                        // a ViewGroup, the hotline is quietly not shown.
                        if (fragment.getView() instanceof ViewGroup) {
                            final ViewGroup rootContent = (ViewGroup) fragment.getView();
                            // Inflating with the parent and false gives the view the parent's
                            // layout params without attaching it; addView below attaches it.
                            consumerPhoneView = LayoutInflater.from(getActivity()).inflate(R.layout.view_consumer_hotline, rootContent, false);
                            consumerPhoneView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_consumer_hotline, null);
                                    TextView textView = contentView.findViewById(R.id.tv_consumer_phone);
                                    textView.setText(getActivity().getString(R.string.consumer_phone) + ":" + phone);
                                    int[] location =new int[2];
                                    v.getLocationInWindow(location);
                                    // The popup is 230×100 dp and the hotline button is taken as
                                    // 40 dp tall; location holds the button's top-left corner in
                                    // the window.
                                    int window_width=Res.dp2px(getActivity(),230);
                                    int window_height=Res.dp2px(getActivity(),100);
                                    int v_height=Res.dp2px(getActivity(),40);
                                    final PopupWindow mPopupWindow = new PopupWindow();
                                    mPopupWindow.setContentView(contentView);
                                    mPopupWindow.setWidth(window_width);
                                    mPopupWindow.setHeight(window_height);
                                    // A transparent background together with outside-touchable
                                    // lets a tap outside the popup dismiss it.
                                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    mPopupWindow.setFocusable(true);
                                    mPopupWindow.setOutsideTouchable(true);
                                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                        }
                                    });
                                    // The popup's right edge meets the button's left edge, and the
                                    // two are centred vertically. Example at density 2: width 460,
                                    // height 200, v_height 80; with the button at (1000, 500) the
                                    // popup sits at (540, 500-100+40=440), spanning y 440–640,
                                    // centre 540, the same as the button's centre 500+40.
                                    mPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, location[0] - window_width, location[1] -window_height/2 +v_height/2);

                                }
                            });
                            // Added on top of the fragment's own content; each call adds another
                            // view.
                            rootContent.addView(consumerPhoneView);
                        }
                    }
                });


            }
        }.start();
    }

}
