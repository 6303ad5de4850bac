/*
 * Draws an answer option or the submit button as a view with two looks, unchecked and checked,
 * each a background plus an icon taken from the styled attributes. setChecked switches both at
 * once, and setThemeMode swaps only the unchecked background. In submit mode the button looks
 * checked only while pressed; otherwise its checked state is set from outside, by UpimeAnswer.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briretix.student.lib.R;

public class UpimeAnswerButton extends LinearLayout implements View.OnClickListener {

	Context context;
	boolean checked = false;
	View view;
	ImageView img;
	int[] bgRes;
	int[] imgRes;
	int mode = 0;
	int themeMode = 0;
	/**
	 * Any mode other than MODE_SUBMIT acts as a normal option button.
	 */
	public static int MODE_NOMORL = 0;
	public static int MODE_SUBMIT = 1;
	
	public UpimeAnswerButton(Context context) {
		this(context, null);
	}

	public UpimeAnswerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttrs(context.obtainStyledAttributes(attrs, R.styleable.NavigButton, 0, 0));
		init(context);
	}

	public UpimeAnswerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs(context.obtainStyledAttributes(attrs, R.styleable.NavigButton, defStyle, 0));
		init(context);
	}

	private void setAttrs(TypedArray array) {
		// Index 0 holds the unchecked resource and index 1 the checked one. These arrays are
		// filled only here; every constructor comes here before init, a missing attribute gives 0.
		bgRes = new int[] {array.getResourceId(1, 0), array.getResourceId(2, 0)};
		imgRes = new int[] {array.getResourceId(4, 0), array.getResourceId(7, 0)};
		array.recycle();
	}
	
	private void init(Context context) {
		this.context = context;
		view = View.inflate(context, R.layout.view_upime_answer_button, null);
		
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		img = view.findViewById(R.id.img);
		
		view.setBackgroundResource(bgRes[0]);
		img.setImageResource(imgRes[0]);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setThemeMode(int mode) {
		this.themeMode = mode;
		// Only the unchecked background changes; the checked background and both icons keep their
		// attribute values. The current state is redrawn at once.
		bgRes[0] = mode == 0 ? R.drawable.bg_upime_answer_bt : R.drawable.bg_upime_answer_bt2;
		view.setBackgroundResource(checked ? bgRes[1] : bgRes[0]);
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
		view.setBackgroundResource(checked ? bgRes[1] : bgRes[0]);
		img.setImageResource(checked ? imgRes[1] : imgRes[0]);
	}
	
	public boolean getChecked() {
		return checked;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The submit button shows checked from finger-down to finger-up or cancel. Other
			// buttons call their own onClick here, which does nothing.
			if(mode == MODE_SUBMIT) {
				setChecked(true);
			} else {
				onClick(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if(mode == MODE_SUBMIT) {
				setChecked(false);
			}
			break;
		}
		 // Passing the event on to the superclass lets click listeners set by the parent panel
		 // fire on finger-up.
		 return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			break;

		default:
			break;
		}
	}

}
