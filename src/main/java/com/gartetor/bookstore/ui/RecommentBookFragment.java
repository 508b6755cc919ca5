/*
 * Loads one recommended-book group in the background and shows it as a titled horizontal strip of
 * book covers inside a vertical container. onCreateView must run before onActivityCreated starts
 * the load, because the task callbacks clear and fill the container it finds. A hosting activity
 * that implements the nested listener is told when loading ends and when a series book is tapped.
 * Covers are downloaded only when no cached file exists, and the group icon is read from disk
 * before falling back to a download that is then saved.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.core.DefaultFragment;
import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.HotBookInfo;
import com.gartetor.bookstore.document.SeriesBookInfo;
import com.gartetor.bookstore.logic.ReconmmetBooksLoadTask;
import com.gartetor.bookstore.view.NewBookView;
import com.gartetor.bookstore.view.TitleHorizonScrollView;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.StringHelper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommentBookFragment extends DefaultFragment implements AsyncTaskListener, NewBookView.OnBookViewClickListener{
	
	private List<BaseBookInfo> curList;
	
	private ReconmmetBooksLoadTask curTask;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private LayoutInflater mInflater;
	private LinearLayout mLinearLayout;

	private OnRecomentListener listener; 
	
	
	
	public static RecommentBookFragment newInstance() {
		
		RecommentBookFragment hotBookFragment = new RecommentBookFragment();
		
		// A new fragment normally has no arguments, so this gives it an empty Bundle instead of
		// null.
		Bundle argus = hotBookFragment.getArguments();
		if(argus == null) {
			argus = new Bundle(); 
		}
		hotBookFragment.setArguments(argus);
		return hotBookFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Created before the load starts, because onPreExecute clears it.
		curList = new ArrayList<BaseBookInfo>();
		loadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_hotbook_list, null);
		// Kept for addToGroup, which does nothing while this is null.
		this.mInflater = inflater;
		mLinearLayout = (LinearLayout) view.findViewById(R.id.nContainer);
		return view;
	}
	
	public static interface OnRecomentListener{
		
		void OnLoadOver();
		
		void OnCoverItemClick(BaseBookInfo baseBookInfo);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities that don't implement the listener get no load or click callbacks.
		if(activity instanceof OnRecomentListener) {
			listener = (OnRecomentListener) activity;
		}
	}
	
	public void loadData(){
		
		// Each call replaces curTask, so onDestroy can cancel only the most recent task.
		curTask = new ReconmmetBooksLoadTask(this);
		curTask.execute();
	}
	
	private void addToGroup(HotBookInfo hotBooks){
		// The result is dropped if the fragment was detached or its view was never created.
		if(getActivity() == null || mInflater == null) {
			return;
		}
		final TitleHorizonScrollView hListView = (TitleHorizonScrollView) mInflater.inflate(R.layout.book_store_listview, null);
		hListView.getLineDivider().setBackgroundColor(getResources().getColor(R.color.red_eb1a1a));
		hListView.getTvTitle().setText(hotBooks.name);
		//改组件不需要更多按钮
		hListView.getBtnCheckMore().setVisibility(View.GONE);
		hListView.setHotBookInfo(hotBooks);
		for(BaseBookInfo bookInfo : hotBooks.bookList) {
			if(getActivity() == null) {
				continue;
			}
			
			final NewBookView bookView = (NewBookView) mInflater.inflate(R.layout.recoment_book_item, null);
			bookView.setCoverWithAndHeight(184, 72);
			hListView.getLlcontainer().addView(bookView);
			bookView.setBookInfo(bookInfo);
			bookView.setOnBookViewClickListener(this);
			String path;
			String iconUrl;
			// The cover URL is hashed to an id that names the cached cover file, and a download
			// starts only when that path is non-blank and the file is missing.
			int bookId = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
			path = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(bookId));
			if(!TextUtils.isBlank(path) && !new File(path).exists()) {
				iconUrl = bookInfo.getBookCover();
				mImageLoader.loadImage(iconUrl, new SimpleOnLoadingListener() {
					@Override
					public void onComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(loadedImage != null) {
							bookView.getCoverView().setImageBitmap(loadedImage);
						}
					}
				});
			}
		}
		//只有网络图片才加载图标
		if (StringHelper.isValidateUrl(hotBooks.image)) {
			final String savePath = ResourcePathGenerator.getLocalIconPathByUrlMd5(hotBooks.image);
			
			// Synchronous disk read, which hits once an earlier download has been saved below.
			Bitmap bitmap = mImageLoader.loadLocalImageSync(savePath);
			if(bitmap != null) {
				hListView.getBook_icon().setImageBitmap(bitmap);
			} else {
				mImageLoader.loadImage(hotBooks.image, new SimpleOnLoadingListener() {
					@Override
					public void onComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(loadedImage != null) {
							hListView.getBook_icon().setImageBitmap(loadedImage);
							// Saves the icon to the same path read above, so later loads skip the
							// network.
							Utils.savePNG(loadedImage, savePath);
						}
					}
				});
			}
		}
		
		mLinearLayout.addView(hListView);
	}
	
	@Override
	public void onDestroy() {
		// Stops an unfinished load so its callbacks don't run against a destroyed fragment.
		if(curTask != null && !curTask.isFinished()) {
			curTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onPreExecute() {
		curList.clear();
		// Clearing first makes a reload replace the strip instead of adding a second one.
		mLinearLayout.removeAllViews();
	}

	@Override
	public void onPostExecute(Object obj) {
		// A null result adds nothing, but the listener is still told that loading is over.
		HotBookInfo hotBookInfo = (HotBookInfo) obj;
		if(hotBookInfo != null) {
			addToGroup(hotBookInfo);
		}
		
		if(listener != null) listener.OnLoadOver();
	}

	@Override
	public void onUpdateProgress(Object obj) {
		
	}
	@Override
	public void goDetail(BaseBookInfo bookInfo) {
		
		// Only series books are forwarded, and clicks on any other book type are ignored.
		if(bookInfo instanceof SeriesBookInfo){
			if(listener!=null){
				listener.OnCoverItemClick(bookInfo);
			}
		}
	}
}
