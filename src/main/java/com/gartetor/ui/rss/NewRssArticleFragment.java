/*
 * Shows one article in a WebView, using HTML it builds locally. onCreate reads the item, channel
 * and category from the arguments and opens the DAOs. onCreateView wires the buttons and starts
 * RSSDetailInfoLoadTask, whose result goes to showArticle. Font size, favorite and subscription
 * each have a method that updates storage and then the button; favorite and subscribe run async
 * tasks and refresh the UI in their callbacks. Page script reports image taps through the
 * ImageListener bridge, which posts to the UI thread to open the image screen.
 */
package com.gartetor.ui.rss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.logic.AddFavoriteTask;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.logic.RSSDetailInfoLoadTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

/**
 * 一篇文章(RSS文章或报纸文章)：在线取正文(已缓存或已收藏的直接读本地)，可调字号、收藏、订阅所在频道，
 * 点正文中的图片看大图。
 */
public class NewRssArticleFragment extends Fragment implements View.OnClickListener {

	/** 字号级别对应的网页缩放比例 */
	protected static final int[] TEXT_ZOOMS = { 85, 100, 120, 145 };

	/**
	 * 订阅文章所在频道后通知所在的 Activity
	 */
	public interface OnAddRssSubscriptionListener {
		/**
		 * Gets the channel just subscribed, its category, and the position returned by
		 * getOnItemClickPosition.
		 */
		void onAddChannel(RssChannelInfo channelInfo, String cataId, int position);

		int getOnItemClickPosition();
	}

	/**
	 * Channel id. When it is empty there is no site DAO and the subscribe button is hidden.
	 */
	protected String uuid;
	protected int position;
	protected String cataId;
	protected RssChannelItemInfo itemInfo;
	protected RssNewsDetailInfo detailInfo;

	protected WebView wvArticle;
	protected View pbWait;
	protected TextView tvFailed;
	protected TextView tvChannel;
	protected Button btnSubscribe;
	protected ImageView ivFontSize;
	protected ImageView ivFavorite;

	protected SqliteSiteDao siteDao;
	protected SqliteFavoriteDao favoriteDao;
	protected SqliteCollectionsDao collectionsDao;
	protected boolean isFavorite;
	/**
	 * Kept so onDestroyView can cancel a load that is still running.
	 */
	private RSSDetailInfoLoadTask loadTask;

	public static NewRssArticleFragment newInstance(String uuid, int position, RssChannelItemInfo itemInfo,
			String cataId) {
		NewRssArticleFragment fragment = new NewRssArticleFragment();
		fragment.setArguments(makeArguments(uuid, position, itemInfo, cataId));
		return fragment;
	}

