/*
 * Runs a navigation pad from three parallel arrays: button ids in res, fragment types in type and
 * page URLs in url, matched by index. Taps and the ACT_JUMP and "teacher_class" broadcasts all go
 * through onClickNb. It maps the id to an index, clears that badge, checks only that button,
 * builds the URL and has FragmentFactory make the fragment placed in fl_main. The receiver is
 * registered on mContext in onCreate and unregistered in onDestroy; it also shows badges and
 * updates the avatar.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.FragmentFactory;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.NavigButton;

public class NavigationPadT extends BaseFragment implements View.OnClickListener {

	/**
	 * An ACT_JUMP broadcast names the target button in the ACT_JUMP_ID int extra and an optional
	 * URL flag name in ACT_JUMP_URL.
	 */
	public final static String ACT_JUMP = "action jump";
	public final static String ACT_JUMP_ID = "action jump id";
	public final static String ACT_JUMP_URL = "action jump URL";

	View view;

	BroadcastReceiver recv;

	/**
	 * Order must match type and url, because one index reads all three; a new button needs an
	 * entry at the same position in each.
	 */
	int[] res = { R.id.nb_homepage, R.id.nb_mini, R.id.nb_tutor,
			R.id.nb_lc, R.id.nb_zy, R.id.nb_data, R.id.nb_ziliao,
			R.id.nb_zyj, R.id.nb_user, R.id.nb_msg };

	FragmentFactory.TYPE[] type = { FragmentFactory.TYPE.FRAGMENT_HOME, FragmentFactory.TYPE.FRAGMENT_WK,
			FragmentFactory.TYPE.FRAGMENT_TUTOR, FragmentFactory.TYPE.FRAGMENT_LC, FragmentFactory.TYPE.FRAGMENT_ZY,
			FragmentFactory.TYPE.FRAGMENT_DATA, FragmentFactory.TYPE.FRAGMENT_ZILIAO, FragmentFactory.TYPE.FRAGMENT_ZYJ,
			FragmentFactory.TYPE.FRAGMENT_USER, FragmentFactory.TYPE.FRAGMENT_MSG };

	/**
	 * Field initialisers run once, when the fragment object is constructed, so this instance keeps
	 * the URLs from that moment.
	 */
	String[] url = {
			SingleUrlGetter.getHome(), // 首页
			SingleUrlGetter.getMini(), // 微课
			SingleUrlGetter.getTutor(), // 辅导
			SingleUrlGetter.getLiveclass(), // 直播课
			SingleUrlGetter.getZy(), // 作业
			SingleUrlGetter.getData(),
			SingleUrlGetter.getZiliao(),
			SingleUrlGetter.getZyj(), // 资源
			SingleUrlGetter.getUser(), // 个人中心
			SingleUrlGetter.getMsg(), // 消息
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recv = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getAction()) {
				case "teacher_class":
					onClickNb(R.id.nb_user);
					break;
				case ACT_JUMP:
					// A missing id extra gives 0, which getIndex maps to index 0, the home page.
					onClickNb(intent.getIntExtra(ACT_JUMP_ID, 0),
							intent.getStringExtra(ACT_JUMP_URL));
					break;

				case "action show news tutor":
					showNews(R.id.nb_tutor);
					break;
				case "teacher_new_zy":
					showNews(R.id.nb_zy);
					break;
				case "change_head":
					// No field holds the user button, so it is looked up in view on each
					// broadcast.
					NavigButton user = view.findViewById(R.id.nb_user);
					BitmapDrawable def = new BitmapDrawable(mContext.getResources(), ImageUtil.createTextImage(appLike.getName()));
					String head = intent.getStringExtra("newHead");
					UrlImageViewHelper.setUrlDrawable(user.getImg(), Res.getRealImgUrl(head), def);
					break;
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACT_JUMP);
		filter.addAction("action show news tutor");
		filter.addAction("teacher_new_zy");
		filter.addAction("change_head");
		filter.addAction("teacher_class");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(recv, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(recv, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_navigation_pad_t, container,
				false);

		// 按配置隐藏按钮
		if (appLike.isDisableQa()) {
			view.findViewById(R.id.nb_tutor).setVisibility(View.GONE);
			
		}

		if (appLike.isDisableWkT()) {
			view.findViewById(R.id.nb_mini).setVisibility(View.GONE);
		}

		if (appLike.isDisableLiveclass()) {
			view.findViewById(R.id.nb_lc).setVisibility(View.GONE);
		}

		if (!appLike.getShowZY()) {
			view.findViewById(R.id.nb_zy).setVisibility(View.GONE);
		}
		
		if (!appLike.getShowZYJ()) {
			view.findViewById(R.id.nb_zyj).setVisibility(View.GONE);
		}
		
		if (!appLike.getTeaching()) {
			view.findViewById(R.id.nb_data).setVisibility(View.GONE);
		}
		
		
		// Hidden buttons still get the listener.
		for (int i = 0; i < res.length; i++) {
			NavigButton nb = view.findViewById(res[i]);
			nb.setOnClickListener(this);
		}

		NavigButton user = view.findViewById(R.id.nb_user);

		BitmapDrawable def = new BitmapDrawable(mContext.getResources(), ImageUtil.createTextImage(appLike.getName()));
		UrlImageViewHelper.setUrlDrawable(user.getImg(), Res.getRealImgUrl(appLike.getAvatarUrl()), def);

		// Opens the home page each time the view is created.
		onClickNb(R.id.nb_homepage);

		return view;
	}

	/**
	 * Checks the button matching id and unchecks every other one.
	 */
	private void checkOnly(int id) {
		for (int i = 0; i < res.length; i++) {
			NavigButton nb = view.findViewById(res[i]);
			nb.setChecked(id == res[i]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nb_homepage:
			onClickNb(R.id.nb_homepage);
			break;

		case R.id.nb_mini: // 微课
			onClickNb(R.id.nb_mini);
			break;

		case R.id.nb_tutor: // 辅导
			onClickNb(R.id.nb_tutor);
			break;

		case R.id.nb_lc: // 直播课
			onClickNb(R.id.nb_lc);
			break;

		case R.id.nb_zy: // 作业
			onClickNb(R.id.nb_zy);
			break;

		case R.id.nb_data:
			onClickNb(R.id.nb_data);
			break;

		case R.id.nb_ziliao:
			onClickNb(R.id.nb_ziliao);
			break;
		case R.id.nb_zyj: // 资源库
			onClickNb(R.id.nb_zyj);
			break;

		case R.id.nb_user: // 个人中心
			onClickNb(R.id.nb_user);
			break;

		case R.id.nb_msg: // 消息
			onClickNb(R.id.nb_msg);
			break;
		}
	}

	private void onClickNb(int id) {
		onClickNb(id, null);
	}

	private void showNews(int id) {
		NavigButton nb = view.findViewById(id);
			nb.showNews(true);
	}

	private void onClickNb(int id, String ext) {
		// Unknown ids fall back through getIndex to res[0]; for example, an ACT_JUMP with id 0
		// opens home.
		id = res[getIndex(id)];
		NavigButton nb = view.findViewById(id);
		nb.showNews(false);
		// The badge is cleared before the test, so re-selecting the current page still clears it,
		// but any ext flag is then ignored.
		if (nb.getChecked())
			return;
		checkOnly(id);
		int index = getIndex(id);
		String cUrl = url[index];
		if (!TextUtils.isEmpty(ext)) {
			// Example: ext "abc" turns the URL into URL + "&abc=true"; an empty or null ext leaves
			// it unchanged.
			cUrl += "&" + ext + "=true";
		}
		Log.d("xx", cUrl);
		FragmentFactory ff = new FragmentFactory(type[index]);
		Fragment f = ff.putExtraString("url", cUrl).build();
		getFragmentManager().beginTransaction().replace(R.id.fl_main, f)
				.commitAllowingStateLoss();
	}

	private int getIndex(int id) {
		for (int i = 0; i < res.length; i++) {
			if (id == res[i]) {
				return i;
			}
		}

		// Ids not found in res map to the first entry.
		return 0;
	}

	@Override
	public void onDestroy() {
		// Setting recv to null afterwards keeps a second call from unregistering it again.
		if (recv != null && mContext != null) {
			mContext.unregisterReceiver(recv);
			recv = null;
		}

		super.onDestroy();
	}

}
