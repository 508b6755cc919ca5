/*
 * A search screen that turns typed text into a search for the chosen channel. The base class calls
 * doSearch. Unless the launching intent asks the screen to just close, the text is URL-encoded as
 * UTF-8 and routed by selectedChannel to one of three places: a newspaper list, a book library
 * search or an audio results screen. The hint text also follows the channel unless the intent
 * supplies its own.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.gartetor.WebInterfaces;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.belvoro.zhangshangyutu.bookstore.SearchOpdsResultActivity;
import com.gartetor.bookstore.util.OpdsLibrariesManager;
import com.gartetor.scholarship.ui.AbstractSearchChannelActivity;
import com.gartetor.ui.contentcenter.NPCommonListFragmentActivity;
import com.belvoro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ContentSearchActivity extends AbstractSearchChannelActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void doSearch(String cont) {
		super.doSearch(cont);
		// When the caller sets isSearchOut, only the base search step runs and the screen is
		// marked to finish, so no channel search starts here.
		boolean isSearchOut = getIntent().getBooleanExtra("isSearchOut", false);
		if (isSearchOut) {
			setFinish(true);
		} else {
			String keyWord = null;
			try {
				// Encoding makes the keyword fit in a URL (for example, a space becomes "+"), and
				// each channel receives this same encoded form.
				keyWord = URLEncoder.encode(cont, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 9: 报纸, 8: 图书, 10: 音频
			if (selectedChannel == 9) {
				searchNp(keyWord, WebInterfaces.RSS_NP_SEARCH_URL);
			}  else if (selectedChannel == 8) {
				searchBook(keyWord);
			} else if (selectedChannel == 10) {
				searchAudio(keyWord);
			}
		}
	}

	private void searchNp(String keyWord, String searchPath) {

		Intent intent = new Intent(this, NPCommonListFragmentActivity.class);
		Bundle bunlde = new Bundle();
		bunlde.putString("requestUrl", WebInterfaces.RSS_NP_SEARCH_URL);
		bunlde.putString("keyWord", keyWord);
		bunlde.putBoolean("isSearch", true);
		intent.putExtra("bundle", bunlde);
		startActivityWithAnim(intent, WebInterfaces.RSS_NP_SEARCH_URL);
	}


	private void searchBook(String keyWord) {
		// The "lib" extra supplies the library whose search URL template and type drive the branch
		// below.
		OpdsLibraryInfo libInfo = getIntent().getParcelableExtra("lib");
		String searchPath = libInfo.getSearchUrl();
		// A library type above zero opens a results screen and passes it the library and keyword.
		// Otherwise the keyword is formatted into the URL template, returned to the caller as
		// "searchPath", and this screen closes.
		if (OpdsLibrariesManager.getLibType(libInfo) > 0) {
			Intent intent = new Intent(this, SearchOpdsResultActivity.class);
			intent.putExtra("channel", selectedChannel);
			intent.putExtra("lib", libInfo);
			intent.putExtra("keyWord", keyWord);
			startActivityWithAnim(intent, searchPath);
		} else {
			searchPath = String.format(searchPath, keyWord);
			Intent intent = new Intent();
			intent.putExtra("searchPath", searchPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void searchAudio(String keyWord) {
		Intent intent = new Intent(this, AudioSearchResultActivity.class);
		intent.putExtra("keyWord", keyWord);
		String searchPath = WebInterfaces.AUDIO_SEARCH_URL;
		startActivityWithAnim(intent, searchPath);
	}

	@Override
	protected String getHintText() {
		String hint = getIntent().getStringExtra("hint");
		if (hint == null) {
			// The book keyword prompt is the fallback for any channel other than 8, 9 or 10, and
			// channel 8 uses the library search hint instead.
			int res = R.string.please_input_book_keyword;
			if (selectedChannel == 9) {
				res = R.string.please_input_rss_newspaper_name;
			} else if (selectedChannel == 10) {
				res = R.string.please_input_audio_keywords;
			} else if (selectedChannel == 8) {
				res = R.string.opds_search_hint;
			}
			hint = getString(res);
		}
		return hint;
	}
}
