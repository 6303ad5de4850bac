/*
 * Provides a compound button with an icon, a text label and a reminder dot, inflated from
 * view_navig_button and switched between two states. The constructors call init first, which binds
 * the inner views, and then setAttrs, which fills them from the styled attributes. setChecked
 * swaps the icon, the text color and the activated state of the inflated view.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class NavigButton extends LinearLayout{

    ImageView img, remind;
    TextView text;
    boolean checked;
    public View view;
    /**
     * Each pair holds the unchecked value at index 0 and the checked value at index 1.
     */
    int[] res, resColor;
    Context context;
    /**
     * Read from attribute index 12 with a default of 1; 0 hides the text.
     */
    int type; //0 没有文字 1有文字

    public NavigButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setAttrs(context.obtainStyledAttributes(attrs, R.styleable.NavigButton, defStyle, 0));
    }

    public NavigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setAttrs(context.obtainStyledAttributes(attrs, R.styleable.NavigButton, 0, 0));
    }
    /**
     * Reads the styleable by position: index 9 gives the label, 4 and 7 the two icons, 10 and 11
     * the two text colors, and 0 the text size. A size of 0 falls back to 12sp, and any other size
     * is applied in pixels.
     */
    private void setAttrs(TypedArray a) {
        setText(a.getString(9));
        int[] res = {a.getResourceId(4, 0), a.getResourceId(7, 0)};
        setImgRes(res);
        resColor = new int[]{ a.getColor(10, 0), a.getColor(11, 0)};
        type = a.getInt(12, 1);
        text.setTextColor(checked ? resColor[1] : resColor[0]);

        float size = a.getDimension(0, 0);
        if(size == 0){
            text.setTextSize(12);
        }else{
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

        if(type == 0){
            text.setVisibility(GONE);
        }
        a.recycle();
    }
    /**
     * setChecked reads res and resColor. setAttrs fills both, for this constructor too (without
     * attributes: 0); setImgRes fills res only.
     */
    public NavigButton(Context context) {
        this(context, null);
    }
    /**
     * Must run before setAttrs, because setAttrs writes into img and text, which are bound here.
     */
    protected void init(Context context) {
        this.context = context;
        this.checked = false;
        view = View.inflate(context, R.layout.view_navig_button, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        img = findViewById(R.id.img);
        remind = findViewById(R.id.remind);
        text = findViewById(R.id.text);
    }
    public ImageView getImg(){
        return img;
    }

    public void showNews(boolean show) {
        remind.setVisibility(show ? VISIBLE : GONE);
    }
    public boolean getChecked(){
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The icon is swapped only when a non-zero checked icon exists; the text color and the
        // activated state change in every case.
        if (res.length > 1 && res[1] != 0) {
            img.setImageResource(checked ? res[1] : res[0]);
        }
        text.setTextColor(checked ? resColor[1] : resColor[0]);
        // Sets the activated state on the inflated child, so state-list drawables in that layout
        // can follow the checked state.
        view.setActivated(checked);
    }
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }
    public void setText(String text){
        this.text.setText(text);
    }

    public void hideText(){
        text.setVisibility(GONE);
    }

    /**
     * Replaces the icon pair and redraws at once; while checked, the array needs a second entry.
     */
    public void setImgRes(int[] res) {
        this.res = res;
        img.setImageResource(checked ? res[1] : res[0]);
    }

}
