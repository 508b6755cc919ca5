/*
 * Shows hot-book groups as a vertical stack of horizontally scrolling rows, built one group at a
 * time as a background task reports progress. loadData starts the task once the activity is
 * created, and each progress callback hands one HotBookInfo to addToGroup. addToGroup inflates a
 * titled row, adds a NewBookView per book, loads covers and the group icon, then appends a thin
 * gray divider. curList counts the groups already added, which sets the title line colour of the
 * first two rows. When loading ends the host activity is told and the trailing divider is dropped,
 * while book and "more" clicks go to the host through HotBookListener.
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.core.DefaultFragment;
import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.HotBookInfo;
import com.gartetor.bookstore.logic.BookStoreHotBookLodaTask;
import com.gartetor.bookstore.view.NewBookView;
import com.gartetor.bookstore.view.TitleHorizonScrollView;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringHelper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotBookFragment extends DefaultFragment implements
        NewBookView.OnBookViewClickListener, TitleHorizonScrollView.HotBookMoreListener {

    private LinearLayout mLinearLayout;
    /**
     * Shared loader, used for network fetches of covers and icons and for the synchronous read of
     * a cached icon file.
     */
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();
    /**
     * Host activity, set in onAttach; every outgoing callback checks it for null first.
     */
    private HotBookListener listener;
    /**
     * Kept from onCreateView so rows can be inflated later; addToGroup does nothing while it is
     * null.
     */
    private LayoutInflater mInflater;
    /**
     * Most recent load task, kept so onDestroy can cancel it.
     */
    private BookStoreHotBookLodaTask curTask;
    /**
     * Groups added so far in the current load; emptied in onPreExecute and appended after each row
     * is built.
     */
    private List<HotBookInfo> curList;

    /**
     * A fresh fragment has no arguments, so this always attaches an empty Bundle.
     */
    public static HotBookFragment newInstance() {
        HotBookFragment f = new HotBookFragment();

        Bundle argus = f.getArguments();
        if (argus == null) {
            argus = new Bundle();
        }
        f.setArguments(argus);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before loadData, whose callbacks clear and append to it.
        curList = new ArrayList<HotBookInfo>();
        // onCreateView has already run at this point in the fragment lifecycle, so mLinearLayout
        // is set when the task callbacks use it.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotbook_list, null);
        mInflater = inflater;
        mLinearLayout = (LinearLayout) view.findViewById(R.id.nContainer);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // HotBookListener.
        listener = (HotBookListener) activity;
    }

    public interface HotBookListener {
        void goDetail(BaseBookInfo bookInfo);
        void onOpenMore(HotBookInfo hotBookInfo);
        void onHotBookFinishLoad();
    }

    public void loadData() {

        // Each call starts a new task; the container and curList are emptied first so a reload
        // does not duplicate rows.
        curTask = new BookStoreHotBookLodaTask(new AsyncTaskListenerImpl() {

            @Override
            public void onPreExecute() {
                curList.clear();
                mLinearLayout.removeAllViews();
            }

            @Override
            public void onPostExecute(Object result) {
                if (listener != null) {
                    listener.onHotBookFinishLoad();
                }
                // drop the divider that follows the last group
                View ivDivider = mLinearLayout
                        .getChildAt(mLinearLayout.getChildCount() - 1);
                // With no groups the index is -1, getChildAt returns null and nothing is removed.
                if (ivDivider instanceof ImageView) {
                    mLinearLayout
                            .removeViewAt(mLinearLayout.getChildCount() - 1);
                }

            }

            @Override
            public void onUpdateProgress(Object progresses) {
                // Each progress value is one group; it is drawn before being added to curList, so
                // addToGroup sees only the count of earlier groups.
                HotBookInfo hotBookInfo = (HotBookInfo) progresses;
                addToGroup(hotBookInfo);
                curList.add(hotBookInfo);
            }
        });
        curTask.execute();
    }

    @SuppressWarnings("deprecation")
    private void addToGroup(HotBookInfo hotBooks) {
        // Returns early if the fragment is detached or its view was never created; the group is
        // then not drawn, though onUpdateProgress still adds it to curList.
        if (getActivity() == null || mInflater == null) {
            return;
        }
        final TitleHorizonScrollView hListView = (TitleHorizonScrollView) mInflater
                .inflate(R.layout.book_store_listview, null);
        hListView.getTvTitle().setText(hotBooks.name);
        // Colour follows position: with curList empty the first row gets yellow, with one entry
        // the second gets green, and later rows keep the layout's default.
        if (curList.size() == 0) {
            hListView.getLineDivider().setBackgroundColor(
                    getResources().getColor(R.color.yellow_ed9f2f));
        } else if (curList.size() == 1) {
            hListView.getLineDivider().setBackgroundColor(
                    getResources().getColor(R.color.green_8dc033));
        }
        hListView.setHotBookInfo(hotBooks);
        hListView.setListener(this);

        for (BaseBookInfo bookInfo : hotBooks.bookList) {

            // Once the fragment detaches partway through, the remaining books are skipped.
            if (getActivity() == null) {
                continue;
            }
            final NewBookView bookView = (NewBookView) mInflater.inflate(
                    R.layout.book_store_hot_book_item, null);
            hListView.getLlcontainer().addView(bookView);
            bookView.setOnBookViewClickListener(this);

            bookView.setBookInfo(bookInfo);

            // The cache path is keyed by an id built from the cover URL, so equal URLs share one
            // file.
            int coverId = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
            // A download starts only when a cache path exists and no file is there yet; otherwise
            // this method sets no cover itself.
            String path = ResourcePathGenerator.getLocalOpdsCoverPath(String
                    .valueOf(coverId));
            // no cached cover file yet
            if (!TextUtils.isBlank(path) && !new File(path).exists()) {
                // 封面
                mImageLoader.loadImage(bookInfo.getBookCover(),
                        new SimpleOnLoadingListener() {
                            @Override
                            public void onComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                // A failed load leaves the cover view unchanged.
                                if (loadedImage != null) {
                                    bookView.getCoverView().setImageBitmap(
                                            loadedImage);
                                }
                            }
                        });
            }
        }

        // Icons load only for URLs that StringHelper accepts; otherwise the row keeps its default
        // icon.
        if (StringHelper.isValidateUrl(hotBooks.image)) {

            final String savePath = ResourcePathGenerator.getLocalIconPathByUrlMd5(hotBooks.image);

            // The cached icon is read synchronously, so a hit appears at once with no network
            // request.
            Bitmap bitmap = mImageLoader.loadLocalImageSync(savePath);

            if (bitmap != null) {
                hListView.getBook_icon().setImageBitmap(bitmap);
            } else {
                mImageLoader.loadImage(hotBooks.image,
                        new SimpleOnLoadingListener() {
                            @Override
                            public void onComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    // Saved before display so the next build of this group finds
                                    // it through loadLocalImageSync.
                                    Utils.savePNG(loadedImage, savePath);
                                    hListView.getBook_icon().setImageBitmap(
                                            loadedImage);
                                }
                            }
                        });
            }

        }

        mLinearLayout.addView(hListView);

        // A divider follows every row, including the last; onPostExecute removes that final one.
        ImageView ivDivider = new ImageView(getActivity());
        ivDivider.setBackgroundResource(R.color.gray_b2b2b2);
        // -1 is MATCH_PARENT, so the divider spans the width less 12dp on each side and is 1 pixel
        // tall.
        LinearLayout.LayoutParams lpLayoutParams = new LinearLayout.LayoutParams(
                -1, 1);
        lpLayoutParams.setMargins(DisplayUtil.dp2px(getActivity(), 12), 0,
                DisplayUtil.dp2px(getActivity(), 12), 0);
        ivDivider.setLayoutParams(lpLayoutParams);
        mLinearLayout.addView(ivDivider);
    }

    @Override
    public void onDestroy() {
        // Only a load that is still running is cancelled.
        if (curTask != null && !curTask.isFinished()) {
            curTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void goDetail(BaseBookInfo bookInfo) {
        if (listener != null && bookInfo != null) {
            // The cast assumes every book coming from NewBookView is a BookInfo; any other
            // BaseBookInfo subtype throws ClassCastException.
            listener.goDetail((BookInfo) bookInfo);
        }

    }

    @Override
    public void onOpenMore(HotBookInfo hotBookInfo) {
        if (listener != null && hotBookInfo != null) {
            listener.onOpenMore(hotBookInfo);
        }
    }
}
