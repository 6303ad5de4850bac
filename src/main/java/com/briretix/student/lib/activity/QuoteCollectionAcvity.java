package com.briretix.student.lib.activity;

/**
 * Hosts the web app's collection page, where a file is picked to quote in a grading.
 */
public class QuoteCollectionAcvity extends BaseActivity {
}
