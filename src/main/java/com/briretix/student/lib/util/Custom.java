package com.briretix.student.lib.util;

import android.app.Fragment;

import com.briretix.student.lib.fragment.pad.ShopMarketFragmentS;
import com.briretix.student.lib.fragment.pad.StudentZyFragment;

/**
 * The pages an OEM build may replace: the student's shop and homework tabs.
 */
public class Custom {

    public static Fragment getCustomShopPad() {
        return new ShopMarketFragmentS();
    }

    public static Fragment getCustomZyPad() {
        return new StudentZyFragment();
    }
}
