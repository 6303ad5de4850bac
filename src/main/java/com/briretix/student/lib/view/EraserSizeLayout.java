/*
 * Builds a panel with one row of three eraser sizes and passes the tapped size to the activity.
 * The static addChoices builds such a row from a list of values and shows the selected one fully
 * opaque. On a tap it re-fades the row and reports the value through a Choice callback.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;

/** The panel for choosing the eraser size: 15, 25 (the start) or 40 px. */
public class EraserSizeLayout extends LinearLayout {

    private CheckHomeWorkActivity mActivity;

    /** Receives the value of the choice tapped in a row of addChoices. */
    interface Choice {
        void chosen(int value);
    }

    public EraserSizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 25 starts fully shown. setmActivity must be called before a size is tapped, because the
        // callback uses mActivity.
        addChoices(this, new int[]{15, 25, 40}, false, 25, new Choice() {
            @Override
            public void chosen(int value) {
                mActivity.setEraserSize(value);
            }
        });
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
        mActivity = activity;
    }

    /**
     * Adds a row of choices to a panel: colour swatches, or the words small, medium and large for
     * three sizes. The chosen one shows full, the others faded.
     */
    static void addChoices(LinearLayout panel, int[] values, boolean colours, int selected, final Choice choice) {
        Context context = panel.getContext();
        final LinearLayout row = new LinearLayout(context);
        int size = CmdsUtils.dip2px(context, 32);
        int gap = CmdsUtils.dip2px(context, 4);
        // Word labels exist for three values only; with colours false, more than three values
        // would run past this array.
        int[] words = {R.string.grading_size_small, R.string.grading_size_medium, R.string.grading_size_large};
        for (int i = 0; i < values.length; i++) {
            final View item;
            if (colours) {
                item = new View(context);
                item.setBackgroundColor(values[i]);
            } else {
                TextView word = new TextView(context);
                word.setText(words[i]);
                word.setGravity(Gravity.CENTER);
                word.setTextColor(Color.WHITE);
                word.setBackgroundColor(Color.rgb(3, 199, 119));
                item = word;
            }
            // Selection is matched by value, so if selected matches no value, every item starts
            // faded.
            item.setAlpha(values[i] == selected ? 1f : 0.35f);
            final int value = values[i];
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fades every item in the row and restores this one, so exactly one item shows
                    // full after a tap.
                    for (int j = 0; j < row.getChildCount(); j++) {
                        row.getChildAt(j).setAlpha(row.getChildAt(j) == item ? 1f : 0.35f);
                    }
                    choice.chosen(value);
                }
            });
            // Each item is a 32 dp square with 4 dp on every side, in a row laid out horizontally
            // by default.
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(gap, gap, gap, gap);
            row.addView(item, params);
        }
        panel.addView(row);
    }
}
