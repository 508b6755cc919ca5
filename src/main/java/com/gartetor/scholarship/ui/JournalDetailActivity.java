/*
 * Hosts JournalDetailFragment, which shows one journal article and adds it to or removes it from
 * favorites. The fragment starts either from a favorite's SearchResultInfo and its detail URL, or
 * from a dxNumber and d, from which it formats the Chinese or foreign detail URL. It draws what it
 * has, then fetches the detail in an AsyncTask whenever the URL is non-empty and redraws on
 * success. It shares the detail layout with BookDetailActivity, hiding the cover, ISBN and holding
 * views, and reuses that class's getD and openWebViewer.
 */
package com.gartetor.scholarship.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.ToastManager;

/**
 * 期刊文章详细信息：篇名、作者、刊名、年份期号、摘要、阅读全文，加入/移出收藏
 * 按 dxNumber、d 取（分享、消息），或显示收藏中的文章（searchResultInfo、isFromFavorite）
 */
public class JournalDetailActivity extends DefaultFragmentActivity {

	public static final String D = "d";
	/**
	 * The key string is "dxNumber", unlike BookDetailActivity's "dxNumberUrl".
	 */
	public static final String DX_NUMBER = "dxNumber";
	/** 从哪里打开：3 分享链接或消息 */
	public static final String KEY_FROM_WHERE = "fromWhere";
	/** 是否中文期刊（boolean，默认是） */
	public static final String LANGUAGE = "JournalDetailActivity_lanuage_chinese";

	/** 收藏中的资源类型：期刊 */
	public static final int FAVORITE_TYPE_JOURNAL = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; a restored fragment already carries these arguments.
		if (savedInstanceState == null) {
			JournalDetailFragment fragment = new JournalDetailFragment();
			fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	public static class JournalDetailFragment extends Fragment implements View.OnClickListener {

		private SearchResultInfo info;
		private String d;
		private boolean isFavorite;

		private View vWait;
		private TextView tvName, tvAuthor, tvKname, tvYear, tvIntroduce;
		private Button btnRead, btnFavorite;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.scholar_detail, container, false);
			((TextView) view.findViewById(R.id.tvScholarDetailHeader)).setText(R.string.scholar_journal_detail);
			view.findViewById(R.id.btnScholarDetailBack).setOnClickListener(this);
			view.findViewById(R.id.ivScholarCover).setVisibility(View.GONE);
			view.findViewById(R.id.tvScholarIsbn).setVisibility(View.GONE);
			view.findViewById(R.id.btnScholarHolding).setVisibility(View.GONE);
			vWait = view.findViewById(R.id.llScholarDetailWait);
			tvName = (TextView) view.findViewById(R.id.tvScholarName);
			tvAuthor = (TextView) view.findViewById(R.id.tvScholarAuthor);
			// The layout's publisher line is reused to show the journal name.
			tvKname = (TextView) view.findViewById(R.id.tvScholarPublisher);
			tvYear = (TextView) view.findViewById(R.id.tvScholarYear);
			tvIntroduce = (TextView) view.findViewById(R.id.tvScholarIntroduce);
			btnRead = (Button) view.findViewById(R.id.btnScholarRead);
			btnFavorite = (Button) view.findViewById(R.id.btnScholarFavorite);
			btnRead.setOnClickListener(this);
			btnFavorite.setOnClickListener(this);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Bundle args = getArguments();
			String url = null;
			// When "isFromFavorite" is true the "searchResultInfo" argument is expected, since
			// info is used at once.
			if (args.getBoolean("isFromFavorite")) {
				info = args.getParcelable("searchResultInfo");
				url = info.getDetailUrl();
				// d is recovered from the stored detail URL, or "" when it has none.
				d = BookDetailActivity.getD(url);
			} else {
				info = new SearchResultInfo();
				info.setDxid(args.getString(DX_NUMBER));
				d = args.getString(D);
				// The two %s slots take the dxid first and then d.
				url = String.format(args.getBoolean(LANGUAGE, true) ? ScholarshipWebInterfaces.JOURNAL_DETAIL_URL
						: ScholarshipWebInterfaces.JOURNAL_DETAIL_URL_FOREIGN, info.getDxid(), d);
			}
			showArticle();
			// The URL can be empty only on the favorite path, when the saved info has no detail
			// URL; then nothing is loaded.
			if (!StringUtil.isEmpty(url)) {
				loadDetail(url);
			}
		}

		private void loadDetail(final String url) {
			vWait.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, Boolean>() {
				private SearchResultInfo result = new SearchResultInfo();

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// The parser's own boolean decides success; an exception counts as
						// failure.
						return JsonParser.getArticleDetail(url, result);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean ok) {
					if (getActivity() == null) {
						return;
					}
					vWait.setVisibility(View.GONE);
					if (ok) {
						// The whole info is replaced, so the dxid used for the favorite key now
						// comes from the parsed result.
						info = result;
						showArticle();
					} else {
						ToastManager.showTextToast(getActivity(), R.string.scholar_load_failed);
					}
				}
			}.execute();
		}

		private void showArticle() {
			tvName.setText(info.getTitle());
			tvAuthor.setText(getString(R.string.scholar_author, notNull(info.getAuthor())));
			tvKname.setText(getString(R.string.scholar_kname, notNull(info.getKname())));
			// Year and issue are joined by a space; a missing part becomes empty, e.g. "2015 "
			// when there is no issue.
			tvYear.setText(getString(R.string.scholar_year, notNull(info.getYear()) + " " + notNull(info.getQiHao())));
			tvIntroduce.setText(info.getIntroduce());
			btnRead.setEnabled(!StringUtil.isEmpty(info.getReadUrl()));
			// Favorite state is looked up by the article's dxid on every redraw.
			isFavorite = ScholarshipManager.getInstance().isInFavorite(info.getDxid());
			btnFavorite.setText(isFavorite ? R.string.scholar_remove_favorite : R.string.scholar_add_favorite);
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
				BookDetailActivity.openWebViewer(getActivity(), info.getReadUrl(), info.getTitle());
			} else if (id == R.id.btnScholarFavorite) {
				// Without a dxid there is no key to store the favorite under, so the click does
				// nothing.
				if (StringUtil.isEmpty(info.getDxid())) {
					return;
				}
				RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();
				favoriteInfo.setNewsId(info.getDxid());
				favoriteInfo.setArticle(d);
				favoriteInfo.setTitle(info.getTitle());
				favoriteInfo.setAuthor(info.getAuthor());
				favoriteInfo.setAbstracts(info.getIntroduce());
				favoriteInfo.setPubData(info.getYear());
				favoriteInfo.setDetailUrl(info.getDetailUrl());
				favoriteInfo.setResourceType(FAVORITE_TYPE_JOURNAL);
				// Removes when already a favorite and adds otherwise; the flag and button text
				// then flip without rereading the manager.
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
