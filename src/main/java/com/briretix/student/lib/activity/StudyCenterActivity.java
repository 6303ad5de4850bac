package com.briretix.student.lib.activity;

/**
 * The study centre's host. Its pages clear myListener when they pause.
 */
public class StudyCenterActivity extends BaseActivity {

    public static Main.MyListener myListener;
}
