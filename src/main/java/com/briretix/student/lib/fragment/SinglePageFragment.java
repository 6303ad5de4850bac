package com.briretix.student.lib.fragment;

import com.briretix.student.lib.fragment.pad.WebFragment;

/**
 * A single web page of its own (the resources tab, the shop), with the whole web-page bridge.
 */
public class SinglePageFragment extends WebFragment {
}
