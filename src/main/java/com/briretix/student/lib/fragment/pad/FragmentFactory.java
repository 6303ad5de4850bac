package com.briretix.student.lib.fragment.pad;

import android.app.Fragment;
import android.os.Bundle;

import com.briretix.student.lib.fragment.SinglePageFragment;

/**
 * Builds the page fragment of a teacher's tab; the extras become its arguments ("url" among them).
 */
public class FragmentFactory {

    public enum TYPE {
        FRAGMENT_HOME, FRAGMENT_WK, FRAGMENT_TUTOR, FRAGMENT_LC, FRAGMENT_ZY, FRAGMENT_DATA,
        FRAGMENT_ZILIAO, FRAGMENT_ZYJ, FRAGMENT_USER, FRAGMENT_MSG
    }

    private final TYPE type;
    private final Bundle extras = new Bundle();

    public FragmentFactory(TYPE type) {
        this.type = type;
    }

    public FragmentFactory putExtraString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Fragment build() {
        Fragment f;
        switch (type) {
            case FRAGMENT_LC:
                f = new LiveclassFragment();
                break;
            case FRAGMENT_ZILIAO:
                f = new SinglePageFragment();
                break;
            default:
                f = new WebFragment();
                break;
        }
        f.setArguments(extras);
        return f;
    }
}
