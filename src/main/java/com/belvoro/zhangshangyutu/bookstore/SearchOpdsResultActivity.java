/*
 * Shows OPDS search or series results by placing a BookListFragment in the container and passing
 * it intent extras. The title comes from the library in the "lib" extra, or from the "title" extra
 * when no library is given. The back button, the system back key and a right fling all finish with
 * the same slide-out animation.
 */
package com.belvoro.zhangshangyutu.bookstore;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.belvoro.zhangshangyutu.R;

public class SearchOpdsResultActivity extends DefaultFragmentActivity implements
		View.OnClickListener {
	private GestureDetector gestureDetector;
	private GestureRelativeLayout subscriptionContentConter;
	
	private TextView tvTitle;
	private ImageView btnBack;
	private BookListFragment bookListFragment;
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store_search);
		injectView();//绑定控件
		setData();//填充数据
	}
	
	private void injectView() {
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
		// Hooks a right fling on the content layout to close the screen, the same as the back
		// button.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			public void onFling2RightDetected() {
				SearchOpdsResultActivity.this.finish();
				SearchOpdsResultActivity.this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			}
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
	}
	
	private void setData() {
		// The presence of "lib" alone decides isSearch; it is also the source of the title.
		OpdsLibraryInfo lib = (OpdsLibraryInfo) this.getIntent().getParcelableExtra("lib");
		
		String keyWord = this.getIntent().getStringExtra("keyWord");
		
		// -1 marks an absent seriesId, so the fragment receives it only when the intent supplied a
		// value of 0 or more.
		int seriesId = this.getIntent().getIntExtra("seriesId", -1);
		
		boolean isSearch = lib != null;
		if(isSearch){
			tvTitle.setText(lib.getTitle());
		}else {
			String booktitle=getIntent().getStringExtra("title");
			tvTitle.setText(booktitle);
		}
		
		fm = getSupportFragmentManager();
		// After recreation the fragment manager already holds the fragment, so it is reused and
		// not added a second time.
		if (fm.findFragmentById(R.id.nFragContainer) instanceof BookListFragment) {
			bookListFragment = (BookListFragment) fm.findFragmentById(R.id.nFragContainer);
			return;
		}
		bookListFragment = new BookListFragment();
		Bundle bundle = new Bundle();
		// The fragment reads its query from searchUrl plus the optional keyWord and seriesId
		// arguments.
		bundle.putString("searchUrl", getIntent().getStringExtra("searchPath"));
		bundle.putBoolean("isSearch", isSearch);
		
		if(keyWord != null) {
			bundle.putString("keyWord", keyWord);
		}
		if( seriesId > -1) {
			bundle.putInt("seriesId", seriesId);
		}
		bookListFragment.setArguments(bundle);
		fm.beginTransaction().add(R.id.nFragContainer, bookListFragment)
				.commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.scale_in_left,
					R.anim.slide_out_right);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Skips the default back handling so the custom exit animation is always applied.
		finish();
		overridePendingTransition(R.anim.scale_in_left,
				R.anim.slide_out_right);
	}
}
