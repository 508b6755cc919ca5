/*
 * Shows one older-format article, either from body text already stored on the channel item or by
 * running a detail-load task, and hands the result to the inherited showArticle. It relies on
 * state kept by NewRssArticleFragment: itemInfo, detailInfo, the wait and failure views, the two
 * DAOs and the subscribe button. Tapping an image opens a viewer over every image in the article
 * body, in body order, using the locally cached copy of each.
 */
package com.gartetor.ui.rss;

import android.content.Intent;
import android.view.View;

import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.logic.NPDetailInfoLoadTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.elnoren.core.util.StringUtil;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 旧版(version 0)文章：正文已存在本地(离线下载或旧的收藏)，直接显示；
 * 没有时按文章地址取正文，无网络时读站点缓存。图片从本地缓存看大图。
 */
public class RssArticleFragment extends NewRssArticleFragment {

	/**
	 * Group 1 captures the value of each img tag's src attribute, quoted with either quote type;
	 * matching ignores case, so IMG and Src also match.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Passes null as the fourth argument to makeArguments, and the channel uuid, list position and
	 * item go into the fragment arguments.
	 */
	public static RssArticleFragment newInstance(String uuid, int position, RssChannelItemInfo itemInfo) {
		RssArticleFragment fragment = new RssArticleFragment();
		fragment.setArguments(makeArguments(uuid, position, itemInfo, null));
		return fragment;
	}

	@Override
	protected void loadArticle() {
		// Stored body text is enough to render, so the item's fields are copied into a detail
		// object and shown without any network task.
		if (!StringUtil.isEmpty(itemInfo.getArticle())) {
			RssNewsDetailInfo detail = new RssNewsDetailInfo();
			detail.setId(itemInfo.getId());
			detail.setTitle(itemInfo.getTitle());
			detail.setPubDate(itemInfo.getPubDate());
			detail.setDescription(itemInfo.getDescription());
			detail.setSource(itemInfo.getSource());
			detail.setSourceUrl(itemInfo.getSourceUrl());
			detail.setLink(itemInfo.getLink());
			detail.setAdrCover(itemInfo.getAdrCover());
			detail.setIphCover(itemInfo.getIphCover());
			detail.setVersion(itemInfo.getVersion());
			detail.setArticle(itemInfo.getArticle());
			showArticle(detail);
			return;
		}
		// No stored body: show the spinner, clear any earlier failure text, and let the task find
		// the body; its result is cast to RssNewsDetailInfo.
		pbWait.setVisibility(View.VISIBLE);
		tvFailed.setVisibility(View.GONE);
		NPDetailInfoLoadTask task = new NPDetailInfoLoadTask(getActivity(), itemInfo);
		task.setSiteDao(siteDao);
		task.setFavoriteDao(favoriteDao);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				showArticle((RssNewsDetailInfo) obj);
			}
		});
		task.execute();
	}

	@Override
	public void resetAddState() {
		// Subscribing is not offered here, so the button is hidden instead of updated; the null
		// check covers a call made before the button exists.
		if (btnSubscribe != null) {
			btnSubscribe.setVisibility(View.GONE);
		}
	}

	/**
	 * 按正文中图片的顺序翻看本地缓存的图片
	 */
	@Override
	protected void openImage(String url) {
		List<String> paths = new ArrayList<String>();
		int imagePosition = 0;
		if (detailInfo != null) {
			// Assumes detailInfo's article text is not null whenever detailInfo is set.
			Matcher m = IMG_SRC.matcher(detailInfo.getArticle());
			while (m.find()) {
				String src = m.group(1);
				// The tapped URL may be absolute while src is relative, so a suffix match also
				// counts. Example: srcs a.jpg and b.jpg, tapped …/b.jpg gives position 1, because
				// paths.size() is read before that path is added.
				if (url.endsWith(src) || src.equals(url)) {
					imagePosition = paths.size();
				}
				paths.add(ResourcePathGenerator.getLocalImagePathByEncodeUrlMd5(src));
			}
		}
		// No detail yet or no img tags in the body: fall back to the superclass viewer.
		if (paths.size() == 0) {
			super.openImage(url);
			return;
		}
		Intent intent = new Intent(getActivity(), RssChannelContentImageActivity.class);
		intent.putExtra("imageuris", paths.toArray(new String[paths.size()]));
		intent.putExtra("imageposition", imagePosition);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
	}
}
