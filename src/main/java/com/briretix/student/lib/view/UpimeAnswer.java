/*
 * Shows a floating, draggable answer panel with up to six option buttons, a submit button and an
 * elapsed-time label, all driven by JSON strings given to setCmd. Command [1,index,count,answers]
 * clears the selection, shows the first count options and restarts the timer, and [2] hides the
 * panel. A list of more than one answer makes the options multi-select, otherwise a single choice.
 * On submit the question index, the chosen option positions and the login name are formatted into
 * one string for the OnSubmitListener. Visibility and the timer run through a Handler bound to the
 * looper of the thread that built the view.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.util.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class UpimeAnswer extends LinearLayout implements View.OnClickListener {

	Context context;
	View view;
	int screenWidth;
	int screenHeight;
	int width;
	int height;
	OnSubmitListener mOnSubmitListener;
	UpimeAnswerButton A;
	UpimeAnswerButton B;
	UpimeAnswerButton C;
	UpimeAnswerButton D;
	UpimeAnswerButton E;
	UpimeAnswerButton F;
	UpimeAnswerButton submit;
	TextView tv_time;
	
	Handler handler;
	final static int MSG_SHOW = 1;
	final static int MSG_HIDE = 2;
	final static int MSG_TIME = 3;
	
	/**
	 * These are parallel arrays: position i is option i, and resIVA[i] is its marker, shown after
	 * a submit.
	 */
	int[] resUAB = {R.id.uab_a, R.id.uab_b, R.id.uab_c, R.id.uab_d, R.id.uab_e, R.id.uab_f};
	int[] resIVA = {R.id.iva_a, R.id.iva_b, R.id.iva_c, R.id.iva_d, R.id.iva_e, R.id.iva_f};
	int mode = 0;
	
	int index = 0;
	/**
	 * Six shows every option until a command sets count.
	 */
	int count = 6;
	JSONArray answers;
	long time;
	boolean isSubmit;
	
	public UpimeAnswer(Context context) {
		super(context);
		init(context);
	}

	public UpimeAnswer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styled attributes are only recycled here; none are read.
		setAttrs(context.obtainStyledAttributes(attrs, R.styleable.NavigButton, 0, 0));
		init(context);
	}

	public UpimeAnswer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs(context.obtainStyledAttributes(attrs, R.styleable.NavigButton, defStyle, 0));
		init(context);
	}

	private void setAttrs(TypedArray array) {
		array.recycle();
	}

	/**
	 * A mode of 0 selects the first background and any other value the second, for the panel and
	 * all seven buttons alike.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		view.setBackgroundResource(mode == 0 ? R.drawable.bg_upime_answer : R.drawable.bg_upime_answer2);
		A.setThemeMode(mode);
		B.setThemeMode(mode);
		C.setThemeMode(mode);
		D.setThemeMode(mode);
		E.setThemeMode(mode);
		F.setThemeMode(mode);
		submit.setThemeMode(mode);
	}
	
	private void init(Context context) {
		this.context = context;
		view = View.inflate(context, R.layout.view_upime_answer, null);
		
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		A = view.findViewById(R.id.uab_a);
		B = view.findViewById(R.id.uab_b);
		C = view.findViewById(R.id.uab_c);
		D = view.findViewById(R.id.uab_d);
		E = view.findViewById(R.id.uab_e);
		F = view.findViewById(R.id.uab_f);
		submit = view.findViewById(R.id.uab_submit);
		submit.setMode(UpimeAnswerButton.MODE_SUBMIT);
		
		tv_time = view.findViewById(R.id.tv_time);
		
		A.setOnClickListener(this);
		B.setOnClickListener(this);
		C.setOnClickListener(this);
		D.setOnClickListener(this);
		E.setOnClickListener(this);
		F.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		showUAB();
		
		// MSG_SHOW makes the panel visible, applies count and starts the clock. MSG_TIME redraws
		// the clock and reposts itself every second until isSubmit is true.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_SHOW:
					setVisibility(View.VISIBLE);
					showUAB();
					handler.sendEmptyMessage(MSG_TIME);
					break;
				case MSG_HIDE:
					setVisibility(View.GONE);
					break;
				case MSG_TIME:
					showTime();
					if(!isSubmit) {
						handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
					}
					break;
				}
			}
		};
	}
	
	private void showTime() {
		// Elapsed time since the last show command: 125000 ms gives 125 s, shown as "02:05".
		int sec = (int) (System.currentTimeMillis() - time) / 1000;
		int min = sec / 60;
		sec = sec % 60;
		tv_time.setText(String.format("%02d:%02d", min, sec));
	}

	private void showUAB() {
		
		for (int i = 0; i < resUAB.length; i++) {
			// With count 4, A to D are visible and E and F are gone; a count of 6 or more shows
			// all six.
			view.findViewById(resUAB[i]).setVisibility(i < count ? View.VISIBLE : View.GONE);
		}
	}

	private void clearChecked() {
		for (int i = 0; i < resUAB.length; i++) {
			((UpimeAnswerButton)view.findViewById(resUAB[i])).setChecked(false);
		}
	}
	
	private boolean isChecked() {
		for (int i = 0; i < resUAB.length; i++) {
			if(((UpimeAnswerButton)view.findViewById(resUAB[i])).getChecked()) return true;
		}
		return false;
	}
	
	/**
	 * Each marker mirrors its button's checked state, and the hint is hidden.
	 */
	private void showChecked() {
		for (int i = 0; i < resUAB.length; i++) {
			boolean checked = ((UpimeAnswerButton)view.findViewById(resUAB[i])).getChecked();
			view.findViewById(resIVA[i]).setVisibility(checked ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.tva_hint).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Other first values are ignored, and malformed JSON is only printed.
	 */
	public void setCmd(String cmd) {
		try {
			JSONArray ja = new JSONArray(cmd);
			if (ja.getInt(0) == 1) {//[1,index,count,[answers]]
				time = System.currentTimeMillis();
				isSubmit = false;
				clearChecked();
				showChecked();
				// showChecked just hid the hint along with all the markers, so it is shown again
				// for the new question.
				view.findViewById(R.id.tva_hint).setVisibility(View.VISIBLE);
				index = ja.getInt(1);
				count = ja.getInt(2);
				answers = ja.getJSONArray(3);
				
				handler.sendEmptyMessage(MSG_SHOW);
			} else if (ja.getInt(0) == 2) {
				handler.sendEmptyMessage(MSG_HIDE);
				isSubmit = true; 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uab_submit:
			// With nothing checked, submit is ignored. Setting isSubmit first makes the queued
			// MSG_TIME draw the final time and not repost.
			if(!isChecked()) {
				return;
			}
			isSubmit = true; 
			handler.sendEmptyMessageDelayed(MSG_TIME, 0);
			//t[3,1,[0,1],"21"] //返回选项[0,1]
			mOnSubmitListener.submit(String.format("t[3,%d,[%s],\"%s\"]", index, getChecked(), AppLike.getAppLike().getLoginName()));
			showChecked();
			clearChecked();
			break;
		default:
			setChecked(v.getId());
			break;
		}
	}
	/**
	 * Returns the checked positions in order, joined by commas, for example "0,2", or an empty
	 * string when none is checked.
	 */
	private String getChecked() {
		String s = "";
		for (int i = 0; i < resUAB.length; i++) {
			if (((UpimeAnswerButton) view.findViewById(resUAB[i])).getChecked()) {
				if(s.length() != 0) s += ",";
				s += i;
			}
		}
		return s;
	}
	
	private void setChecked(int id) {
		//判断是否是多选题
		if(answers.length() > 1) {
			UpimeAnswerButton uab = view.findViewById(id);
			uab.setChecked(!uab.getChecked());
		} else {
			for (int i = 0; i < resUAB.length; i++) {
				((UpimeAnswerButton)view.findViewById(resUAB[i])).setChecked(id == resUAB[i]);
			}
		}
	}
	
	public void setOnSubmitListener(OnSubmitListener listener) {
		mOnSubmitListener = listener;
	}
	public interface OnSubmitListener {
		public void submit(String answer);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		screenWidth = ScreenUtil.getScreenWidth(context);
		screenHeight = ScreenUtil.getScreenHeight(context);
	}
	
	private  float translationX;
	private  float translationY;
	private float actionX;
	private float actionY;
	
	/**
	 * Dragging adds each raw-coordinate step to the translation, so the panel follows the finger:
	 * a press at x 100 moved to 130 shifts it 30 px right. Returning true keeps the MOVE events
	 * coming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			actionX = event.getRawX();
			actionY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			translationX += event.getRawX() - actionX;
			translationY += event.getRawY() - actionY;

			setTranslationX(translationX);
			setTranslationY(translationY);

			actionX = event.getRawX();
			actionY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}

		return true;
	}
	
}
