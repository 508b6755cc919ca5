/*
 * Feeds a list of UploadFileInfo records to an Android list widget and binds each one to a
 * recycled UploadView row. getView inflates a row only when none is recycled, then bindView
 * rebinds it only when the row's upid changes. On rebind, handleView moves the row's UploadManager
 * listener from the old upload id to the new one, so progress reaches the row now showing that
 * book. Call setEventAdapter before rows are bound, because each bind passes the current event
 * adapter to its row.
 */
package com.gartetor.upload;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.upload.entity.UploadFileInfo;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public class UploadBookAdapter extends BaseAdapter {
    private final String TAG = UploadBookAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater inflater;
    private List<UploadFileInfo> books;
    private UploadOperation.UploadViewEventAdapter eventAdapter;

    public UploadBookAdapter(Context context) {
        mContext = context;
        books = new ArrayList<UploadFileInfo>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void bindView(View view, Context context, int position) {
        UploadFileInfo newBook = books.get(position);
        ((UploadView) view).setEventAdapter(eventAdapter);

        UploadFileInfo oldBook = ((UploadView) view).getBook();
        // A null old book means a freshly inflated row. A matching upid means the row already
        // shows and listens for this book, so it is left as is.
        if (null == oldBook || !newBook.getUpid().equals(oldBook.getUpid())) {

            // 处理之前的item 可能存在的正在上传的监听器
            handleView(newBook, (UploadView) view);
        }
    }

    /**
     * 处理上一次与这个view绑定的book，再换成新book的内容
     */
    private void handleView(UploadFileInfo newBook, UploadView view) {
        // 处理上一次与view绑定的book
        UploadFileInfo oldBook = view.getBook();

        if (oldBook != null) {
            String oldBookId = oldBook.getUpid();
            // Unregister the recycled view so it stops getting callbacks for a book it no longer
            // shows.
            if (com.elnoren.upload.UploadManager.hasTask(oldBookId)) {
                // 把这个view从之前注册的地方删掉
                com.elnoren.upload.UploadManager.removeListener(oldBookId, view);
            }
        }

        // The old state is cleared before the new book is stored and shown, so the row shows only
        // the new book.
        view.clearOldInfo();
        view.setBook(newBook);
        view.changeOutInfo(newBook);
        view.setOnClickListener(view);

        String newBookId = String.valueOf(newBook.getUpid());
        Log.i(TAG, "newBookId=" + newBookId);
        // Only books with a task in UploadManager get a listener; others just show their static
        // info.
        if (com.elnoren.upload.UploadManager.hasTask(newBookId)) {
            // 把view添加到上传的监听器中
            com.elnoren.upload.UploadManager.addListener(newBookId, view);
        }

        if (com.elnoren.upload.UploadManager.hasPendingTask(newBookId)) {
            view.onPending(newBookId);
        }
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout = R.layout.book_upload_item;
        if (convertView == null) {
            // A row is inflated only when the list has none to recycle; recycled rows skip
            // straight to binding.
            convertView = inflater.inflate(layout, null);
        }
        bindView(convertView, mContext, position);
        return convertView;
    }

    public void setEventAdapter(UploadOperation.UploadViewEventAdapter eventAdapter) {
        this.eventAdapter = eventAdapter;
    }

    public List<UploadFileInfo> getBooks() {
        return books;
    }

    /**
     * The list is replaced by reference, and this method does not call notifyDataSetChanged.
     */
    public void setBooks(List<UploadFileInfo> books) {
        this.books = books;
    }
}
