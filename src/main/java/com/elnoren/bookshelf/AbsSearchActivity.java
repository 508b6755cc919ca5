/*
 * Base screen whose search button lazily builds a search bar the first time it is pressed and then
 * toggles it; subclasses supply the search action through doAction.
 */
package com.elnoren.bookshelf;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

public abstract class AbsSearchActivity extends DefaultActivity implements
		SearchBarControl.SearchBarActionListener {

	private ImageButton searchBtn;

	/**
	 * Injected by name and handed to the search bar when it is first created.
	 */
	@Inject
	@Named("cloudSearchHistory")
	private List historyList;
	private SearchBarControl searchBarControl;

	protected void injectViews() {
		searchBtn = ((ImageButton) view(Res.getResourceId(this, "id", "search")));
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// A ViewStub can be inflated only once, so the bar is created on the first click
				// and kept for reuse.
				if (searchBarControl == null) {
					ViewStub stub = ((ViewStub) view(Res.getResourceId(
							AbsSearchActivity.this, "id",
							"bookshelf_search_bar_stub")));
					View container = stub.inflate();
					searchBarControl = new SearchBarControl(container,
							historyList);
					searchBarControl.setActionListener(AbsSearchActivity.this);
				}
				// Flips visibility: shown if currently off the window, hidden otherwise.
				searchBarControl.show(!searchBarControl.isOnWindow());
			}

		});
	}

	@Override
	public abstract void doAction(SearchBarControl searchBar, String searchKey);

	public void onBackPress(SearchBarControl searchBar) {
		searchBar.show(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
