package com.briretix.student.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.briretix.util.BriretixProp;
import com.google.gson.Gson;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The application. The signed-in session lives in its SharedPreferences under the KEY_* names:
 * whoever signs the user in writes them, and loginOut clears them.
 */
public class AppLike extends Application {

    public static final String PREFS = "briretix";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_LOGIN_NAME = "loginName";
    public static final String KEY_NAME = "name";
    public static final String KEY_AVATAR = "avatarUrl";
    public static final String KEY_PWD_MD5 = "pwdMd5";
    public static final String KEY_TEACHER = "isTeacher";
    public static final String KEY_LIVECLASS_URL = "liveclassUrl";
    /** The sign-in answer, JSON: {"obj":{"myOrg":{"service_phone":…}}}. */
    public static final String KEY_LOGIN_INFO = "stuLoginInfo";
    /** Boolean feature flags of the organisation, each stored under its own name. */
    public static final String FLAG_DISABLE_QA = "disableQa", FLAG_DISABLE_WK = "disableWk",
            FLAG_DISABLE_WK_T = "disableWkT", FLAG_DISABLE_LIVECLASS = "disableLiveclass",
            FLAG_DISABLE_MALL = "disableMall", FLAG_SHOW_ZY = "showZY", FLAG_SHOW_ZYJ = "showZYJ",
            FLAG_TEACHING = "teaching", FLAG_CLASS_ICON_TAG = "enableClassIconTag",
            FLAG_SUPPORT_CAST = "supportCast", FLAG_ZY_PIGAI_OCR = "supportZyPigaiOcr";

    private static AppLike appLike;
    private SharedPreferences shared;
    private final List<Activity> activities = new ArrayList<>();

