/*
 * Lays out an EditText seeded with the initial text and an OK button in a card 320 dp wide; OK
 * only forwards to the listener.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.CmdsUtils;

/** A dialog for editing a text box's content. */
public class SetTextDialog extends Dialog {

    /**
     * Public so callers can read the entered text and, as ReasonDialog does, set a hint.
     */
    public EditText edit_content;
    private OnClickListener listener;

    /** Called on OK; the caller dismisses the dialog. */
    public interface OnClickListener {
        void onOk();
    }

    public SetTextDialog(Context context, String initial) {
        super(context, R.style.customDialog);
        int pad = CmdsUtils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.grading_card);
        layout.setPadding(pad, pad, pad, pad);
        edit_content = new EditText(context);
        edit_content.setMinLines(2);
        edit_content.setText(initial);
        // Puts the cursor after the seeded text, so typing appends; with an empty initial string
        // the cursor sits at 0.
        edit_content.setSelection(edit_content.length());
        layout.addView(edit_content);
        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before OK is tapped; the dialog does not close itself.
                listener.onOk();
            }
        });
        layout.addView(ok);
        setContentView(layout, new ViewGroup.LayoutParams(CmdsUtils.dip2px(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
