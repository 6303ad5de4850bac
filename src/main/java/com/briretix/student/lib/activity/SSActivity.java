package com.briretix.student.lib.activity;

/**
 * Hosts the web app's oral-arithmetic page.
 */
public class SSActivity extends BaseActivity {
}
