/*
 * Shows the saved search keywords of one channel in a list and keeps that list and the SQLite
 * store in step as keywords are searched, tapped or deleted. onCreateView finds the views, then
 * onActivityCreated reads the channel, loads its entries through the DAO and wires the adapter and
 * listeners. Tapping a row hands its keyword to the host activity through DoSearchCallback.
 * updateSearchHistory moves a repeated keyword to the top with a higher count or inserts a new one
 * there. The row delete icon and the clear button remove entries from both the list and the store.
 */
package com.gartetor.cloud.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.cloud.dao.SqliteSearchHistoryDao;
import com.gartetor.ui.AbsListAdapter;
import com.gartetor.util.L;

import java.util.LinkedList;
import java.util.List;

public class SearchHistoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private View vSearchHistory;
	private Button btnClearHistory;
	private ListView lvSearchHistory;

	private int selectedChannel;
	private List<SearchHistory> searchHistoryList;
	private SearchHistoryAdapter searchHistoryAdapter;
	private SqliteSearchHistoryDao searchHistoryDao;
	private DoSearchCallback callback;
	

	public SearchHistoryFragment()
	{	}
	
	/**
	 * The channel is also put in the arguments bundle, because Android rebuilds fragments with the
	 * no-argument constructor and restores only their arguments; onActivityCreated reads it back
	 * from there.
	 */
	public SearchHistoryFragment(int selectedChannel)
	{
		this.selectedChannel = selectedChannel;
		Bundle args = new Bundle();
		args.putInt("channel", selectedChannel);
		setArguments(args);
	}
	
	public static Fragment newInstance(int selectedChannel)
	{
		Fragment fragment = new SearchHistoryFragment(selectedChannel);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_clear_histroy, container, false);
		lvSearchHistory = (ListView) view.findViewById(R.id.lvSearchHistory);
		vSearchHistory = view.findViewById(R.id.llSearchHistory);
		btnClearHistory = (Button) view.findViewById(R.id.btnClearHistory);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		selectedChannel = getArguments().getInt("channel");
		btnClearHistory.setOnClickListener(this);
		
		searchHistoryDao = SqliteSearchHistoryDao.getInstance(getActivity().getApplicationContext());
		searchHistoryList = new LinkedList<SearchHistory>();
		// Must follow the DAO assignment above, since getSearchHistory queries the DAO.
		getSearchHistory(searchHistoryList);	
		searchHistoryAdapter = new SearchHistoryAdapter(getActivity(), searchHistoryList);
		lvSearchHistory.setAdapter(searchHistoryAdapter);
		lvSearchHistory.setOnItemClickListener(this);
		// The whole history block, clear button included, is hidden when the channel has no stored
		// entries.
		if(searchHistoryList.size() == 0)
		{
			vSearchHistory.setVisibility(View.GONE);
		}
		else
		{
			vSearchHistory.setVisibility(View.VISIBLE);			
		}
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if(viewId == R.id.btnClearHistory)
		{
			searchHistoryList.clear();
			// Removes every stored entry for the current channel, not just the rows that are
			// shown.
			searchHistoryDao.delete(selectedChannel);
			searchHistoryAdapter.notifyDataSetChanged();
			vSearchHistory.setVisibility(View.GONE);			
		}
	}

	private void getSearchHistory(List<SearchHistory> searchHistoryList)
	{
		// A null result from the DAO leaves the list empty. Otherwise the entries are copied into
		// the caller's list before the returned list is cleared.
		List<SearchHistory> tempList = searchHistoryDao.get(selectedChannel);
		if(tempList != null)
		{
			searchHistoryList.addAll(tempList);
			tempList.clear();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// If the activity does not implement the callback, callback stays null and taps on rows do
		// nothing.
		if(activity instanceof DoSearchCallback)
			callback = (DoSearchCallback)activity;
		else
			L.assertNull("activity must implements DoSearchCallback", callback);
	}
	
	public class SearchHistoryAdapter extends AbsListAdapter<SearchHistory>
	{
		public SearchHistoryAdapter(Context context, List<SearchHistory> dataList)
		{
			super(context, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ListItemView itemView;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the view's tag supplies the child views.
			if (convertView == null)
			{
				itemView = new ListItemView();
				convertView = inflater.inflate(R.layout.search_history_keyword_item, null);				
				itemView.tvKeyword = (TextView) convertView.findViewById(R.id.text);		 
				itemView.ivDelete = (ImageView) convertView.findViewById(R.id.img_delete);
				itemView.ivIcon = (ImageView) convertView.findViewById(R.id.image);

				convertView.setTag(itemView);
			}
			else
			{
				itemView = (ListItemView) convertView.getTag();
			}
			// The entry is captured as final so the delete listener below removes this row's entry
			// even after the view is reused.
			final SearchHistory searchHistory = dataList.get(position);
			//点击删除按钮时触发
			itemView.ivDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{				
					dataList.remove(searchHistory);
					notifyDataSetChanged();
					// The stored row is deleted by channel and keyword, after the entry has left
					// the in-memory list.
					if (searchHistoryDao != null)
					{
						searchHistoryDao.delete(searchHistory.getChannel(), searchHistory.getKeyword());
					}
				}
			});
			itemView.tvKeyword.setText(searchHistory.getKeyword());
		 
			return convertView;
		}

		public final class ListItemView
		{	
			public TextView tvKeyword;
			public ImageView ivIcon = null;
			public ImageView ivDelete = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SearchHistory searchHistory = searchHistoryList.get(position);		
		if(callback != null)
		{
			callback.doSearch(searchHistory.getKeyword());
		}
	}
	//更新搜索数目
	public void updateSearchHistory(String keyWord)
	{		
		// Example: with the list [a, b, c], searching c finds index 2. Its count goes from 3 to 4,
		// it moves to the front to give [c, a, b], and the DAO updates it. Searching a new keyword
		// d instead gives [d, c, a, b] with count 1.
		int index = getKeyWordIndex(keyWord, searchHistoryList);
		if(index >-1 && index < searchHistoryList.size())
		{
			SearchHistory tempHistory = searchHistoryList.remove(index);
			tempHistory.setCount(tempHistory.getCount() + 1);
			tempHistory.setSearchTime(System.currentTimeMillis());
			searchHistoryList.add(0, tempHistory);
			searchHistoryDao.update(tempHistory);
		}
		else
		{
			SearchHistory searchHistory = new SearchHistory();
			searchHistory.setChannel(selectedChannel);
			searchHistory.setCount(1);
			searchHistory.setSearchTime(System.currentTimeMillis());
			searchHistory.setKeyword(keyWord);
			searchHistoryDao.insert(searchHistory);
			searchHistoryList.add(0, searchHistory);
			// The block may have been hidden because the list was empty, so it is shown again now
			// that the list has an entry.
			vSearchHistory.setVisibility(View.VISIBLE);
		}
		searchHistoryAdapter.notifyDataSetChanged();		
	}
	//获取关键字在列表中的位置，不存在时返回-1
	private int getKeyWordIndex(String keyword, List<SearchHistory> searchHistoryList)
	{
		// Case-sensitive exact match; the first matching entry wins, and -1 means the keyword is
		// absent.
		int index = 0;
		for(SearchHistory sh : searchHistoryList)
		{
			if(sh.getKeyword().equals(keyword))
				return index;
			
			index ++;
		}
		return -1;
	}
}
