package com.briretix.student.lib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.briretix.student.lib.AppLike;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    protected AppLike appLike = AppLike.getAppLike();
    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /** @return true when the fragment used the back key. */
    public boolean onBackPressed() {
        return false;
    }

    public String getName() {
        return null;
    }
}
