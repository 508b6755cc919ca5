/*
 * Shows the books of one catalogue category, named by the "cataName" intent extra, under that name
 * as the title. It builds a category search URL from the "bookType" extra and hands it, with the
 * URL-encoded category name, to a BookListFragment that does the listing. On recreation it reuses
 * the fragment already in the container instead of adding another. Leaving the screen, by the back
 * button or by a rightward fling over the content layout, ends the activity with a slide-out
 * animation.
 */
package com.belvoro.zhangshangyutu.bookstore;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.belvoro.zhangshangyutu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BookCateDetailInfoActivity extends DefaultFragmentActivity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageView btnBack;
	private FragmentManager fm;
	private GestureRelativeLayout subscriptionContentConter;
	private GestureDetector gestureDetector;
	private BookListFragment bookListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_book_detail);
		// The order matters: initListener needs btnBack from injectView, and initDate needs
		// tvTitle.
		injectView();
		initListener();
		initDate();
	}

	private void injectView() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (ImageView) findViewById(R.id.btnBack);
	}

	private void initListener() {
		btnBack.setOnClickListener(this);
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		// A rightward fling closes the screen the same way as the back button.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				finish();
				overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			}
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
	}

	private void initDate() {
		String cataName = getIntent().getStringExtra("cataName");
		// When the extra is absent, the type defaults to 1, so the prefix is formatted with "1".
		int bookType = getIntent().getIntExtra("bookType", 1);
		String searchByCategoryUrl = String.format(BookWebInterfaces.BOOK_STORE_SEAECH_CATEGORY_PRE, "" + bookType)
				+ BookWebInterfaces.BOOK_STORE_SEAECH_CATEGORY_END;

		tvTitle.setText(cataName);
		fm = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the earlier fragment, so
		// reuse it rather than stacking a second list in the container.
		if (fm.findFragmentById(R.id.nFrangentContainer) instanceof BookListFragment) {
			bookListFragment = (BookListFragment) fm.findFragmentById(R.id.nFrangentContainer);
			return;
		}
		bookListFragment = new BookListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("searchUrl", searchByCategoryUrl);
		bundle.putBoolean("isSearch", false);
		String keyWord = cataName;
		try {
			// If encoding fails, the unencoded category name is passed instead.
			keyWord = URLEncoder.encode(cataName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		bundle.putString("keyWord", keyWord);
		bookListFragment.setArguments(bundle);
		fm.beginTransaction().add(R.id.nFrangentContainer, bookListFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
