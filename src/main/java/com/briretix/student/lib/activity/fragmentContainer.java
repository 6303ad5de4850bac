package com.briretix.student.lib.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.BaseFragment;
import com.briretix.student.lib.fragment.SettingStuFragment;
import com.briretix.student.lib.fragment.ShopFragmentNew;
import com.briretix.student.lib.fragment.TeachingFragment;
import com.briretix.student.lib.fragment.TestReproterFragment;
import com.briretix.student.lib.fragment.pad.WebFragment;
import com.briretix.util.BriretixProp;

/**
 * Hosts one fragment, chosen by the "fragment_content" extra, under a title bar ("title"; none
 * with "no_title_bar"). All extras become the fragment's arguments.
 */
public class fragmentContainer extends BaseActivity {

    public interface BackListener {
        boolean onBackPressed();
    }

    /** The fragment that wants the back key first, if any. */
    public static BackListener myListener;

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        if (extras.getBoolean("no_title_bar", false)) {
            findViewById(R.id.rl_title_bar).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(extras.getString("title", ""));
        findViewById(R.id.tv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fragment = create(extras.getString("fragment_content", ""), extras);
        fragment.setArguments(extras);
        getFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    private Fragment create(String content, Bundle extras) {
        switch (content) {
            case "setting":
                return new SettingStuFragment();
            case "teaching":
                return new TeachingFragment();
            case "shop":
                return new ShopFragmentNew();
            case "test_reporter":
                return new TestReproterFragment();
            case "modify_pwd_student":
            case "privacy":
            case "about":
            case "eye_protect":
            default:
                // A page of the web app, named like the key.
                if (!extras.containsKey("url")) {
                    extras.putString("url", String.format("%sstatic/yxt/?isAndroidPad=true&appType=%s&token=%s",
                            BriretixProp.getOem_server(), content, appLike.getEncodeToken()));
                }
                return new WebFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // The listener, when one is set, is the fragment that wants the key: it is asked once.
        boolean used = myListener != null ? myListener.onBackPressed()
                : fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed();
        if (!used) {
            myBackPressed();
        }
    }
}
