/*
 * Binds a list of BookReview objects to rows of a given layout, by default book_review_list_item,
 * with a name line and a detail line. Each inflated row keeps its TextViews in a holder stored as
 * its tag, so reused rows skip the findViewById lookups.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookReview;

import java.util.List;

public class BookReviewAdapter extends BaseAdapter {
	
	private Context context;
	private List<BookReview> list;
	private LayoutInflater layoutInflater;
	private int itemLayout;

	public BookReviewAdapter(Context context, List<BookReview> list, int itemLayout) {
		this.context = context;
		this.list = list;
		this.itemLayout = itemLayout;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public BookReviewAdapter(Context context, List<BookReview> list) {
		this(context, list, R.layout.book_review_list_item);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();

			convertView = layoutInflater.inflate(itemLayout, null);
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			listItemView.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		BookReview bookReview = list.get(position);
		// An empty or null username falls back to the numeric user id, shown as text.
		if (bookReview.getUsername() != null && !bookReview.getUsername().equals("")) {
			listItemView.tvTitle.setText(bookReview.getUsername());
		} else {
			listItemView.tvTitle.setText(bookReview.getUserId()+"");
		}
		if (bookReview.getDetail() != null && !bookReview.getDetail().equals("")) {
			listItemView.tvDetail.setText(bookReview.getDetail());
		} else {
			// Setting an empty string clears text left from the review a reused row showed before.
			listItemView.tvDetail.setText("");
		}
		
		return convertView;
	}
	
	class ListItemView {
		public TextView tvTitle;
		public TextView tvDetail;
		public TextView tvDate;
	}
}