	protected static Bundle makeArguments(String uuid, int position, RssChannelItemInfo itemInfo, String cataId) {
		Bundle args = new Bundle();
		args.putString("uuid", uuid);
		args.putInt("position", position);
		args.putParcelable("itemInfo", itemInfo);
		args.putString("cataId", cataId);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// itemInfo must be in the arguments, because the lines below use it without a null check.
		itemInfo = args.getParcelable("itemInfo");
		position = args.getInt("position");
		cataId = args.getString("cataId");
		// 文章自带频道id时以它为准(分享进来的文章只带了文章id)
		uuid = StringUtil.isEmpty(itemInfo.getChnlUuid()) ? args.getString("uuid") : itemInfo.getChnlUuid();
		// An empty category falls back to the item's own.
		if (StringUtil.isEmpty(cataId)) {
			cataId = itemInfo.getCataId();
		}
		Context context = getActivity().getApplicationContext();
		// The site DAO exists only when there is a channel id; otherwise siteDao stays null and is
		// passed to the load task as is.
		if (!StringUtil.isEmpty(uuid)) {
			siteDao = SqliteSiteDao.getInstance(context, uuid);
		}
		// Favorites are kept per user, keyed by the logged-in username.
		favoriteDao = SqliteFavoriteDao.getInstance(context, SaveLoginInfo.getUsername(context));
		collectionsDao = SqliteCollectionsDao.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rss_article_page, container, false);
		wvArticle = (WebView) view.findViewById(R.id.wvRssArticle);
		pbWait = view.findViewById(R.id.pbRssArticleWait);
		tvFailed = (TextView) view.findViewById(R.id.tvRssArticleFailed);
		tvChannel = (TextView) view.findViewById(R.id.tvRssArticleChannel);
		btnSubscribe = (Button) view.findViewById(R.id.btnRssArticleSubscribe);
		ivFontSize = (ImageView) view.findViewById(R.id.ivRssArticleFontSize);
		ivFavorite = (ImageView) view.findViewById(R.id.ivRssArticleFavorite);
		view.findViewById(R.id.ivRssArticleBack).setOnClickListener(this);
		tvFailed.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);
		ivFontSize.setOnClickListener(this);
		ivFavorite.setOnClickListener(this);
		ivFavorite.setImageResource(R.drawable.rss_uncollected);

		WebSettings settings = wvArticle.getSettings();
		settings.setJavaScriptEnabled(true);
		// This name must match window.imagelistner in the script that makeHtml writes.
		wvArticle.addJavascriptInterface(new ImageListener(), "imagelistner");
		tvChannel.setText(itemInfo.getSource());
		// Font size and subscribe state are set before loading because neither depends on the
		// article.
		resetFontSize();
		resetAddState();
		loadArticle();
		return view;
	}

	/**
	 * 取文章正文
	 */
	protected void loadArticle() {
		// Also the retry path from the failure text, so it resets both views and starts a new task
		// each time.
		pbWait.setVisibility(View.VISIBLE);
		tvFailed.setVisibility(View.GONE);
		loadTask = new RSSDetailInfoLoadTask(getActivity());
		loadTask.setSiteDao(siteDao);
		loadTask.setFavoriteDao(favoriteDao);
		loadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				showArticle((RssNewsDetailInfo) obj);
			}
		});
		loadTask.execute(itemInfo);
	}

	protected void showArticle(RssNewsDetailInfo detail) {
		// The task may finish after the view is gone. onDestroyView nulls wvArticle, so this check
		// drops late results.
		if (getActivity() == null || wvArticle == null) {
			return;
		}
		pbWait.setVisibility(View.GONE);
		// A null result or an empty body shows the failure text, which retries when tapped.
		if (detail == null || StringUtil.isEmpty(detail.getArticle())) {
			tvFailed.setVisibility(View.VISIBLE);
			return;
		}
		// The detail gets this page's channel, category and type, and falls back to the list item
		// for title and source, so a favorite saved from it carries the same data.
		detail.setChnlUuid(uuid);
		detail.setCataId(cataId);
		detail.setResourceType(itemInfo.getResourceType());
		if (StringUtil.isEmpty(detail.getTitle())) {
			detail.setTitle(itemInfo.getTitle());
		}
		if (StringUtil.isEmpty(detail.getSource())) {
			detail.setSource(itemInfo.getSource());
		}
		detailInfo = detail;
		tvChannel.setText(detail.getSource());
		// Marked as favorite if the loaded detail says so or the favorites table already has its
		// id.
		isFavorite = detail.isFavorite() || favoriteDao.exist(detail.getId());
		ivFavorite.setImageResource(isFavorite ? R.drawable.rss_collected : R.drawable.rss_uncollected);
		// With the article link as base URL, relative image paths in the body resolve against the
		// article's address.
		wvArticle.loadDataWithBaseURL(detail.getLink(), makeHtml(detail), "text/html", "utf-8", null);
	}

	/**
	 * 标题、来源和时间、正文，正文中的图片点了看大图
	 */
	protected String makeHtml(RssNewsDetailInfo detail) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"utf-8\"/>");
		sb.append("<meta name=\"viewport\" content=\"width=device-width\"/>");
		sb.append("<style>img{max-width:100%;height:auto;}</style></head><body>");
		// The title and the source line are HTML-escaped, while the body is inserted as markup so
		// it renders.
		sb.append("<h3>").append(TextUtils.htmlEncode(detail.getTitle() == null ? "" : detail.getTitle())).append("</h3>");
		StringBuilder from = new StringBuilder();
		if (!StringUtil.isEmpty(detail.getSource())) {
			from.append(detail.getSource()).append(' ');
		}
		if (!StringUtil.isEmpty(detail.getPubDate())) {
			from.append(detail.getPubDate());
		}
		sb.append("<p style=\"color:#888888\">").append(TextUtils.htmlEncode(from.toString())).append("</p>");
		sb.append("<div>").append(detail.getArticle()).append("</div>");
		// The script runs after the body, so every image already exists when its onclick is
		// attached. Each tap passes the image's src to the bridge.
		sb.append("<script>var imgs=document.getElementsByTagName('img');");
		sb.append("for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window.imagelistner.openImage(this.src);}}");
		sb.append("</script></body></html>");
		return sb.toString();
	}

	/**
	 * 按用户设置的字号级别显示
	 */
	public void resetFontSize() {
		if (wvArticle == null || getActivity() == null) {
			return;
		}
		// Example: level 2 gives TEXT_ZOOMS[2] = 120, i.e. 120% text zoom.
		wvArticle.getSettings().setTextZoom(TEXT_ZOOMS[getFontLevel()]);
	}

	protected UserSettingInfo getUserSetting() {
		String username = SaveLoginInfo.getUsername(getActivity());
		UserSettingInfo info = SqliteUserSettingDao.getInstance(getActivity().getApplicationContext()).get(username);
		// With no stored setting, a default at level 1 (100%) is used. It is saved only when
		// changeFontSize runs.
		if (info == null) {
			info = new UserSettingInfo();
			info.setUsername(username);
			info.setRssFontLevel(1);
		}
		return info;
	}

	protected int getFontLevel() {
		int level = getUserSetting().getRssFontLevel();
		// Out-of-range stored levels, e.g. -1 or 4, count as level 1.
		return level < 0 || level >= TEXT_ZOOMS.length ? 1 : level;
	}

	/**
	 * 字号依次变大，最大后回到最小；保存在用户设置中，其他文章页显示时跟着变
	 */
	protected void changeFontSize() {
		UserSettingInfo info = getUserSetting();
		// Wraps around: from level 3 it goes to (3+1)%4 = 0, the smallest zoom.
		int level = (getFontLevel() + 1) % TEXT_ZOOMS.length;
		info.setRssFontLevel(level);
		SqliteUserSettingDao.getInstance(getActivity().getApplicationContext()).insertOrUpdate(info);
		resetFontSize();
		String[] names = getResources().getStringArray(R.array.rss_font_size_names);
		// The names array is indexed by the new level, so it needs at least as many entries as
		// TEXT_ZOOMS.
		ToastManager.showTextToast(getActivity(), getString(R.string.rss_font_size_level, names[level]));
	}

	/**
	 * 按订阅表显示所在频道是否已订阅
	 */
	public void resetAddState() {
		if (btnSubscribe == null || getActivity() == null) {
			return;
		}
		if (StringUtil.isEmpty(uuid)) {
			btnSubscribe.setVisibility(View.GONE);
			return;
		}
		btnSubscribe.setVisibility(View.VISIBLE);
		// The channel counts as subscribed when the collections table has it for the current
		// school and user. The button is then disabled and relabeled.
		boolean added = collectionsDao.getSiteInfo(uuid, SaveLoginInfo.getSchoolId(getActivity()),
				SaveLoginInfo.getUsername(getActivity())) != null;
		btnSubscribe.setEnabled(!added);
		btnSubscribe.setText(added ? R.string.rss_subscribed : R.string.rss_subscribe);
	}

	protected RssChannelInfo makeChannelInfo() {
		RssChannelInfo channelInfo = new RssChannelInfo();
		channelInfo.setUuid(uuid);
		channelInfo.setChannel(itemInfo.getSource());
		channelInfo.setCataId(cataId);
		// Resource type 2 is kept as is; any other value is stored as 5.
		channelInfo.setResourceType(itemInfo.getResourceType() == 2 ? 2 : 5);
		channelInfo.setAddState(RssChannelInfo.ADDED);
		return channelInfo;
	}

	protected void addSubscription() {
		final Activity activity = getActivity();
		final RssChannelInfo channelInfo = makeChannelInfo();
		// Disabled at once against double taps. resetAddState in the callback enables it again
		// only if the channel is still not found.
		btnSubscribe.setEnabled(false);
		AddSubscriptionTask task = new AddSubscriptionTask(activity, collectionsDao);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				// Runs on whatever the task returns: it stores a new subscription version
				// timestamp and tells the host Activity only if that Activity implements the
				// listener.
				RssSharedData.saveSubscriptionVersion(activity, System.currentTimeMillis());
				if (activity instanceof OnAddRssSubscriptionListener) {
					OnAddRssSubscriptionListener listener = (OnAddRssSubscriptionListener) activity;
					listener.onAddChannel(channelInfo, cataId, listener.getOnItemClickPosition());
				}
				resetAddState();
			}
		});
		task.execute(channelInfo);
	}

	protected void changeFavorite() {
		if (detailInfo == null) {
			return;
		}
		// The target state is captured up front. isFavorite and the icon change only when the task
		// returns true, so a failed change leaves both as they were.
		final boolean add = !isFavorite;
		AddFavoriteTask task = new AddFavoriteTask(favoriteDao, add);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				if (getActivity() == null || !((Boolean) obj)) {
					return;
				}
				isFavorite = add;
				RssSharedData.saveFavoriteVersion(getActivity(), System.currentTimeMillis());
				ivFavorite.setImageResource(add ? R.drawable.rss_collected : R.drawable.rss_uncollected);
				ToastManager.showTextToast(getActivity(),
						getString(add ? R.string.message_add_to_favorite : R.string.message_remove_from_favorite));
			}
		});
		task.execute(detailInfo);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivRssArticleBack) {
			getActivity().onBackPressed();
		} else if (id == R.id.tvRssArticleFailed) {
			loadArticle();
		} else if (id == R.id.btnRssArticleSubscribe) {
			addSubscription();
		} else if (id == R.id.ivRssArticleFontSize) {
			changeFontSize();
		} else if (id == R.id.ivRssArticleFavorite) {
			changeFavorite();
		}
	}

	/**
	 * 点了正文中的图片
	 */
	protected void openImage(String url) {
		// The tapped URL goes in the "imgUrl" extra, and the animation pair fades the image screen
		// in.
		Intent intent = new Intent(getActivity(), RssImageActivity.class);
		intent.putExtra("imgUrl", url);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
	}

	class ImageListener {
		@JavascriptInterface
		public void openImage(final String url) {
			// Bridge calls arrive off the main thread. A detached fragment ignores them; otherwise
			// the work is posted to the UI thread.
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewRssArticleFragment.this.openImage(url);
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels a running load and nulls the WebView, so a result that still arrives is dropped
		// by showArticle.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		wvArticle = null;
		super.onDestroyView();
	}
}
