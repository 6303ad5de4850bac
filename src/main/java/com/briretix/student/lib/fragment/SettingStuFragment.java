/*
 * Builds the student settings screen: onCreateView inflates the layout, and initView makes this
 * fragment the click listener for seven rows and keeps the eye-protection status label. onResume
 * refreshes that label each time the fragment comes back to the foreground. In onClick, four rows
 * open pages hosted by fragmentContainer, chosen through Intent extras. The other three act in
 * place: the cache row clears the external cache, the logout row hands off to the inherited
 * appLike, and the log row uploads logs through DataService.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.DataCleanManager;
import com.briretix.student.lib.util.ToastUtil;

import org.apache.log4j.Logger;

public class SettingStuFragment extends BaseFragment implements View.OnClickListener {

    Logger logger = Logger.getLogger(SettingStuFragment.class);
    TextView tv_eye_protect_status;
    /**
     * The activity captured in onCreateView. The cache-clear and toast calls in onClick use it, so
     * it stays null until the view has been created.
     */
    Context mContext;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_stu_layout, container, false);
        mContext = getActivity();

        initView(view);
        return view;
    }

    /**
     * Runs on every return to the foreground, so a change made on the eye-protection page shows
     * once the user comes back. A true AppLike.EyeProtect.getOpen() selects the open label and
     * false the closed one. It relies on initView having already set tv_eye_protect_status.
     */
    @Override
    public void onResume() {
        super.onResume();
        String string;
        if (AppLike.EyeProtect.getOpen()) {
            string = "打开";
        } else {
            string = "关闭";
        }
        tv_eye_protect_status.setText(string);

    }

    /**
     * Must run before onResume, which writes into the status TextView found here.
     */
    public void initView(View view) {
        view.findViewById(R.id.modify_rl).setOnClickListener(this);
        view.findViewById(R.id.clear_rl).setOnClickListener(this);
        view.findViewById(R.id.privacy_rl).setOnClickListener(this);
        view.findViewById(R.id.loginout_rl).setOnClickListener(this);
        view.findViewById(R.id.verison_rl).setOnClickListener(this);
        view.findViewById(R.id.eye_protect_rl).setOnClickListener(this);
        view.findViewById(R.id.upload_log).setOnClickListener(this);

        TextView tv = view.findViewById(R.id.version_tv);
        tv.setText("4.68.022");

        tv_eye_protect_status = view.findViewById(R.id.tv_eye_protect_status);
    }

    @Override
    public void onClick(View view) {
        // One Intent serves every navigation case: "fragment_content" picks the page
        // fragmentContainer hosts and "title" its heading, and only the password page also sets
        // "no_title_bar". The cache, logout and log cases never start it.
        Intent intent = new Intent(getActivity(), fragmentContainer.class);
        switch (view.getId()) {
            case R.id.modify_rl:
                intent.putExtra("title", getString(R.string.modify_pwd));
                intent.putExtra("no_title_bar", true);
                intent.putExtra("fragment_content", "modify_pwd_student");
                startActivity(intent);
                break;

            case R.id.clear_rl:
                DataCleanManager.cleanExternalCache(mContext);
                ToastUtil.showShort(mContext, R.string.clean_cache_over);
                break;

            case R.id.privacy_rl:
                intent.putExtra("title", getString(R.string.privacy));
                intent.putExtra("fragment_content", "privacy");
                startActivity(intent);
                break;

            case R.id.loginout_rl:
                appLike.loginOut(getActivity());
                break;

            case R.id.verison_rl:
                intent.putExtra("title", getString(R.string.version_info));
                intent.putExtra("fragment_content", "about");
                startActivity(intent);
                break;

            case R.id.eye_protect_rl:
                intent.putExtra("title", getString(R.string.eye_protect));
                intent.putExtra("fragment_content", "eye_protect");
                startActivity(intent);
                break;

            case R.id.upload_log:
                // Hands the activity, the inherited appLike's token and its Briretix user id to
                // DataService's uploadLog.
                DataService.getService().uploadLog(getActivity(), appLike.getToken(), appLike.getBriretixUserId());
            default:
                break;
        }
    }
}
