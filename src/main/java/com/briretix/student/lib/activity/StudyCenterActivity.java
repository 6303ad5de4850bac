package com.briretix.student.lib.activity;

/**
 * The study centre's host.
 */
public class StudyCenterActivity extends BaseActivity {

    public static Main.MyListener myListener;
}
