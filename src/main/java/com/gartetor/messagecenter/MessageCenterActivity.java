/*
 * Shows message categories as a row of radio-button tabs and puts a MessageListFragment for the
 * checked category into the list area. On create it first draws the categories cached in the local
 * database for the logged-in school's unit id. A background thread then fetches the list from the
 * server, replaces the cached rows and posts the new list to the handler, which redraws the tabs
 * on the main thread. currentCategoryId is shared state that keeps the same category checked
 * across redraws and prevents rebuilding the fragment when the checked category has not changed. A
 * loading mask can be shown by other code, and the back key hides it before the activity closes.
 */
package com.gartetor.messagecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心：按消息分类分页签，每个分类一个消息列表(MessageListFragment)
 */
public class MessageCenterActivity extends DefaultFragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Message code the loader thread posts to the handler once a fresh category list has been
	 * saved.
	 */
	private static final int WHAT_CATEGORIES_LOADED = 1;

	private View btnBack;
	private RadioGroup rgCategory;
	private View maskLayer;
	private TextView tvEmpty;

	private MessageCenterDao messageCenterDao;
	private List<MessageCategory> categories = new ArrayList<MessageCategory>();
	/**
	 * -1 means no category has been shown yet; it is compared against server category ids, not tab
	 * indexes.
	 */
	private int currentCategoryId = -1;
	private int unitId;

	/**
	 * Created during field initialisation on the main thread, so its messages run there, where
	 * views may be touched; isFinishing skips the redraw once the activity is closing.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_CATEGORIES_LOADED && !isFinishing()) {
				showCategories((List<MessageCategory>) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_activity);
		btnBack = findViewById(R.id.btnMessageCenterBack);
		rgCategory = (RadioGroup) findViewById(R.id.rgMessageCategory);
		maskLayer = findViewById(R.id.llMessageCenterMask);
		tvEmpty = (TextView) findViewById(R.id.tvMessageCenterEmpty);
		btnBack.setOnClickListener(this);
		rgCategory.setOnCheckedChangeListener(this);

		messageCenterDao = new MessageCenterDao(this);
		unitId = SaveLoginInfo.getSchoolId(this);
		// Draws the cached categories first, so tabs appear before the network answers; an empty
		// cache shows the empty text until the server list arrives.
		showCategories(messageCenterDao.findAllCategory(unitId));
		loadCategories();
	}

	/**
	 * 从服务器取消息分类，存入本地后刷新页签
	 */
	private void loadCategories() {
		new Thread() {
			@Override
			public void run() {
				// The unit id fills the format slot of the category URL template.
				String url = String.format(Locale.getDefault(), WebInterfaces.MESSAGE_CENTER_CATEGORY, unitId);
				String result = NetUtil.getString(url);
				// With no response the cached tabs stay as they are and the handler is not
				// notified.
				if (result == null) {
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					// Any "result" other than 1, including a missing one, leaves the cache and
					// tabs unchanged.
					if (jo.optInt("result", 0) != 1) {
						return;
					}
					JSONArray ja = jo.optJSONArray("msg");
					List<MessageCategory> list = new ArrayList<MessageCategory>();
					// A missing "msg" array yields an empty list, which still clears the cache and
					// removes every tab.
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject item = ja.getJSONObject(i);
						MessageCategory category = new MessageCategory();
						category.setId(item.optInt("id"));
						category.setName(item.optString("name"));
						category.setNeedLogin(item.optInt("needLogin"));
						category.setUnitId(unitId);
						list.add(category);
					}
					// Old rows for this unit are deleted before the new ones are inserted, so
					// categories dropped by the server do not linger in the cache.
					messageCenterDao.deleteAllCategory(unitId);
					for (MessageCategory category : list) {
						messageCenterDao.insertCategory(category);
					}
					// Hands the list to the main thread, since the tabs may not be rebuilt from
					// this background thread.
					handler.obtainMessage(WHAT_CATEGORIES_LOADED, list).sendToTarget();
				} catch (Exception e) {
					// On a JSON error the handler is not notified, so the tabs on screen stay as
					// they were.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showCategories(List<MessageCategory> list) {
		categories.clear();
		if (list != null) {
			categories.addAll(list);
		}
		// The listener is detached so that clearCheck and removing the buttons do not fire
		// onCheckedChanged for tabs that are going away.
		rgCategory.setOnCheckedChangeListener(null);
		rgCategory.clearCheck();
		rgCategory.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		int checkId = -1;
		for (int i = 0; i < categories.size(); i++) {
			MessageCategory category = categories.get(i);
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.message_center_category_tab, rgCategory, false);
			// View ids start at 1, so a checked id maps back to the list index by subtracting one.
			rb.setId(i + 1);
			rb.setText(category.getName());
			rgCategory.addView(rb, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
			// Picks the first tab unless a later tab holds the current category. Example: ids [5,
			// 8, 9] with current 8; i=0 sets checkId 1, i=1 matches and sets 2, i=2 matches
			// neither and leaves 2.
			if (category.getId() == currentCategoryId || checkId == -1) {
				checkId = i + 1;
			}
		}
		tvEmpty.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
		// Reattached before check(), so checking the tab runs onCheckedChanged, which shows the
		// category if it differs from the current one.
		rgCategory.setOnCheckedChangeListener(this);
		if (checkId != -1) {
			rgCategory.check(checkId);
			MessageCategory category = categories.get(checkId - 1);
			// After check() the listener has already updated currentCategoryId, so this test fails
			// in that case and the fragment is replaced at most once per redraw.
			if (category.getId() != currentCategoryId) {
				showCategory(category);
			}
		}
	}

	/**
	 * Records the category id first, so later redraws and tab clicks can tell whether this
	 * category is already shown.
	 */
	private void showCategory(MessageCategory category) {
		currentCategoryId = category.getId();
		MessageListFragment fragment = new MessageListFragment();
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		fragment.setArguments(args);
		// Allows the commit even after the activity's state has been saved, which can happen when
		// the handler redraws while the activity is in the background.
		getSupportFragmentManager().beginTransaction().replace(R.id.flMessageList, fragment).commitAllowingStateLoss();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ignores -1 from clearCheck and any id outside the current tabs.
		if (checkedId >= 1 && checkedId <= categories.size()) {
			MessageCategory category = categories.get(checkedId - 1);
			if (category.getId() != currentCategoryId) {
				showCategory(category);
			}
		}
	}

	/**
	 * 显示加载中的遮罩(打开消息时)
	 */
	public void popUpMaskLayer() {
		maskLayer.setVisibility(View.VISIBLE);
	}

	public void dismissMaskLayer() {
		maskLayer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// A visible mask takes the first back press; the activity closes only on a later press.
		if (maskLayer.getVisibility() == View.VISIBLE) {
			dismissMaskLayer();
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
