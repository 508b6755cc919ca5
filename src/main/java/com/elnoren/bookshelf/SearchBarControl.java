/*
 * Drives a search bar made of a keyword field, an action button and a history list found inside a
 * given root view. A search starts from a button click, an IME done, go or search action, or a tap
 * on a history row, and each of these paths ends in doAction. doAction hands the keyword to the
 * registered listener and then moves it to the newest end of the history adapter. show toggles the
 * root view together with focus and the soft keyboard, and the bar starts hidden.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.util.Util;

import java.util.List;

public class SearchBarControl{
	
	/**
	 * Callbacks to the owner: doAction receives each submitted keyword, and onBackPress fires when
	 * Back reaches the keyword field.
	 */
	public interface SearchBarActionListener{ 
		void doAction(SearchBarControl searchBar,String kw);
		void onBackPress(SearchBarControl searchBar);
	}
	
	private ListView histroyView;
	private View rootView;
	private ArrayAdapter<String> adapter;
	private InputMethodManager imm;
	private TextView keywordView;
	private Button actionBtn;
	private SearchBarActionListener actionListener;
	private Context mContext;
	
	
	SearchBarControl(View rootView,List<String> historyList){
		this.mContext = rootView.getContext();
		this.rootView = rootView;
		injectViews();
		
		ActionListener l = new ActionListener();
		actionBtn.setOnClickListener(l);
		keywordView.setOnEditorActionListener(l);
		keywordView.setOnKeyListener(l);
		
		// The caller's list backs the adapter, so putInHistory edits that same list.
		adapter = new MMAdapter(rootView.getContext(),Res.getResourceId(mContext, "id", "text"),historyList);
		histroyView.setAdapter(adapter);
		histroyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemAtPosition goes through MMAdapter.getItem, so the tapped position yields
				// the reversed entry that is actually displayed.
				String s = (String) histroyView.getItemAtPosition(position);
				keywordView.setText(s);
				doAction(s);
			}
		});
		rootView.setVisibility(View.GONE);
		imm = (InputMethodManager)rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	void show(boolean b){
		if(!b){
			keywordView.clearFocus();
			rootView.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(keywordView.getWindowToken(), 0);
		}else{
			rootView.setVisibility(View.VISIBLE);
			keywordView.requestFocus();
			imm.showSoftInput(keywordView,0);
		}
		
	}
	
	public boolean isOnWindow(){
		return rootView.getVisibility() == View.VISIBLE;
	}
	
	private void injectViews() {
		keywordView = (TextView)Util.v(rootView, Res.getResourceId(mContext,"id","keyword"));
		actionBtn = (Button)Util.v(rootView, Res.getResourceId(mContext, "id", "action"));
		histroyView = (ListView)Util.v(rootView, Res.getResourceId(mContext, "id", "histroy"));
	}
	
	final class ActionListener implements View.OnClickListener,TextView.OnEditorActionListener,View.OnKeyListener{

		@Override
		public void onClick(View v) {
			String kw = keywordView.getText().toString();
			// Empty keywords never reach doAction, so neither the listener nor the history sees
			// them.
			if(!StringUtil.isEmpty(kw)){
				doAction(kw);
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Done, Go and Search are all handled like a button click and consumed by returning
			// true; other actions fall through to default handling.
			if(actionId==EditorInfo.IME_ACTION_DONE||EditorInfo.IME_ACTION_GO == actionId||EditorInfo.IME_ACTION_SEARCH==actionId){
				onClick(v);
				return true;
			}
			return false;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back is consumed even when no listener is set.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(actionListener!=null){
					actionListener.onBackPress(SearchBarControl.this);
				}
				return true;
			}
			
			return false;
			
		}
		
	}
	
	private void doAction(String kw){
		if(actionListener!=null){
			actionListener.doAction(this, kw);
		}
		// The listener gets the keyword as typed while the history stores it trimmed, so " a " and
		// "a" share one history entry.
		putInHistory(kw.trim());
	}
	
	private void putInHistory(String kw){
		// Removing first keeps each keyword once, and add then puts it at the end, which MMAdapter
		// shows at the top. Example: history [a, b] and a search for a gives [b, a], displayed as
		// a, b.
		adapter.remove(kw);
		adapter.add(kw);
	}
	
	
	
	public void setActionListener(SearchBarActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	// Shows the history newest first
	class MMAdapter extends ArrayAdapter<String>{

		public MMAdapter(Context context,int textViewResourceId, List<String> objects) {
			super(context, Res.getResourceId(context, "layout", "cloud_search_history"), textViewResourceId, objects);
		}

		@Override
		public String getItem(int position) {
			// Position p maps to index count-1-p: with 3 entries, position 0 reads index 2, the
			// entry added most recently.
			return super.getItem(getCount()-1-position);
		}
		
	}
}
