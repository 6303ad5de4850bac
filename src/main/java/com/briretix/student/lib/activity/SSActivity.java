package com.briretix.student.lib.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.WebFragment;
import com.briretix.util.BriretixProp;

/**
 * Hosts the web app's oral-arithmetic page (appType "suanshu") full screen; back goes to the page
 * first, as on the other pages.
 */
public class SSActivity extends BaseActivity {

    private WebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fl_content);
        setContentView(content);
        fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", String.format("%sstatic/yxt/?isAndroidPad=true&appType=suanshu&token=%s",
                BriretixProp.getOem_server(), appLike.getEncodeToken()));
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            myBackPressed();
        }
    }
}
