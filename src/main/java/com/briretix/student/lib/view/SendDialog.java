/*
 * Shows an evaluation dialog where the user picks one of five grade icons, types a score of up to
 * three digits or ticks a box to give no score, adds a comment, and then commits or skips. The
 * dialog keeps no evaluation state of its own: every choice is written straight into fields of the
 * CheckHomeWorkActivity passed to setmActivity, and the activity reads them back when the
 * OnClickListener callbacks run. The required call order is: construct, setmActivity, then the
 * no-argument init() to prefill from the activity's saved evaluation, and then show. A touch
 * outside the focused text field hides the soft keyboard.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;

public class SendDialog extends Dialog implements View.OnClickListener{
    TextView jump;
    TextView send;
    //评价对话框
    private RelativeLayout rl_close;
    private ImageView image_hard;
    private ImageView image_pass;
    private ImageView image_good;
    private ImageView image_better;
    private ImageView image_best;
    private ImageView image_not_scoring;
    private EditText et_score;
    private EditText et_saySomething;
    Context context;
    /**
     * Shared state holder: grade (-1 for none, 0..4 for the five icons), score_index (0 scoring, 1
     * not scoring), ss_score and ss_something are all written here. It must be set before any text
     * change or click, since the watchers and click handlers read it.
     */
    private CheckHomeWorkActivity mActivity;

    public SendDialog(Context context) {
        super(context);
        init(context);
        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    OnClickListener listener;
    public void setOnClickListener(OnClickListener listener){
        this.listener = listener;
    }
    /**
     * onOk runs for the commit button and jump for the skip button; the dialog dismisses itself
     * only after one of them has run.
     */
    public interface OnClickListener{
        void onOk();
        void jump();
    }
    private void init(Context context){
        //去掉默认的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context ;
        setContentView(R.layout.evaluate_homework);

        jump = findViewById(R.id.tv_jump);
        send = findViewById(R.id.tv_commit);

        rl_close = findViewById(R.id.rl_evaluate_close);
        image_hard = findViewById(R.id.image_hard);
        image_pass = findViewById(R.id.image_pass);
        image_good = findViewById(R.id.image_good);
        image_better = findViewById(R.id.image_better);
        image_best = findViewById(R.id.image_best);
        image_not_scoring = findViewById(R.id.image_circle);
        et_score = findViewById(R.id.et_score);
        //限制分数最多三位，并去掉前导0
        et_score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }//内容改变之前

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }//内容改变时

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int len = str.length();
                // Only lengths 2 and 4 are handled. "05" becomes "0", so a leading zero survives
                // only as a lone "0", and typing a fourth digit, as in "1234", leaves "123". Each
                // setText re-enters this method with length 1 or 3, which matches neither branch,
                // so the recursion stops there.
                if(len == 2)    {
                    if(str.startsWith("0")){
                        et_score.setText("0");
                        // setText puts the cursor back at the start, so it is moved to the end
                        // again.
                        et_score.setSelection(1);
                    }
                }
                else if(len == 4)   {
                    et_score.setText(str.substring(0, 3));
                    et_score.setSelection(3);
                }
                // This runs on every change, including the nested call from setText, so ss_score
                // always ends up equal to the trimmed text.
                mActivity.ss_score = et_score.getText().toString();
            }//内容改变之后
        });
        //给EditText添加数字输入限制
        et_score.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
            @Override
            protected char[] getAcceptedChars() {
                return new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
            }
        });
        et_saySomething = findViewById(R.id.et_saySomething);
        et_saySomething.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }//内容改变之前

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }//内容改变时

            @Override
            public void afterTextChanged(Editable s) {
                // The comment text is mirrored into the activity on every keystroke, so nothing is
                // read from the field when the dialog closes.
                mActivity.ss_something = s.toString();
            }//内容改变之后
        });
        rl_close.setOnClickListener(this);
        image_hard.setOnClickListener(this);
        image_pass.setOnClickListener(this);
        image_good.setOnClickListener(this);
        image_better.setOnClickListener(this);
        image_best.setOnClickListener(this);
        image_not_scoring.setOnClickListener(this);
        jump.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The five grade icons behave like a radio group that can be cleared. Tapping an
        // unselected icon sets grade to its index, resets all icons and highlights that one.
        // Tapping the selected one sets grade to -1 and unhighlights it. For example, with grade
        // 2, tapping image_good gives -1; tapping image_best instead gives 4.
        switch (v.getId()){
            case R.id.rl_evaluate_close:
                // The close button goes through the activity to hide the keyboard before
                // dismissing, with no callback.
                mActivity.hideKeyboard();
                dismiss();
                break;
            case R.id.tv_commit:
                // Without a listener, commit and skip do nothing and the dialog stays open.
                if(listener != null){
                    listener.onOk();
                    dismiss();
                }
                break;
            case R.id.tv_jump:
                if(listener != null){
                    listener.jump();
                    dismiss();
                }
                break;
            case R.id.image_hard:{
                if(mActivity.grade != 0) {
                    mActivity.grade = 0;
                    evaluateImageInit();
                    image_hard.setImageResource(R.drawable.hard_selected);
                }else{
                    mActivity.grade = -1;
                    image_hard.setImageResource(R.drawable.hard_normal);
                }
                break;
            }
            case R.id.image_pass:{
                if(mActivity.grade != 1) {
                    mActivity.grade = 1;
                    evaluateImageInit();
                    image_pass.setImageResource(R.drawable.pass_selected);
                }else{
                    mActivity.grade = -1;
                    image_pass.setImageResource(R.drawable.pass_normal);
                }
                break;
            }
            case R.id.image_good:{
                if(mActivity.grade != 2) {
                    mActivity.grade = 2;
                    evaluateImageInit();
                    image_good.setImageResource(R.drawable.good_selected2);
                }else{
                    mActivity.grade = -1;
                    image_good.setImageResource(R.drawable.good_normal);
                }
                break;
            }
            case R.id.image_better:{
                if(mActivity.grade != 3) {
                    mActivity.grade = 3;
                    evaluateImageInit();
                    image_better.setImageResource(R.drawable.better_selected);
                }else{
                    mActivity.grade = -1;
                    image_better.setImageResource(R.drawable.better_normal);
                }
                break;
            }
            case R.id.image_best:{
                if(mActivity.grade != 4) {
                    mActivity.grade = 4;
                    evaluateImageInit();
                    image_best.setImageResource(R.drawable.best_selected);
                }else{
                    mActivity.grade = -1;
                    image_best.setImageResource(R.drawable.best_normal);
                }
                break;
            }
            case R.id.image_circle:{
                // This toggles "not scoring" between 0 and 1. At 1 the score field loses
                // focusability, so it cannot be edited, but its text and ss_score keep their last
                // values.
                if(mActivity.score_index == 0){
                    mActivity.score_index = 1;
                    image_not_scoring.setImageResource(R.drawable.ic_square_selected);
                    et_score.setFocusable(false);
                    et_score.setFocusableInTouchMode(false);
                }else{
                    image_not_scoring.setImageResource(R.drawable.ic_square_normal);
                    mActivity.score_index = 0;
                    et_score.setFocusable(true);
                    et_score.setFocusableInTouchMode(true);
                }
                break;
            }
        }
    }
    public void setmActivity(CheckHomeWorkActivity activity){
        mActivity = activity;
    }

    /**
     * Resets only the five grade icons; the not-scoring box is left alone.
     */
    private void evaluateImageInit(){
        image_hard.setImageResource(R.drawable.hard_normal);
        image_pass.setImageResource(R.drawable.pass_normal);
        image_good.setImageResource(R.drawable.good_normal);
        image_better.setImageResource(R.drawable.better_normal);
        image_best.setImageResource(R.drawable.best_normal);
    }

    /**
     * Fills the dialog from the activity's saved evaluation. evaluate_label2 of -1, or any value
     * outside 0..4, leaves the images and grade as they are. Without a saved score (-1) the score
     * comes from the marks.
     */
    public void init(){
        switch (mActivity.evaluate_label2){
            case -1:
                break;
            case 0:
                evaluateImageInit();
                image_hard.setImageResource(R.drawable.hard_selected);
                mActivity.grade = 0;
                break;
            case 1:
                evaluateImageInit();
                image_pass.setImageResource(R.drawable.pass_selected);
                mActivity.grade = 1;
                break;
            case 2:
                evaluateImageInit();
                image_good.setImageResource(R.drawable.good_selected2);
                mActivity.grade = 2;
                break;
            case 3:
                evaluateImageInit();
                image_better.setImageResource(R.drawable.better_selected);
                mActivity.grade = 3;
                break;
            case 4:
                evaluateImageInit();
                image_best.setImageResource(R.drawable.best_selected);
                mActivity.grade = 4;
                break;
        }
        // A saved score wins. Otherwise the score is the percentage of right answers, for example
        // 7 right and 3 wrong gives 70, and 2 right and 1 wrong gives 66.67, rounded to 67. Each
        // setText here goes through the score watcher, so ss_score is updated as well, and a saved
        // 1234 would appear as "123".
        if(mActivity.evaluate_score != -1){
            et_score.setText(mActivity.evaluate_score + "");
        }
        //      设置分数修改框默认值：没有题目时为60分，未答对时为0分，其余按正确率计算
        else if(mActivity.wrongNum == 0 && mActivity.rightNum == 0){
            et_score.setText("60");
        }else{
            if(mActivity.rightNum == 0){
                et_score.setText("0");
            }else{
                // Multiplying by 100.0F makes the division floating point. Math.round(float)
                // returns an int, so no ".0" appears in the text.
                et_score.setText(Math.round(mActivity.rightNum * 100.0F / (mActivity.rightNum + mActivity.wrongNum)) + "");
            }
        }
        et_score.setSelection(et_score.getText().toString().length());
        // evaluate_comment must not be null. An empty comment leaves the field's current text
        // unchanged.
        if(!mActivity.evaluate_comment.equals("")){
            et_saySomething.setText(mActivity.evaluate_comment);
        }
    }
    //      覆写以下两个方法是为了解决  当键盘显示的时候  点击可输入区域之外的部分键盘不会自动消失的问题
    //      点击edittext以为区域   如果想让他自动消失应该使用者先判断再用superset
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down is checked. The keyboard is hidden when the focused view is an EditText
        // and the touch falls outside it, and the event is still passed on, so the tapped view
        // gets its click. Other actions go to the window and then to onTouchEvent, as in the
        // default Dialog dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // The input method service is fetched through the activity, so mActivity must
                // already be set.
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused view's rectangle in window coordinates. It returns
     * false for no focus or a non-EditText. The bounds are strict, so a touch exactly on an edge
     * counts as outside. For example, with a field at left 100, top 200, size 300x50, a touch at
     * (150,220) gives false and one at (150,260) gives true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
