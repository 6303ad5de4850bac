package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tool button of the live-class toolbar: icon (android:src), word (android:text) and a small
 * colour bar, with checked and enabled states and a light (0) or dark (1) look. Taps reach the
 * listener given in XML (android:onClick) unless setEnable1(false) greyed the button out.
 */
public class toolButton extends LinearLayout {

    ImageView icon;
    TextView label;
    View line;
    boolean checked = false;
    boolean enable1 = true;
    int mode = 0;

    public toolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Sorted by attribute id, as obtainStyledAttributes needs: src comes before text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        float dp = getResources().getDisplayMetrics().density;

        icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(0));
        addView(icon, new LayoutParams((int) (24 * dp), (int) (24 * dp)));

        line = new View(context);
        line.setVisibility(View.INVISIBLE);
        LayoutParams lp = new LayoutParams((int) (20 * dp), (int) (3 * dp));
        lp.topMargin = (int) (1 * dp);
        addView(line, lp);

        label = new TextView(context);
        label.setText(a.getText(1));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        a.recycle();
        showState();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showState();
    }

    public boolean getChecked() {
        return checked;
    }

    /** color is the JavaScript literal the page gets, quotes included, e.g. '#FF3B30'. */
    public void setSmallLineColor(String color) {
        line.setBackgroundColor(Color.parseColor(color.replace("'", "").replace("\"", "").trim()));
        line.setVisibility(View.VISIBLE);
    }

    public void setEnable1(boolean enable) {
        enable1 = enable;
        setEnabled(enable);
        showState();
    }

    public void setMode(int mode) {
        this.mode = mode;
        showState();
    }

    /** A greyed-out button swallows taps. */
    @Override
    public boolean performClick() {
        if (!enable1)
            return false;
        return super.performClick();
    }

    private void showState() {
        if (checked)
            setBackgroundColor(mode == 0 ? Color.rgb(214, 233, 255) : Color.rgb(47, 111, 176));
        else
            setBackgroundColor(Color.TRANSPARENT);
        label.setTextColor(mode == 0 ? Color.rgb(33, 33, 33) : Color.WHITE);
        setAlpha(enable1 ? 1f : 0.35f);
    }
}
