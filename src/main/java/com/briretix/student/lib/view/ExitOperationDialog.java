/*
 * Builds a fixed-width card in code: a message above a row holding a cancel button and an OK
 * button. Each tap passes the dialog itself to one listener. The dialog never closes itself; the
 * listener decides.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.util.CmdsUtils;

/** A confirm dialog with a message and OK/cancel buttons. */
public class ExitOperationDialog extends Dialog {

    /**
     * Must be set before either button is tapped; the click handlers call it without a null check.
     */
    private OnClickListener listener;

    /** Receives the button taps; the listener dismisses the dialog. */
    public interface OnClickListener {
        void onOk(ExitOperationDialog dialog);

        void onCancel(ExitOperationDialog dialog);
    }

    /**
     * msgRes, okRes and cancelRes are string resource ids.
     */
    public ExitOperationDialog(Context context, int msgRes, int okRes, int cancelRes) {
        super(context, R.style.customDialog);
        int pad = CmdsUtils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.grading_card);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(msgRes);
        message.setTextColor(context.getResources().getColor(R.color.text_dark));
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        // Cancel is added first, so it sits to the left of OK in the row.
        Button cancel = new Button(context);
        cancel.setText(cancelRes);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this dialog lets a single listener dismiss it or keep it open.
                listener.onCancel(ExitOperationDialog.this);
            }
        });
        buttons.addView(cancel);
        Button ok = new Button(context);
        ok.setText(okRes);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOk(ExitOperationDialog.this);
            }
        });
        buttons.addView(ok);
        layout.addView(buttons);
        // The content is 320 dp wide and as tall as its message and buttons.
        setContentView(layout, new ViewGroup.LayoutParams(CmdsUtils.dip2px(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
