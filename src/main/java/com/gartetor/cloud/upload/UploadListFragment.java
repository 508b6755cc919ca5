/*
 * Shows the stored book uploads and lets the user restart, stop or swipe-delete them. onCreate
 * reads the records of UploadFileInfo.bookType from SqliteUploadDao. The adapter binds each record
 * to an UploadView row and registers that row as a listener on the UploadManager task with the
 * same upid. The fragment is passed to every row as its event adapter for cancel, and each row
 * gets a DeleteItemListener for swipe deletes. BookUploadProvider queues and cancels the tasks and
 * is destroyed with the fragment.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultFragment;
import com.elnoren.dao.IShelfDao;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.cloud.dao.SqliteUploadDao;
import com.gartetor.cloud.view.UploadView;
import com.gartetor.ui.AbsListAdapter;
import com.gartetor.widget.SwipeListView;
import com.google.inject.Inject;

import java.util.List;

public class UploadListFragment extends DefaultFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, UploadOperation.UploadViewEventAdapter {

    private SwipeListView lvFiles;
    private TextView tvTitle;
    private Button btnBack;
    @Inject
    private IShelfDao shelfDao;

    private List<UploadFileInfo> files;
    private UploadAdapter adapter;
    private BookUploadProvider bookUploadProvider;
    private SqliteUploadDao uploadDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookUploadProvider = new BookUploadProvider();
        bookUploadProvider.bridge(getActivity());
        uploadDao = SqliteUploadDao.getInstance(getActivity());
        // Records are read once here; the list is not reloaded later, and in this class only
        // DeleteItemListener removes from it.
        files = uploadDao.getUploadByType(UploadFileInfo.bookType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("cloud_swipelist"), null);
        initViews(view);
        adapter = new UploadAdapter(getActivity(), files);
        adapter.setEventAdapter(this);
        lvFiles.initSlideMode(SwipeListView.MOD_RIGHT);
        lvFiles.setAdapter(adapter);
        lvFiles.setOnItemClickListener(this);

        return view;
    }

    public void initViews(View view) {
        lvFiles = (SwipeListView) view(view, getId("lvContent"));
        btnBack = (Button) view(view, getId("btnBack"));
        tvTitle = (TextView) view(view, getId("tvTitle"));
        View btnDone = view(view, getId("btnDone"));
        btnDone.setVisibility(View.GONE);

        View vWait = view(view, getId("pbWait"));
        vWait.setVisibility(View.GONE);

        tvTitle.setText(getStringId("cloud_upload_list"));
        btnBack.setOnClickListener(this);
        btnBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnBack)) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Every row is inflated from cloud_upload_item by the adapter below, so the view is cast
        // to UploadView and its bound record is read from it.
        UploadView tagView = (UploadView) view;
        UploadFileInfo uploadFile = tagView.getBook();
        // Completed state 2 restarts the upload, state 0 removes the running task
        if (uploadFile.getCompleted() == 2) {
            // The upload URL is set again before the record is queued anew, together with its row
            // view.
            uploadFile.setUploadUrl(BookWebInterfaces.getCloudUploadUrl());
            bookUploadProvider.addTask(uploadDao, uploadFile, tagView);
        } else if (uploadFile.getCompleted() == 0) {
            bookUploadProvider.deleteTask(uploadFile.getUpid());
        }
    }

    @Override
    public void onDestroy() {
        // The provider is released before the superclass teardown.
        bookUploadProvider.destroy();
        super.onDestroy();
    }

    @Override
    public void addWindowListener(UploadOperation.WindowListener l) {

    }

    @Override
    public void removeWindowListener(UploadOperation.WindowListener l) {

    }

    @Override
    public void onCanceUpload(UploadFileInfo uploadFileInfo) {
        // Stops the running task for this upid and deletes its stored record.
        bookUploadProvider.cancelTask(uploadFileInfo.getUpid());
        uploadDao.delete(uploadFileInfo.getUpid());
    }

    @Override
    public void onRemoveUpload(UploadFileInfo uploadFileInfo) {

    }

    @Override
    public void onFinishUpload(UploadFileInfo uploadFileInfo) {

    }

    private class DeleteItemListener implements UploadView.OnDeleteListener {

        @Override
        public void onDelete(UploadFileInfo uploadFileInfo) {
            // The task is cancelled only while UploadManager still holds one. Otherwise the code
            // goes straight to removing the row and the record.
            if (UploadManager.hasTask(uploadFileInfo.getUpid())) {
                bookUploadProvider.cancelTask(uploadFileInfo.getUpid());
            }
            // The open row is slid back before its item is removed and the list redrawn.
            lvFiles.slideBack();
            files.remove(uploadFileInfo);
            adapter.notifyDataSetChanged();
            uploadDao.delete(uploadFileInfo.getUpid());
        }
    }

    class UploadAdapter extends AbsListAdapter<UploadFileInfo> {
        private UploadOperation.UploadViewEventAdapter eventAdapter;
        public UploadAdapter(Context context, List<UploadFileInfo> dataList) {
            super(context, dataList);
        }

        /**
         * A recycled view that already shows the same upid is left alone, which avoids adding it
         * twice as a listener to one task. The event adapter is still set on every bind.
         */
        public void bindView(View view, Context context, int position) {
            UploadFileInfo book = dataList.get(position);
            ((UploadView) view).setEventAdapter(eventAdapter);
            UploadFileInfo oldBook = ((UploadView) view).getBook();
            if (oldBook == null || !book.getUpid().equals(oldBook.getUpid())) {
                handleView(book, (UploadView) view);
            }
        }

        private void handleView(UploadFileInfo book, UploadView view) {
            // Before rebinding, the view is detached from the task of the record it showed before,
            // so a reused row stops receiving that task's callbacks.
            UploadFileInfo oldBook = view.getBook();
            if (oldBook != null) {
                String bookId = oldBook.getUpid();
                if (UploadManager.hasTask(bookId)) {
                    UploadManager.removeListener(bookId, view);
                }
            }
            view.clearOldInfo();
            view.setBook(book);
            view.changeOutInfo(book);
            view.setOnDeleteListener(new DeleteItemListener());
            String bookId = String.valueOf(book.getUpid());
            // A live task feeds this view. Without one, any record whose completed value is not 1
            // goes through onPause. A pending task also gets onPending.
            if (UploadManager.hasTask(bookId)) {
                UploadManager.addListener(bookId, view);
            } else if (book.getCompleted() != 1) {
                view.onPause(bookId);
            }
            if (UploadManager.hasPendingTask(bookId)) {
                view.onPending(bookId);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no view is recycled; bindView decides whether an
            // existing view needs rebinding.
            int tagViewId = getLayoutId("cloud_upload_item");
            if (convertView == null) {
                convertView = inflater.inflate(tagViewId, null);
            }
            bindView(convertView, context, position);
            return convertView;
        }
        public void setEventAdapter(UploadOperation.UploadViewEventAdapter eventAdapter) {
            this.eventAdapter = eventAdapter;
        }
    }

}
