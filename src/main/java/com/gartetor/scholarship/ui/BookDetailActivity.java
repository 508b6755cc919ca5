/*
 * Hosts BookDetailFragment, which shows one book from the intent extras and, when needed,
 * refreshes it from the server. The activity hands its extras to the fragment only on first
 * creation. The fragment fills its views from a SearchResultInfo; if it has a dxNumber but no
 * BookDetailUrlInfo, it loads the detail JSON in an AsyncTask and redraws with the parsed book and
 * the first returned URL set. Static helpers build the launch intent, pull the d parameter out of
 * a detail URL and open pages in a titled web viewer; JournalDetailActivity reuses getD and
 * openWebViewer. Favorites are added and removed through ScholarshipManager, keyed by dxNumber.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书详细信息：书目、简介、在线阅读、馆藏，加入/移出收藏
 * type: 0 资源频道或检索结果（按 dxNumber、d 取详细信息），1 ISBN 查到一本，3 收藏，5 分享链接
 */
public class BookDetailActivity extends DefaultFragmentActivity {

	public static final String TYPE = "type";
	public static final String SEARCH_RESULT_INFO = "searchResultInfo";
	/**
	 * The key string is "dxNumberUrl", unlike JournalDetailActivity's "dxNumber", so extras meant
	 * for one screen do not fill the other.
	 */
	public static final String DX_NUMBER = "dxNumberUrl";
	public static final String D = "d";
	/** 是否中文图书（boolean，默认是） */
	public static final String LANGUAGE = "isChineseBook";

