/*
 * Shows the stored uploads of one type (book or audio, chosen by the "type" extra) in a list and
 * reacts to the list adapter's cancel, remove and finish callbacks. The list is loaded once from
 * the uploading store in onCreate. After each callback the store is read again, and once it holds
 * no uploads of this type the screen closes itself. Closing by the back button or the back key
 * returns RESULT_OK with an "uploadFinished" flag, which is true once any upload has finished
 * here. Pause and resume are passed on to the registered window listeners through the inner
 * manager.
 */
package com.gartetor.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.upload.book.BookUploadProvider;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.belvoro.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileUploadDetailActivity extends DefaultActivity implements View.OnClickListener,
        UploadOperation.UploadViewEventAdapter {

    private TextView tvTitle = null;
    private ImageView btnBack = null;
    private ListView lvUploading;
    private TextView tvText;
    private TextView tvTips;
    private ImageView iv_item;
    private View view_no_content;
    private UploadBookAdapter uploadBookAdapter;
    private List<UploadFileInfo> uploadFileList;
    private SqliteUploadingDao uploadingDao;
    private BookUploadProvider bookUploadProvider;
    private int type;
    private GestureRelativeLayout subscriptionContentConter;
    private GestureDetector gestureDetector;
    private WindowEventMgr windowEventMgr = new WindowEventMgr();
    /**
     * Set only by onFinishUpload and returned to the caller as the "uploadFinished" extra.
     */
    private boolean hasTaskFinsihed;

    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_upload_detail);

        injectView();

        // Any value other than the book type, including audio, gets the audio title.
        type = getIntent().getIntExtra("type", UploadFileInfo.bookType);
        if (type == UploadFileInfo.bookType) {
            tvTitle.setText(R.string.upload_detail);
        } else {
            tvTitle.setText(R.string.upload_audio_detail);
        }
        hasTaskFinsihed = false;

        // The provider is bridged to this activity here and destroyed in onDestroy, so the two
        // calls must stay paired.
        bookUploadProvider = new BookUploadProvider();
        bookUploadProvider.bridge(mContext);

        uploadingDao = SqliteUploadingDao.getInstance(mContext);
        uploadFileList = uploadingDao.getAllUploading(type);

        uploadBookAdapter = new UploadBookAdapter(mContext);
        // Passing this activity gives the adapter access to the upload callbacks and the
        // window-listener registration below.
        uploadBookAdapter.setEventAdapter(this);
        uploadBookAdapter.setBooks(uploadFileList);

        lvUploading.setAdapter(uploadBookAdapter);
        // The empty view is shown only for a list that is empty at start; a list that becomes
        // empty later closes the screen instead.
        if (uploadFileList.size() == 0) {
            view_no_content.setVisibility(View.VISIBLE);
        }
    }

    private void injectView() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.title);
        tvText = (TextView) findViewById(R.id.tvText);
        tvText.setText(R.string.no_uploading);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvTips.setText("");
        iv_item = (ImageView) findViewById(R.id.iv_item);
        iv_item.setVisibility(View.INVISIBLE);
        btnBack.setOnClickListener(this);
        lvUploading = (ListView) findViewById(R.id.lvUpload);
        view_no_content = findViewById(R.id.view_no_content);

        subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.libContentConter);
        // A right fling closes through plain finish() without setResult, so the caller gets
        // RESULT_CANCELED and no "uploadFinished" extra.
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
            @Override
            public void onFling2RightDetected() {
                FileUploadDetailActivity.this.finish();
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
            }
        });
        subscriptionContentConter.setGestureDetector(gestureDetector);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finishWithDataAndAnim();
                break;
        }
    }

    public void onBackPressed() {
        finishWithDataAndAnim();
    }

    /**
     * Always reports RESULT_OK; the caller reads the flag to learn whether at least one upload
     * finished while this screen was open.
     */
    private void finishWithDataAndAnim() {
        Intent intent = new Intent();
        intent.putExtra("uploadFinished", hasTaskFinsihed);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.scale_in_left,
                R.anim.slide_out_right);
    }

    protected void onDestroy() {
        bookUploadProvider.destroy();
        super.onDestroy();
    }

    @Override
    public void onCanceUpload(UploadFileInfo uploadFileInfo) {
        // The task is cancelled before its row is deleted from the store, and both calls use the
        // same upid.
        bookUploadProvider.cancelTask(uploadFileInfo.getUpid());
        uploadingDao.delete(uploadFileInfo.getUpid());
        // This local list shadows the field: it is a fresh read of the store, used only to decide
        // whether any upload of this type is left.
        List<UploadFileInfo> uploadFileList = uploadingDao.getAllUploading(type);
        if (uploadFileList.size() == 0) {
            finishWithDataAndAnim();
        }
    }

    @Override
    public void onRemoveUpload(UploadFileInfo uploadFileInfo) {
        // List.remove(Object) drops the first element equal to the argument, and the adapter is
        // then told to redraw from the shared list.
        uploadFileList.remove(uploadFileInfo);
        uploadBookAdapter.notifyDataSetChanged();
        List<UploadFileInfo> uploadFileList = uploadingDao.getAllUploading(type);
        if (uploadFileList.size() == 0) {
            finishWithDataAndAnim();
        }
    }

    @Override
    public void onFinishUpload(UploadFileInfo uploadFileInfo) {
        uploadFileList.remove(uploadFileInfo);
        uploadBookAdapter.notifyDataSetChanged();
        hasTaskFinsihed = true;
        List<UploadFileInfo> uploadFileList = uploadingDao.getAllUploading(type);
        if (uploadFileList.size() == 0) {
            finishWithDataAndAnim();
        }
    }

    @Override
    public void addWindowListener(UploadOperation.WindowListener l) {
        windowEventMgr.addWindowListener(l);
    }

    @Override
    public void removeWindowListener(UploadOperation.WindowListener l) {
        windowEventMgr.removeWindowListener(l);
    }

    /**
     * Holds the window listeners registered through the activity; it implements the same adapter
     * interface, but only the listener methods work and the three upload callbacks throw
     * UnsupportedOperationException.
     */
    class WindowEventMgr implements UploadOperation.UploadViewEventAdapter {
        /**
         * Wrapped as a synchronized LinkedList so single adds and removes from other threads are
         * serialized; duplicates are allowed and each copy is notified.
         */
        List<UploadOperation.WindowListener> listeners = Collections.synchronizedList(new LinkedList<UploadOperation.WindowListener>());

        public void addWindowListener(UploadOperation.WindowListener l) {
            listeners.add(l);
        }

        @Override
        public void removeWindowListener(UploadOperation.WindowListener l) {
            listeners.remove(l);
        }

        public void fireWindowHiddenEvent() {
            for (UploadOperation.WindowListener l : listeners) {
                l.onWindowHidden();
            }
        }

        public void fireWindowShowEvent() {
            for (UploadOperation.WindowListener l : listeners) {
                l.onWindowShow();
            }
        }

        @Override
        public void onCanceUpload(UploadFileInfo uploadFileInfo) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onRemoveUpload(UploadFileInfo uploadFileInfo) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onFinishUpload(UploadFileInfo uploadFileInfo) {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Each pause tells every listener that the window is hidden, and each resume below tells them
     * it is shown again.
     */
    protected void onPause() {
        super.onPause();
        windowEventMgr.fireWindowHiddenEvent();
    }

    protected void onResume() {
        super.onResume();
        windowEventMgr.fireWindowShowEvent();
    }

}
