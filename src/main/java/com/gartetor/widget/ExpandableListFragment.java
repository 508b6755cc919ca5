/*
 * Fragment that hosts an ExpandableListView from the subclass's layout and switches between a
 * progress container and the list container. ensureList() looks the views up lazily once the
 * content view exists, and it registers this fragment as the child-click and group expand/collapse
 * listener. Every public accessor calls ensureList() first. An adapter set before the view exists
 * is kept and applied later, and until the first adapter arrives the progress container is shown
 * if the layout has one. onDestroyView drops the view references so the next view is looked up
 * again, while the adapter and the empty text are kept.
 */
package com.gartetor.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * 与 ListFragment 相同用法、承载 ExpandableListView 的 Fragment。
 * 子类的布局里：列表 id 为 android.R.id.list，空视图、进度容器、列表容器的 id 分别改为
 * INTERNAL_EMPTY_ID、INTERNAL_PROGRESS_CONTAINER_ID、INTERNAL_LIST_CONTAINER_ID。
 * 子类覆盖 onChildClick / onGroupExpand / onGroupCollapse 处理列表事件。
 */
public class ExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
	/**
	 * These are the ids the layout must give the empty view, the progress container and the list
	 * container for ensureList() to find them.
	 */
	static final int INTERNAL_EMPTY_ID = 0x00ff0001;
	static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
	static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

	private ExpandableListAdapter mAdapter;
	private ExpandableListView mList;
	private View mEmptyView;
	private View mProgressContainer;
	private View mListContainer;
	private CharSequence mEmptyText;
	private boolean mListShown;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ensureList();
	}

	@Override
	public void onDestroyView() {
		mList = null;
		mListShown = false;
		mEmptyView = mProgressContainer = mListContainer = null;
		super.onDestroyView();
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		boolean hadAdapter = mAdapter != null;
		mAdapter = adapter;
		if (mList != null) {
			mList.setAdapter(adapter);
			// Only the first adapter switches from progress to list; replacing an existing adapter
			// leaves visibility as it is.
			if (!mListShown && !hadAdapter) {
				setListShownNoAnimation(true);
			}
		}
	}

	public ExpandableListView getListView() {
		ensureList();
		return mList;
	}

	public void setEmptyText(CharSequence text) {
		ensureList();
		if (mEmptyView instanceof TextView) {
			((TextView) mEmptyView).setText(text);
		}
		mEmptyText = text;
	}

	/** 显示列表（true）或进度（false） */
	public void setListShownNoAnimation(boolean shown) {
		ensureList();
		// Without a progress container there is nothing to toggle, so the call fails.
		if (mProgressContainer == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		mListContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	private void ensureList() {
		if (mList != null) {
			return;
		}
		View root = getView();
		// Before onViewCreated or after onDestroyView there is no root view to search.
		if (root == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		mEmptyView = root.findViewById(INTERNAL_EMPTY_ID);
		if (mEmptyView == null) {
			// Falls back to the standard empty id when the layout has no INTERNAL_EMPTY_ID view.
			mEmptyView = root.findViewById(android.R.id.empty);
		}
		mProgressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
		mListContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
		View rawListView = root.findViewById(android.R.id.list);
		if (!(rawListView instanceof ExpandableListView)) {
			throw new RuntimeException(
					"Your content must have a ExpandableListView whose id attribute is 'android.R.id.list'");
		}
		mList = (ExpandableListView) rawListView;
		if (mEmptyView != null) {
			if (mEmptyText != null && mEmptyView instanceof TextView) {
				((TextView) mEmptyView).setText(mEmptyText);
			}
			mList.setEmptyView(mEmptyView);
		}
		// Marking the list as shown here means re-applying the adapter below does not change
		// visibility. It also means setListShownNoAnimation(false) below actually switches to the
		// progress container.
		mListShown = true;
		mList.setOnChildClickListener(this);
		mList.setOnGroupExpandListener(this);
		mList.setOnGroupCollapseListener(this);
		if (mAdapter != null) {
			ExpandableListAdapter adapter = mAdapter;
			// Clearing mAdapter makes setListAdapter treat the stored adapter as the first one.
			mAdapter = null;
			setListAdapter(adapter);
		} else if (mProgressContainer != null) {
			setListShownNoAnimation(false);
		}
	}
}
