/*
 * Lists book categories loaded from the URL in the "cateUrl" extra and opens the next level when
 * one is tapped. Each category is a map of strings: "name" is shown, while "id" and "leaf" drive
 * navigation. Tapping a leaf opens SearchBookActivity with the category id. Any other category
 * opens another CategoryActivity for URL_BOOK_CATE with a cataid query, so each level sits on the
 * back stack as its own activity.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分类浏览（cateUrl 给出的一级分类）：有下级的分类再进入下一级，末级分类列出该类图书
 */
public class CategoryActivity extends DefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list of the SimpleAdapter; it is changed only on the main thread in onPostExecute,
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> categories = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private View vWait;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholar_book_list);
		((TextView) findViewById(R.id.tvScholarTitle)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btnScholarBack).setOnClickListener(this);
		vWait = findViewById(R.id.llScholarWait);
		tvEmpty = (TextView) findViewById(R.id.tvScholarEmpty);
		ListView lvCategory = (ListView) findViewById(R.id.lvScholarBooks);
		// Binds each map's "name" value to the single text view of the built-in one-line row
		// layout.
		adapter = new SimpleAdapter(this, categories, android.R.layout.simple_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 });
		lvCategory.setAdapter(adapter);
		lvCategory.setOnItemClickListener(this);
		loadCategories(getIntent().getStringExtra("cateUrl"));
	}

	private void loadCategories(final String cateUrl) {
		vWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				try {
					// Fetching and parsing run off the main thread; an exception becomes null,
					// which onPostExecute reports as a load failure.
					return JsonParser.getBookCategories(cateUrl);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				vWait.setVisibility(View.GONE);
				// null and an empty list differ: null shows the failure toast, while an empty list
				// shows the empty text.
				if (result == null) {
					ToastManager.showTextToast(CategoryActivity.this, R.string.scholar_load_failed);
					return;
				}
				// Results are appended, as the list is loaded once per activity.
				categories.addAll(result);
				adapter.notifyDataSetChanged();
				tvEmpty.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> category = categories.get(position);
		Intent intent;
		// Only the string "1" marks a leaf; a missing "leaf" value is null and opens another
		// category level.
		if ("1".equals(category.get("leaf"))) {
			intent = new Intent(this, SearchBookActivity.class);
			intent.putExtra("cataId", category.get("id"));
		} else {
			intent = new Intent(this, CategoryActivity.class);
			// The channel extra is passed down to every deeper level.
			intent.putExtra("channel", getIntent().getStringExtra("channel"));
			intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_BOOK_CATE + "?cataid=" + category.get("id"));
		}
		// The tapped category's name becomes the title of the next screen.
		intent.putExtra("title", category.get("name"));
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnScholarBack) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