    public static AppLike getAppLike() {
        return appLike;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLike = this;
        shared = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        BriretixProp.load(this);
        EyeProtect.startDate = new Date();
        EyeProtect.updateAlertTime();
        try {
            // The app's log, which the settings page uploads.
            FileAppender log = new FileAppender(new PatternLayout("%d %-5p %c - %m%n"),
                    new File(getFilesDir(), "log/app.log").getPath());
            log.setName("app");
            Logger.getRootLogger().removeAppender("app");
            Logger.getRootLogger().addAppender(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
    }

    public SharedPreferences getShared() {
        return shared;
    }

    public String getToken() {
        return shared.getString(KEY_TOKEN, null);
    }

    public String getEncodeToken() {
        try {
            return URLEncoder.encode(String.valueOf(getToken()), "UTF-8");
        } catch (Exception e) {
            return getToken();
        }
    }

    public int getBriretixUserId() {
        return shared.getInt(KEY_USER_ID, 0);
    }

    public String getLoginName() {
        return shared.getString(KEY_LOGIN_NAME, "");
    }

    public String getName() {
        return shared.getString(KEY_NAME, "");
    }

    public String getAvatarUrl() {
        return shared.getString(KEY_AVATAR, "");
    }

    public String getPwdMd5() {
        return shared.getString(KEY_PWD_MD5, "");
    }

    public void setPwdMd5(String pwdMd5) {
        shared.edit().putString(KEY_PWD_MD5, pwdMd5).apply();
    }

    public boolean isTeacher() {
        return shared.getBoolean(KEY_TEACHER, false);
    }

    /** A tablet-sized screen: smallest width of 600 dp or more. */
    public boolean isPad() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public String getLiveclassUrl() {
        return shared.getString(KEY_LIVECLASS_URL, BriretixProp.getThrift_server() + "static/yxt/?isAndroidPad=true&appType=upime");
    }

    public boolean getShowNews(String action) {
        return shared.getBoolean(action, false);
    }

    public void setShowNews(String action, boolean show) {
        shared.edit().putBoolean(action, show).apply();
    }

    public boolean isDisableQa() { return shared.getBoolean(FLAG_DISABLE_QA, false); }
    public boolean isDisableWk() { return shared.getBoolean(FLAG_DISABLE_WK, false); }
    public boolean isDisableWkT() { return shared.getBoolean(FLAG_DISABLE_WK_T, false); }
    public boolean isDisableLiveclass() { return shared.getBoolean(FLAG_DISABLE_LIVECLASS, false); }
    public boolean isDisableMall() { return shared.getBoolean(FLAG_DISABLE_MALL, false); }
    public boolean getShowZY() { return shared.getBoolean(FLAG_SHOW_ZY, true); }
    public boolean getShowZYJ() { return shared.getBoolean(FLAG_SHOW_ZYJ, true); }
    public boolean getTeaching() { return shared.getBoolean(FLAG_TEACHING, true); }
    public boolean getEnableClassIconTag() { return shared.getBoolean(FLAG_CLASS_ICON_TAG, false); }
    public boolean getSupportCast() { return shared.getBoolean(FLAG_SUPPORT_CAST, false); }
    public boolean getSupportZyPigaiOcr() { return shared.getBoolean(FLAG_ZY_PIGAI_OCR, false); }

    /** The stored sign-in answer; each level of it is present even when the answer lacks it. */
    public LoginInfo getStuLoginInfo() {
        LoginInfo info = null;
        try {
            info = new Gson().fromJson(shared.getString(KEY_LOGIN_INFO, "{}"), LoginInfo.class);
        } catch (Exception e) {
            // an unreadable answer counts as an empty one
        }
        if (info == null) info = new LoginInfo();
        if (info.obj == null) info.obj = new LoginInfo.Obj();
        if (info.obj.myOrg == null) info.obj.myOrg = new LoginInfo.MyOrg();
        return info;
    }

    /** Clears the session and closes the app's activities; callable from any thread. */
    public void loginOut(final Activity activity) {
        SharedPreferences.Editor editor = shared.edit();
        for (String key : new String[]{KEY_TOKEN, KEY_USER_ID, KEY_LOGIN_NAME, KEY_NAME, KEY_AVATAR,
                KEY_PWD_MD5, KEY_TEACHER, KEY_LIVECLASS_URL, KEY_LOGIN_INFO, FLAG_DISABLE_QA, FLAG_DISABLE_WK,
                FLAG_DISABLE_WK_T, FLAG_DISABLE_LIVECLASS, FLAG_DISABLE_MALL, FLAG_SHOW_ZY, FLAG_SHOW_ZYJ,
                FLAG_TEACHING, FLAG_CLASS_ICON_TAG, FLAG_SUPPORT_CAST, FLAG_ZY_PIGAI_OCR}) {
            editor.remove(key);
        }
        for (String key : shared.getAll().keySet()) {
            if (key.startsWith("action show news")) editor.remove(key);
        }
        editor.commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Activity a : new ArrayList<>(activities)) {
                    a.finish();
                }
                if (activity != null) activity.finish();
            }
        });
    }

    public static class LoginInfo {
        Obj obj;

        public Obj getObj() { return obj; }

        public static class Obj {
            MyOrg myOrg;

            public MyOrg getMyOrg() { return myOrg; }
        }

        public static class MyOrg {
            String service_phone;

            public String getService_phone() { return service_phone; }
        }
    }

    /**
     * The eye-care reminder: while open, it asks the user to rest once the set hours have passed
     * since startDate, in a dialog on the activity in front; closing the dialog starts a new round.
     */
    public static class EyeProtect {
        public static Date startDate = new Date();
        private static final Handler main = new Handler(Looper.getMainLooper());
        private static final Runnable alert = new Runnable() {
            @Override
            public void run() {
                showAlert();
            }
        };

        public static void setOpen(boolean open) {
            appLike.shared.edit().putBoolean("eyeProtectOpen", open).apply();
        }

        public static boolean getOpen() {
            return appLike.shared.getBoolean("eyeProtectOpen", false);
        }

        public static void setHour(long hour) {
            appLike.shared.edit().putLong("eyeProtectHour", hour).apply();
        }

        public static long getHour() {
            return appLike.shared.getLong("eyeProtectHour", 0);
        }

        /** Re-arms the reminder from startDate; none while closed or with no whole hour set. */
        public static void updateAlertTime() {
            main.removeCallbacks(alert);
            if (getOpen() && getHour() > 0) {
                main.postDelayed(alert, Math.max(0, startDate.getTime() + getHour() * DateUtils.HOUR_IN_MILLIS - System.currentTimeMillis()));
            }
        }

        private static void showAlert() {
            Activity front = null;
            for (Activity a : appLike.activities) {
                if (!a.isFinishing()) front = a;
            }
            if (front == null) return;
            new AlertDialog.Builder(front)
                    .setMessage(front.getString(R.string.eye_protect_alert, getHour()))
                    .setPositiveButton(R.string.eye_protect_rested, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startDate = new Date();
                            updateAlertTime();
                        }
                    })
                    .show();
        }
    }
}
