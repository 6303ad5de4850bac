package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.NavigationPad;
import com.briretix.student.lib.fragment.NavigationPadT;

/**
 * The launcher: the navigation (teacher or student) beside the page container fl_main.
 */
public class Main extends BaseActivity {

    public interface MyListener {
        boolean onBackPressed();
    }

    /** The page shown now, asked first when back is pressed. */
    public static MyListener myListener;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_navigation, appLike.isTeacher() ? new NavigationPadT() : new NavigationPad())
                    .commit();
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "main na hide":
                        findViewById(R.id.fl_navigation).setVisibility(View.GONE);
                        break;
                    case "main na show":
                        findViewById(R.id.fl_navigation).setVisibility(View.VISIBLE);
                        break;
                    case "token error no tip":
                        appLike.loginOut(Main.this);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter("main na hide");
        filter.addAction("main na show");
        filter.addAction("token error no tip");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onBackPressed() {
        if (myListener == null || !myListener.onBackPressed()) {
            myBackPressed();
        }
    }

    @Override
    public void myBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