	/** 收藏中的资源类型：图书 */
	public static final int FAVORITE_TYPE_BOOK = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation: after recreation the fragment manager restores the existing
		// fragment with its arguments, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			// An empty Bundle stands in for missing extras, so the fragment's getArguments is
			// never null.
			Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, BookDetailFragment.newInstance(args)).commit();
		}
	}

	@Override
	public void finish() {
		// Every finish, whether from the back key or the fragment's back view, plays the same exit
		// animation.
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	/**
	 * 打开一本书的详细信息（按 dxid 及 detailUrl 中的 d 取）
	 */
	static Intent getDetailIntent(Context context, SearchResultInfo info) {
		// The info travels both whole and as dxNumber and d, so the fragment can draw it at once
		// and also request the full detail.
		Intent intent = new Intent(context, BookDetailActivity.class);
		intent.putExtra(TYPE, 0);
		intent.putExtra(SEARCH_RESULT_INFO, info);
		intent.putExtra(DX_NUMBER, info.getDxid());
		intent.putExtra(D, getD(info.getDetailUrl()));
		return intent;
	}

	/**
	 * Returns "" rather than null for an empty URL or a missing d parameter, so callers can
	 * concatenate or format the result directly.
	 */
	static String getD(String detailUrl) {
		if (StringUtil.isEmpty(detailUrl)) {
			return "";
		}
		String d = NetUtil.getParam(NetUtil.parseUrl(detailUrl), "d");
		return d == null ? "" : d;
	}

	/**
	 * 用带标题的网页浏览器打开
	 */
	static void openWebViewer(Context context, String url, String title) {
		Intent intent;
		// The custom action is used only when the flag is set and the action is non-empty;
		// setPackage keeps that implicit intent within this app.
		if (ScholarshipConfig.isUseAction4TitledWebviewer && !StringUtil.isEmpty(ScholarshipConfig.titledWebviewerAction)) {
			intent = new Intent(ScholarshipConfig.titledWebviewerAction);
			intent.setPackage(context.getPackageName());
		} else {
			intent = new Intent(context, WebAppViewerActivity.class);
		}
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	public static class BookDetailFragment extends Fragment implements View.OnClickListener {

		/**
		 * Never null after onActivityCreated; it is replaced as a whole once a detail load
		 * succeeds.
		 */
		private SearchResultInfo info;
		/**
		 * Null until passed in the arguments or loaded; the holding button and the preferred read
		 * URL depend on it.
		 */
		private BookDetailUrlInfo urlInfo;
		private String dxNumber;
		private String d;
		/**
		 * Mirrors ScholarshipManager's state; it is reread on every showBook and flipped locally
		 * on each favorite click.
		 */
		private boolean isFavorite;

		private View vWait;
		private ImageView ivCover;
		private TextView tvName, tvAuthor, tvPublisher, tvYear, tvIsbn, tvIntroduce;
		private Button btnRead, btnHolding, btnFavorite;

		public static BookDetailFragment newInstance(Bundle args) {
			BookDetailFragment fragment = new BookDetailFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The layout is shared with the journal detail screen, which hides the views it does
			// not use.
			View view = inflater.inflate(R.layout.scholar_detail, container, false);
			((TextView) view.findViewById(R.id.tvScholarDetailHeader)).setText(R.string.scholar_book_detail);
			view.findViewById(R.id.btnScholarDetailBack).setOnClickListener(this);
			vWait = view.findViewById(R.id.llScholarDetailWait);
			ivCover = (ImageView) view.findViewById(R.id.ivScholarCover);
			tvName = (TextView) view.findViewById(R.id.tvScholarName);
			tvAuthor = (TextView) view.findViewById(R.id.tvScholarAuthor);
			tvPublisher = (TextView) view.findViewById(R.id.tvScholarPublisher);
			tvYear = (TextView) view.findViewById(R.id.tvScholarYear);
			tvIsbn = (TextView) view.findViewById(R.id.tvScholarIsbn);
			tvIntroduce = (TextView) view.findViewById(R.id.tvScholarIntroduce);
			btnRead = (Button) view.findViewById(R.id.btnScholarRead);
			btnHolding = (Button) view.findViewById(R.id.btnScholarHolding);
			btnFavorite = (Button) view.findViewById(R.id.btnScholarFavorite);
			btnRead.setOnClickListener(this);
			btnHolding.setOnClickListener(this);
			btnFavorite.setOnClickListener(this);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Bundle args = getArguments();
			// Set by getDetailIntent; when absent, an empty info lets showBook call its getters
			// without null checks on info itself.
			info = args.getParcelable(SEARCH_RESULT_INFO);
			if (info == null) {
				info = new SearchResultInfo();
			}
			// When a URL set arrives with the arguments, no network request is made.
			urlInfo = (BookDetailUrlInfo) args.getSerializable("bookDetailUrlInfo");
			dxNumber = args.getString(DX_NUMBER);
			// Missing dxNumber and d fall back to the info's dxid and to the d parameter of its
			// detail URL.
			if (StringUtil.isEmpty(dxNumber)) {
				dxNumber = info.getDxid();
			}
			d = args.getString(D);
			if (StringUtil.isEmpty(d)) {
				d = getD(info.getDetailUrl());
			}
			// Draws what the arguments carry at once, before any load finishes.
			showBook();
			if (urlInfo == null && !StringUtil.isEmpty(dxNumber)) {
				String url;
				// Chinese is the default. BOOK_DETAIL_URL ends with "&", so dxNumber "123" and d
				// "x" give "...json=mjson&dxNumber=123&d=x"; the foreign template takes the same
				// two values through its %s slots.
				if (args.getBoolean(LANGUAGE, true)) {
					url = ScholarshipWebInterfaces.BOOK_DETAIL_URL + "dxNumber=" + dxNumber + "&d=" + d;
				} else {
					url = String.format(ScholarshipWebInterfaces.BOOK_DETAIL_URL_FOREIGN, dxNumber, d);
				}
				loadDetail(url);
			}
		}

		private void loadDetail(final String url) {
			vWait.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, Boolean>() {
				// Filled by the parser on the background thread and swapped into the fragment only
				// on success, so a failed load leaves the displayed book intact.
				private SearchResultInfo result = new SearchResultInfo();
				private List<BookDetailUrlInfo> urls = new ArrayList<BookDetailUrlInfo>();

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						JsonParser.getISBNDetailUrl(url, urls, result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Success means at least one URL set was parsed, even if an exception was
					// thrown after it.
					return urls.size() > 0;
				}

				@Override
				protected void onPostExecute(Boolean ok) {
					// Returns early when the fragment is no longer attached, since its views and
					// context may be gone.
					if (getActivity() == null) {
						return;
					}
					vWait.setVisibility(View.GONE);
					if (ok) {
						info = result;
						// Only the first of the returned URL sets is used.
						urlInfo = urls.get(0);
						showBook();
					} else {
						ToastManager.showTextToast(getActivity(), R.string.scholar_load_failed);
					}
				}
			}.execute();
		}

		private void showBook() {
			tvName.setText(info.getTitle());
			// notNull keeps a missing field from being formatted as the text "null".
			tvAuthor.setText(getString(R.string.scholar_author, notNull(info.getAuthor())));
			tvPublisher.setText(getString(R.string.scholar_publisher, notNull(info.getPublisher())));
			tvYear.setText(getString(R.string.scholar_year, notNull(info.getYear())));
			tvIsbn.setText("ISBN：" + notNull(info.getIsbn()));
			tvIntroduce.setText(info.getIntroduce());
			if (!StringUtil.isEmpty(info.getCoverUrl())) {
				SSImageLoader.getInstance().displayImage(info.getCoverUrl(), ivCover);
			}
			// Reading is enabled when either URL source has a non-empty read URL.
			btnRead.setEnabled(!StringUtil.isEmpty(getReadUrl()));
			btnHolding.setEnabled(urlInfo != null && !StringUtil.isEmpty(urlInfo.getGcurl()));
			isFavorite = ScholarshipManager.getInstance().isInFavorite(dxNumber);
			btnFavorite.setText(isFavorite ? R.string.scholar_remove_favorite : R.string.scholar_add_favorite);
		}

		/**
		 * Prefers the URL set's read link over the one in the book info.
		 */
		private String getReadUrl() {
			if (urlInfo != null && !StringUtil.isEmpty(urlInfo.getReadurl())) {
				return urlInfo.getReadurl();
			}
			return info.getReadUrl();
		}

		private static String notNull(String s) {
			return s == null ? "" : s;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnScholarDetailBack) {
				getActivity().finish();
			} else if (id == R.id.btnScholarRead) {
				openWebViewer(getActivity(), getReadUrl(), info.getTitle());
			} else if (id == R.id.btnScholarHolding) {
				openWebViewer(getActivity(), urlInfo.getGcurl(), getString(R.string.scholar_holding));
			} else if (id == R.id.btnScholarFavorite) {
				// Without a dxNumber there is no key to store the favorite under, so the click
				// does nothing.
				if (StringUtil.isEmpty(dxNumber)) {
					return;
				}
				RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();
				favoriteInfo.setNewsId(dxNumber);
				// The d value is stored in the favorite's article field alongside the dxNumber.
				favoriteInfo.setArticle(d);
				favoriteInfo.setTitle(info.getTitle());
				favoriteInfo.setAuthor(info.getAuthor());
				favoriteInfo.setIsbn(info.getIsbn());
				favoriteInfo.setCover(info.getCoverUrl());
				favoriteInfo.setAbstracts(info.getIntroduce());
				favoriteInfo.setPubData(info.getYear());
				favoriteInfo.setDetailUrl(info.getDetailUrl());
				favoriteInfo.setResourceType(FAVORITE_TYPE_BOOK);
				// Removes when already a favorite and adds otherwise; the local flag and button
				// text then flip without rereading the manager.
				if (isFavorite) {
					ScholarshipManager.getInstance().deleteFromFavorite(favoriteInfo);
					ToastManager.showTextToast(getActivity(), R.string.message_remove_from_favorite);
				} else {
					ScholarshipManager.getInstance().add2Favorite(favoriteInfo);
					ToastManager.showTextToast(getActivity(), R.string.message_add_to_favorite);
				}
				isFavorite = !isFavorite;
				btnFavorite.setText(isFavorite ? R.string.scholar_remove_favorite : R.string.scholar_add_favorite);
			}
		}
	}
}
