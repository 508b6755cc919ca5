/*
 * Loads pages of cloud-disk files with LoadCloudDiskFileTask into a list and adapter that the
 * caller must set first. A load starts only when no task is running; a first-page load clears the
 * list and a next-page load appends to it. The PageInfo returned by the task drives hasMoreData
 * and loadNextPage, and each finished load hides the wait view and notifies the LoadListener.
 */
package com.gartetor.cloud;

import android.view.View;

import com.gartetor.document.PageInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.AbsListAdapter;

import java.util.List;

public class CloudDiskLoader {

    private List<CloudFile> cloudFiles;
    private AbsListAdapter<CloudFile> adapter;
    private LoadCloudDiskFileTask task;
    private PageInfo pageInfo;
    private View waitView;
    private LoadListener loadListener;

    public void loadCloudFile(String url) {
        loadCloudFile(url, false);
    }

    public void loadCloudFile(final String url, final boolean isNext) {
        // A call made while a task is still running is ignored without notice.
        if (task == null || task.isFinished()) {
            task = new LoadCloudDiskFileTask();
            task.setListener(new AsyncTaskListenerImpl() {

                @Override
                public void onPostExecute(Object index) {
                    // The list is cleared even when the task returns null, so a failed refresh
                    // leaves it empty.
                    if (!isNext) {
                        cloudFiles.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (index != null) {
                        // pageInfo changes only on a non-null result, so a failed next-page load
                        // keeps the previous page numbers.
                        pageInfo = (PageInfo) index;
                        List<CloudFile> temp = task.getCloudFiles();
                        if (temp != null) {
                            cloudFiles.addAll(temp);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (waitView != null) {
                        waitView.setVisibility(View.GONE);
                    }
                    if (loadListener != null) {
                        loadListener.onLoadComplete();
                    }
                }
            });
            task.execute(url);
        }
    }

    /**
     * Returns false and still fires onLoadComplete when no pages remain, so the caller can stop
     * its loading indicator; it returns true even if loadCloudFile skips the load because a task
     * is running.
     */
    public boolean loadNextPage(String url) {
        boolean hasNextPage = false;
        if (hasMoreData()) {
            loadCloudFile(url, true);
            hasNextPage = true;
        } else {
            if (loadListener != null) {
                loadListener.onLoadComplete();
            }
            hasNextPage = false;
        }
        return hasNextPage;
    }

    public boolean hasMoreData() {
        // Example: page 2 of 3 gives true, page 3 of 3 gives false, and before any load pageInfo
        // is null, giving false.
        return pageInfo != null && pageInfo.getCurPage() < pageInfo.getTotalPage();
    }

    public void setCloudFiles(List<CloudFile> cloudFiles) {
        this.cloudFiles = cloudFiles;
    }

    public void setAdapter(AbsListAdapter<CloudFile> adapter) {
        this.adapter = adapter;
    }

    public void setWaitView(View waitView) {
        this.waitView = waitView;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface LoadListener {

        public void onLoadComplete();
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
