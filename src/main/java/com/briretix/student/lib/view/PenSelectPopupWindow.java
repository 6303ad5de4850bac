/*
 * Builds the popup's panel afresh on each show: a size heading, a row of sizes, a colour heading
 * and a row of colour dots, with the size list and the stored choice picked by the mode. A size or
 * colour tap stores the choice for that mode, calls the listener and dismisses; paint then
 * highlights the stored size and colour. Pen and text keep separate sizes and colours, read back
 * through the getters.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * Popup for choosing pen or text size and colour. Colours are kept and handed out as JavaScript
 * string literals, quotes included (e.g. '#FF3B30'), because the activity pastes them into
 * player.setPen(...) and player.setTextColor(...). A choice closes the popup.
 */
public class PenSelectPopupWindow extends UpimePopup {

    public static final int MODE_PEN = 0;
    public static final int MODE_TEXT = 1;

    static final int[] PEN_SIZES = {2, 4, 6, 10};
    static final int[] TEXT_SIZES = {16, 20, 28, 36};
    /**
     * Each entry keeps its single quotes; paint strips them before Color.parseColor, so '#FF3B30'
     * is parsed as #FF3B30.
     */
    static final String[] COLORS = {"'#FF3B30'", "'#FF9500'", "'#FFCC00'", "'#4CD964'", "'#007AFF'", "'#000000'"};

    /** Choices made in the popup. */
    public interface OnClick {
        void checkLineSize(int nSize);

        void checkTextSize(int nSize);

        void checkLineColor(String color, View tb);
    }

    OnClick onClick;
    View anchor;
    int mode = MODE_PEN;
    /**
     * Both defaults appear in their size lists, so one size is highlighted before any choice is
     * made.
     */
    int penSize = 4;
    int textSize = 20;
    String penColor = COLORS[0];
    String textColor = COLORS[0];

    public PenSelectPopupWindow(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClick onClick) {
        this.onClick = onClick;
    }

    /** Opens at anchor (the pen or text button), which checkLineColor hands back. */
    public void show(View anchor, int mode) {
        this.anchor = anchor;
        this.mode = mode;
        build();
        showBeside(anchor);
    }

    private void build() {
        // Clears the previous build, so switching between pen and text mode does not stack rows.
        panel.removeAllViews();
        text(panel, context.getString(mode == MODE_PEN ? R.string.upime_pen_size : R.string.upime_text_size), null);
        LinearLayout sizes = row(panel);
        for (final int n : mode == MODE_PEN ? PEN_SIZES : TEXT_SIZES) {
            // The tag is the boxed size, which paint compares with equals against the stored int.
            text(sizes, String.valueOf(n), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == MODE_PEN) {
                        penSize = n;
                        onClick.checkLineSize(n);
                    } else {
                        textSize = n;
                        onClick.checkTextSize(n);
                    }
                    dismiss();
                }
            }).setTag(n);
        }
        text(panel, context.getString(R.string.upime_pen_color), null);
        LinearLayout colors = row(panel);
        for (final String c : COLORS) {
            View dot = new View(context);
            dot.setTag(c);
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == MODE_PEN)
                        penColor = c;
                    else
                        textColor = c;
                    // The anchor saved by show is passed back, so the listener can tell which
                    // button opened the popup.
                    onClick.checkLineColor(c, anchor);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px(26), px(26));
            lp.setMargins(px(5), px(5), px(5), px(5));
            colors.addView(dot, lp);
        }
    }

    @Override
    void paint() {
        super.paint();
        // Fewer than four children means build has not run yet; paint reads the sizes row at index
        // 1 and the colours row at index 3, so the order of rows in build must stay.
        if (panel.getChildCount() < 4)
            return;
        LinearLayout sizes = (LinearLayout) panel.getChildAt(1);
        int size = mode == MODE_PEN ? penSize : textSize;
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View v = sizes.getChildAt(i);
            v.setBackgroundColor(v.getTag().equals(size) ? selectedColor() : Color.TRANSPARENT);
        }
        LinearLayout colors = (LinearLayout) panel.getChildAt(3);
        String color = mode == MODE_PEN ? penColor : textColor;
        for (int i = 0; i < colors.getChildCount(); i++) {
            View v = colors.getChildAt(i);
            String c = (String) v.getTag();
            // The chosen colour is matched by its quoted string; the ring colour is grey-blue in
            // theme mode 0 and white otherwise.
            v.setBackground(dot(Color.parseColor(c.replace("'", "")), c.equals(color),
                    themeMode == 0 ? Color.rgb(144, 164, 174) : Color.WHITE, px(3)));
        }
    }

    public int getTextSize() {
        return textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getPenColor() {
        return penColor;
    }

    public void setThemeMode(int mode) {
        theme(mode);
    }
}
