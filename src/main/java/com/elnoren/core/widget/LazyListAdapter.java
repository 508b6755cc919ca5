/*
 * Shows a list whose rows skip binding their content while the list is flinging, then rebinds the
 * visible rows once the scroll slows or stops. Each row is a container from createTray whose first
 * child is the content view from lazyGetView. getView and updateViews0 share the same rule: a null
 * result hides the old child, a different view replaces it at index 0, and the same view is made
 * visible. onScroll records the visible range, and onScrollStateChanged switches the idle flag and
 * rebinds on every state other than fling. The adapter must be set as the list's scroll listener,
 * or the flag never leaves its initial true.
 */
package com.elnoren.core.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 列表适配器：快速滑动(fling)时不加载子View，停止后再刷新可见项
 */
public abstract class LazyListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Last first-visible index and visible count from onScroll, passed on to updateViews after a
     * rebind.
     */
    private int mFirst;
    private int mCount = -1;
    private boolean mIdleScroll = true;

    public LazyListAdapter() {
        // 取一个可能的值吧
        mCount = getCount();
    }

    protected void updateViews(int firstVisibleItem, int visibleItemCount) {
        // Do nothing
    }

    void updateViews0(AbsListView list, int firstVisibleItem, int visibleItemCount) {
        // Child i of the list sits at adapter position f + i; for example, with f = 10, the third
        // child is position 12.
        final int f = list.getFirstVisiblePosition();

        final int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            // Assumes every row is the tray ViewGroup from createTray.
            ViewGroup group = (ViewGroup) list.getChildAt(i);
            View child = group.getChildAt(0);
            if (child != null) {
                View v = lazyGetView(f + i, child, group);
                if (v == null) {
                    // 兼容老Viewd的后续增加，这样可以只运行一次
                    if (child.getVisibility() != View.GONE) {
                        // Hiding instead of removing keeps the child in the tray so a later bind
                        // can reuse it.
                        child.setVisibility(View.GONE);
                    }
                } else if (child != v) {
                    // 新View插入到最前面
                    group.removeView(child);
                    // Index 0 keeps the new content where getChildAt(0) will look for it next
                    // time.
                    group.addView(v, 0);
                } else if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
            } else {
                // Add
                child = lazyGetView(f + i, null, group);
                if (child != null) {
                    group.addView(child);
                }
            }
        }
        updateViews(firstVisibleItem, visibleItemCount);
    }

    protected abstract ViewGroup createTray();

    protected abstract View lazyGetView(int position, View convertView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView,
                              ViewGroup parent) {
        if (convertView == null) {
            convertView = createTray();
        }
        final boolean idleScroll = mIdleScroll;

        ViewGroup group = (ViewGroup) convertView;
        View child = group.getChildAt(0);
        if (idleScroll) {
            // 开始刷新ID处理
            if (child != null) {
                View v = lazyGetView(position, child, group);
                if (v == null) {
                    // 兼容老View的后续增加，这样可以只运行一次
                    if (child.getVisibility() != View.GONE) {
                        child.setVisibility(View.GONE);
                    }
                } else if (child != v) {
                    // 新View插入到最前面
                    group.removeView(child);
                    group.addView(v, 0);
                } else if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
            } else {
                // Add
                child = lazyGetView(position, null, group);
                if (child != null) {
                    group.addView(child);
                }
            }
        } else {
            // While flinging, stale content from a recycled tray is hidden instead of rebound.
            if (child != null && child.getVisibility() != View.GONE) {
                child.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both idle and touch scrolling count as idle, so dragging slowly still binds rows.
        if (scrollState == SCROLL_STATE_FLING) {
            mIdleScroll = false;
        } else {
            mIdleScroll = true;
            updateViews0(view, mFirst, mCount);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        mFirst = firstVisibleItem;
        mCount = visibleItemCount;
    }
}
