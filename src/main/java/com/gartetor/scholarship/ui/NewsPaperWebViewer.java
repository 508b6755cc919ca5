/*
 * Shows one newspaper article. It puts the intent's "title" on screen at once and fetches the
 * article from the "jsonurl" extra on a background task. When the fetch succeeds, the fetched
 * title, the source line and the HTML body replace the placeholder; when it fails, a toast is
 * shown and the placeholder title stays.
 */
package com.gartetor.scholarship.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.ToastManager;

/**
 * 报纸文章：按 jsonurl 取文章，显示标题、报纸与日期、正文
 */
public class NewsPaperWebViewer extends DefaultActivity implements View.OnClickListener {

	private TextView tvTitle;
	private TextView tvSource;
	private WebView wvContent;
	private View vWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholar_newspaper_viewer);
		tvTitle = (TextView) findViewById(R.id.tvNpTitle);
		tvSource = (TextView) findViewById(R.id.tvNpSource);
		wvContent = (WebView) findViewById(R.id.wvNpContent);
		vWait = findViewById(R.id.llNpWait);
		findViewById(R.id.btnNpBack).setOnClickListener(this);
		tvTitle.setText(getIntent().getStringExtra("title"));
		loadArticle(getIntent().getStringExtra("jsonurl"));
	}

	/**
	 * The wait view is shown before the task starts and hidden in onPostExecute on both paths, so
	 * it never stays up after a result arrives.
	 */
	private void loadArticle(final String url) {
		vWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Boolean>() {
			// Filled by JsonParser.getArticleDetail on the worker thread and read only in
			// onPostExecute, which runs after doInBackground finishes.
			private SearchResultInfo article = new SearchResultInfo();

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					return JsonParser.getArticleDetail(url, article);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				vWait.setVisibility(View.GONE);
				if (!ok) {
					ToastManager.showTextToast(NewsPaperWebViewer.this, R.string.scholar_load_failed);
					return;
				}
				tvTitle.setText(article.getTitle());
				// Newspaper name and year are joined with two spaces, for example "Daily  2010".
				tvSource.setText(article.getFrom() + "  " + article.getYear());
				// The request url is the base URL, so relative links and images inside the article
				// body resolve against the article's own address.
				wvContent.loadDataWithBaseURL(url, article.getContent(), "text/html", "utf-8", null);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNpBack) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
