/*
 * A search screen shared by channel-specific subclasses: it reads the channel from the launching
 * intent, wires the search box and the clear, voice and search buttons, and shows that channel's
 * search history in a fragment container. A search started from the keyboard or a button first
 * records the keyword through UpdateSearchListener and then calls doSearch. Voice input only fills
 * the box. The history fragment calls back through DoSearchCallback, so tapping an old keyword
 * puts it in the box. Handing off to another screen finishes this one and returns the current text
 * and an isFinish flag to the caller.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.dao.SqliteSearchHistoryDao;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.L;
import com.gartetor.util.StatWrapper;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.ToastManager;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractSearchChannelActivity extends DefaultFragmentActivity
		implements View.OnClickListener, TextView.OnEditorActionListener, DoSearchCallback {
	
	/**
	 * The six content channel ids are read in order from ScholarshipConfig.resourceChannelItem, so
	 * that array needs at least six entries when this class loads.
	 */
	public static final int CHANNEL_BOOK = ScholarshipConfig.resourceChannelItem[0]; 
	public static final int CHANNEL_CHAPTER = ScholarshipConfig.resourceChannelItem[1]; 
	public static final int CHANNEL_JOURNAL = ScholarshipConfig.resourceChannelItem[2]; 
	public static final int CHANNEL_NEWSPAPER = ScholarshipConfig.resourceChannelItem[3];
	public static final int CHANNEL_VIDEO = ScholarshipConfig.resourceChannelItem[4]; 
	public static final int CHANNEL_THESIS = ScholarshipConfig.resourceChannelItem[5];
	
	public static final int CHANNEL_OPENCOURSE = 6;//公开课
	public static final int CHANNEL_Bestlibs = 7;//中国最美图书馆
	public static final int CHANNEL_OPDSEPUBBOOK = 8;
	public static final int CHANNEL_RSSNEWSPAPER = 9;
	public static final int CHANNEL_AUDIO = 10;
	public static final int CHANNEL_RSS_VIDEO = 11;
	/**
	 * Set from the "channel" extra in onCreate, defaulting to CHANNEL_BOOK; it scopes the history
	 * fragment and is forwarded by startActivityWithAnim.
	 */
	protected int selectedChannel;
	/**
	 * The fragment now in R.id.fragmentContainer; loadListFragment swaps it, and
	 * onSearchButtonPressed and onClick inspect its type.
	 */
	protected Fragment curFragment;
	
	protected EditText etSearch;
	private ImageView ivSpeak, ivDelete, ivSearch;
	private Button btnSearch;
	
	/**
	 * Keyword of the last typed search or voice result; onResume writes it back into the box ahead
	 * of the intent's keyword.
	 */
	private String lastSearchKeyWord;
	
	private static final String TAG = AbstractSearchChannelActivity.class.getSimpleName();
	
	private static final int SPEECH_ACTIVITY_REQUEST = 100;
	public static final String SEARCH_KEY_WORD = "searchKeyWord";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_channel);
		initView();
		etSearch.setOnEditorActionListener(this);
		etSearch.setOnClickListener(this);
		ivSpeak.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		btnSearch.setOnClickListener(this); 
		Intent intent = getIntent();
		// The channel is read before getDefaultFragment runs, because the history fragment is
		// built for this value.
		selectedChannel = intent.getIntExtra("channel", CHANNEL_BOOK);
		etSearch.setHint(getHintText());
		// Picks up a fragment already in the container, such as one restored after recreation, so
		// loadListFragment removes it instead of stacking a second one.
		curFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		loadListFragment(getDefaultFragment());
	}

	
	@Override
	public void doSearch(String keyword) {
		etSearch.setText(keyword);
		etSearch.setSelection(keyword.length());
		hideInputMethodWindow();
	}

	private Fragment getDefaultFragment() {
		return SearchHistoryFragment.newInstance(selectedChannel);
	}

	/**
	 * The old fragment is removed and the new one added in two commits; curFragment is switched in
	 * between so later instanceof checks see the new fragment.
	 */
	protected void loadListFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		if (curFragment != null) {
			fm.beginTransaction().remove(curFragment).commit();
		}
		curFragment = fragment;
		fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
	}

	protected abstract String getHintText();

	private void initView() {
		ivSpeak = (ImageView) findViewById(R.id.ivSpeak);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (ivSearch.getId() == id) {
			onSearchButtonPressed();
		} else if (ivDelete.getId() == id) {
			etSearch.setText("");
		} else if (ivSpeak.getId() == id) {
			Intent intent = new Intent(this, SpeechActivity.class);
			startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
		} else if (btnSearch.getId() == id) {
			onSearchButtonPressed();
		} else if (etSearch.getId() == id) {
			L.i(TAG, "onClick etSearch");
			boolean isDefaultFragment = curFragment instanceof SearchHistoryFragment;
			if (!isDefaultFragment) {
				loadListFragment(getDefaultFragment());
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			onSearchButtonPressed();
		}
		return true;
	}

	/**
	 * Empty text shows a toast and stops; otherwise the keyword is stored and recorded in history
	 * before doSearch runs.
	 */
	private void onSearchButtonPressed() {
		String keyWord  = etSearch.getText().toString();
		if (keyWord == null || keyWord.equals("")) {
			ToastManager.showTextToast(AbstractSearchChannelActivity.this,
					"请输入搜索内容");
			return;
		}

		this.lastSearchKeyWord = keyWord;
		// When the current fragment is not an UpdateSearchListener, the keyword is searched but
		// not recorded.
		if (curFragment != null && curFragment instanceof UpdateSearchListener) {
			((UpdateSearchListener) curFragment).updateSearchHistory(keyWord);
		}

		doSearch(keyWord);
	}

	/**
	 * Hides the soft keyboard from the search box only when the input method manager reports it
	 * active.
	 */
	private void hideInputMethodWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		}
	}

	/**
	 * Sends selectedChannel and the keyword to the next screen, then setFinish closes this one
	 * with a result.
	 */
	protected void startActivityWithAnim(Intent intent, String keyword,
			int channel) {
		intent.putExtra("channel", selectedChannel);
		intent.putExtra(SEARCH_KEY_WORD, keyword);
		startActivity(intent);
		setFinish(true);
	}
	/**
	 * Same hand-off, but carries a "searchPath" extra instead of channel and keyword.
	 */
	protected void startActivityWithAnim(Intent intent, String searchPath) {
		intent.putExtra("searchPath", searchPath);
		startActivity(intent);
		setFinish(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
		Intent intent = getIntent();
		String searchWord = intent.getStringExtra(SEARCH_KEY_WORD);
		if (!StringUtil.isEmpty(searchWord)) {
			etSearch.setText(searchWord);
		}
		if (!StringUtil.isEmpty(lastSearchKeyWord) && etSearch != null) {
			etSearch.setText(lastSearchKeyWord);
		}
		etSearch.setSelection(etSearch.getText().length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SPEECH_ACTIVITY_REQUEST && resultCode == RESULT_OK
				&& data != null) {
			String result = data.getStringExtra("result");
			lastSearchKeyWord = result;
			etSearch.setText(result);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}

	/**
	 * Returns RESULT_OK with the box text under SEARCH_KEY_WORD and the given flag, then finishes.
	 */
	public void setFinish(boolean isFinish) {
		Intent intent = new Intent();
		intent.putExtra(SEARCH_KEY_WORD, etSearch.getText().toString());
		intent.putExtra("isFinish", isFinish);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Lets the activity record a keyword in whatever fragment is current without knowing its type.
	 */
	public interface UpdateSearchListener {
		void updateSearchHistory(String keyWord);
	}

	/**
	 * Loads the channel's history from SqliteSearchHistoryDao into an in-memory list that backs
	 * the adapter; each change edits both the list and the database, then refreshes the adapter.
	 * The llSearchHistory panel is hidden when the list is empty.
	 */
	public static class SearchHistoryFragment extends Fragment
			implements View.OnClickListener, AdapterView.OnItemClickListener,
			SearchHistoryAdapter.OnDeleteItemListener, UpdateSearchListener {
		private SqliteSearchHistoryDao searchHistoryDao;
		private SearchHistoryAdapter searchHistoryAdapter;
		private int selectedChannel;
		private FragmentActivity context;
		private ListView lvSearchHistory;
		private List<SearchHistory> searchHistoryList;
		private DoSearchCallback callback;
		private Button btnClearHistory;
		private View vSearchHistory;

		/**
		 * Stores the channel in the arguments as well, so the value survives when the framework
		 * recreates the fragment through the no-argument constructor.
		 */
		public SearchHistoryFragment(int channel) {
			this.selectedChannel = channel;
			Bundle args = new Bundle();
			args.putInt("channel", channel);
			setArguments(args);
		}

		public SearchHistoryFragment() {
		}

		public static Fragment newInstance(int channel) {
			Fragment fragment = new SearchHistoryFragment(channel);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.fragment_clear_histroy,
					container, false);
			lvSearchHistory = (ListView) view.findViewById(R.id.lvSearchHistory);
			vSearchHistory = view.findViewById(R.id.llSearchHistory);
			btnClearHistory = (Button) view.findViewById(R.id.btnClearHistory);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Rereads the channel from the arguments, which covers both construction paths.
			selectedChannel = getArguments().getInt("channel");
			this.context = getActivity();
			btnClearHistory.setOnClickListener(this);
			searchHistoryDao = SqliteSearchHistoryDao.getInstance(getActivity()
					.getApplicationContext());
			// The list is filled before the adapter is built, and later code edits this same list
			// and then calls notifyDataSetChanged.
			searchHistoryList = new LinkedList<SearchHistory>();
			getSearchHistory(searchHistoryList);
			searchHistoryAdapter = new SearchHistoryAdapter(context,
					searchHistoryList);
			lvSearchHistory.setAdapter(searchHistoryAdapter);
			lvSearchHistory.setOnItemClickListener(this);
			searchHistoryAdapter.setmOnDeletaItemListener(this);
			if (searchHistoryList.size() == 0) {
				vSearchHistory.setVisibility(View.GONE);
			} else {
				vSearchHistory.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == btnClearHistory.getId()) {
				searchHistoryList.clear();
				searchHistoryDao.delete(selectedChannel);
				searchHistoryAdapter.notifyDataSetChanged();
				vSearchHistory.setVisibility(View.GONE);
			}
		}

		/**
		 * A null result from the DAO leaves the list empty, which hides the panel.
		 */
		private void getSearchHistory(List<SearchHistory> searchHistoryList) {
			List<SearchHistory> searchHistories = searchHistoryDao
					.get(selectedChannel);
			if (searchHistories != null) {
				searchHistoryList.addAll(searchHistories);
			}

		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			if (activity instanceof DoSearchCallback) {
				this.callback = (DoSearchCallback) activity;
			} else {
				L.assertNull("activity must implements DoSearchCallback",
						callback);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SearchHistory searchHistory = searchHistoryList.get(position);
			if (callback != null) {
				callback.doSearch(searchHistory.getKeyword());
			}
		}

		@Override
		public void onDeleteItem(SearchHistory searchHistory) {
			if (searchHistoryList != null) {
				searchHistoryList.remove(searchHistory);
				searchHistoryAdapter.notifyDataSetChanged();
			}
			if (searchHistoryDao != null) {
				searchHistoryDao.delete(searchHistory.getChannel(),
						searchHistory.getKeyword());
			}
		}

		@Override
		public void updateSearchHistory(String keyWord) {
			int index = getKeyWordIndex(keyWord, searchHistoryList);
			if (index > -1 && index < searchHistoryList.size()) {
				SearchHistory tempHistory = searchHistoryList.remove(index);
				tempHistory.setCount(tempHistory.getCount() + 1);
				tempHistory.setSearchTime(System.currentTimeMillis());
				searchHistoryList.add(0, tempHistory);
				searchHistoryDao.update(tempHistory);
			} else {
				SearchHistory searchHistory = new SearchHistory();
				searchHistory.setChannel(selectedChannel);
				searchHistory.setCount(1);
				searchHistory.setSearchTime(System.currentTimeMillis());
				searchHistory.setKeyword(keyWord);
				searchHistoryDao.insert(searchHistory);
				searchHistoryList.add(0, searchHistory);
				vSearchHistory.setVisibility(View.VISIBLE);
			}
			searchHistoryAdapter.notifyDataSetChanged();
		}

		/**
		 * Exact, case-sensitive match; returns the first matching position, or -1 when none
		 * matches.
		 */
		private int getKeyWordIndex(String keyword,
				List<SearchHistory> searchHistoryList) {
			int index = 0;
			for (SearchHistory sh : searchHistoryList) {
				if (sh.getKeyword().equals(keyword)) {
					return index;
				}
				++index;
			}
			return -1;
		}
	}

}
