package com.briretix.student.lib.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.model.Ai_AnswerBean;

/** An AI-check answer bubble on the image layer; tapping it shows the answer's detail. */
public class AnswerView extends RelativeLayout {

    public TextView tv_answer;

    public AnswerView(Context context) {
        super(context);
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
    }

    public void setPid(int pid) {
    }

    public int getPid() {
        return 0;
    }

    public void setMyId(String myId) {
    }

    public String getMyId() {
        return null;
    }

    public void setAnswer(String answer) {
    }

    public String getAnswer() {
        return null;
    }

    /** The candidate's JSON. */
    public void setResult(String json) {
    }

    public String getResult() {
        return null;
    }

    public void setS0(float s0) {
    }

    public float getS0() {
        return 0;
    }

    public void setS1(float s1) {
    }

    public float getS1() {
        return 0;
    }

    public void setS2(float s2) {
    }

    public float getS2() {
        return 0;
    }

    public void setS3(float s3) {
    }

    public float getS3() {
        return 0;
    }

    public void setS4(float s4) {
    }

    public float getS4() {
        return 0;
    }

    public void setS5(float s5) {
    }

    public float getS5() {
        return 0;
    }

    public void setS6(float s6) {
    }

    public float getS6() {
        return 0;
    }

    public void setS7(float s7) {
    }

    public float getS7() {
        return 0;
    }

    public void setLeftMargin(int leftMargin) {
    }

    public int getLeftMargin() {
        return 0;
    }

    public void setTopMargin(int topMargin) {
    }

    public int getTopMargin() {
        return 0;
    }

    public void setBean(Ai_AnswerBean bean) {
    }

    /** Hides the delete label. */
    public void hide() {
    }

    /** Restores the normal look. */
    public void recover() {
    }
}
