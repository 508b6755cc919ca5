/*
 * Maps a flat list position onto groups, each with a header and rows, so that an Android list can
 * show a sectioned table. getCount sums each group's row count. retrieveIndexPathByPosition turns
 * a position into an IndexPath holding the group and row. getItem, getView and getItemViewType
 * each use that IndexPath to branch between header and cell. The branches then hand off to the
 * four abstract builders that subclasses implement.
 */
package com.gartetor.widget.uitable;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UITableAdapter<E extends UITableItemGroup<T, H>, T, H> extends BaseAdapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CELL = 1;

    public static final int Tag_value = 1;

    /**
     * The group list given to the constructor, kept by reference, so changes to it show up after a
     * notify call.
     */
    private List<E> dataList = null;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, IndexPath> indexPaths = new HashMap<Integer, IndexPath>();

    public UITableAdapter(List<E> dataList) {
        super();
        this.dataList = dataList;
    }

    /**
     * A null list counts as zero; otherwise the count is the sum of every group's getRowCount, the
     * same span retrieveIndexPathByPosition walks.
     */
    public int getCount() {
        int count = 0;
        if (dataList != null) {
            for (E group : dataList) {
                count += group.getRowCount();
            }
        }
        return count;
    }

    public void notifyDataSetChanged() {
        // Cleared before observers are told, so no entry from the old data is returned for a
        // position after a change.
        indexPaths.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        indexPaths.clear();
        super.notifyDataSetInvalidated();
    }

    public UITableItem getItem(int position) {
        UITableItem result = null;
        IndexPath indexPath = retrieveIndexPathByPosition(position);
        if (indexPath == null) {
            // A position past the last group has no IndexPath, so this fails loudly instead of
            // returning null.
            throw new NullPointerException("Unable to retrieve index path for position " + position);
        }
        if (indexPath.isHeader()) {
            result = getHeaderItem(indexPath);
        } else {
            T cellData = getCellData(indexPath);
            // A fresh cell item is built through the subclass on each call; getView builds its own
            // separately.
            result = cellItemForRow(indexPath, cellData);
        }

        return result;
    }

    public T getCellData(IndexPath indexPath) {
        int grp = indexPath.getGroup();
        int row = indexPath.getRow();
        // The IndexPath row is passed unchanged to the group's getItem.
        return dataList.get(grp).getItem(row);
    }

    public H getHeaderData(IndexPath indexPath) {
        H headerData = null;
        int group = indexPath.getGroup();
        // Non-header paths give null.
        if (indexPath.isHeader()) {
            headerData = dataList.get(group).header;
        }
        return headerData;
    }

    private UITableHeaderItem getHeaderItem(IndexPath indexPath) {
        int group = indexPath.getGroup();
        H headerData = dataList.get(group).getHeader();
        UITableHeaderItem headerItem = this.headerItemForGroup(indexPath, headerData);
        // A null from the subclass is replaced with an empty header item, so getView never passes
        // null on.
        headerItem = headerItem == null ? new UITableHeaderItem() : headerItem;
        return headerItem;
    }

    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when groups change.
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        IndexPath indexPath = retrieveIndexPathByPosition(position);
        if (indexPath == null) {
            throw new NullPointerException("Unable to retrieve index path for position " + position);
        }
        View result = null;
        if (indexPath.isHeader()) {
            UITableHeaderItem headerItem = getHeaderItem(indexPath);
            // Only a recycled UITableHeaderView is reused for a header; anything else becomes null
            // and the builder must create a view.
            contentView = contentView instanceof UITableHeaderView ? contentView : null;
            if (contentView != null) {
                UITableHeaderView headerView = (UITableHeaderView) contentView;
                // header 与 cell 不能复用同一个视图 参考 getViewTypeCount
                // getItemViewType
                // viewType=0 header viewType=1 cell
                // 复用的视图每次都要更新为当前的 indexPath
                headerView.setIndexPath(indexPath);
            }
            // 不是 UITableHeaderView 的 contentView 已置为 null
            result = headerViewForGroup(indexPath, headerItem, contentView);
        } else {
            T cellData = getCellData(indexPath);
            // The same rule holds for cells: only a UITableCellView is handed back for reuse.
            contentView = contentView instanceof UITableCellView ? contentView : null;
            if (contentView != null) {
                UITableCellView cellView = (UITableCellView) contentView;
                cellView.setIndexPath(indexPath);
            }
            UITableCellItem cellItem = cellItemForRow(indexPath, cellData);
            result = cellViewForRow(indexPath, cellItem, contentView);

        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter reports 1, so this gives 3 slots, which covers VIEW_TYPE_HEADER (0) and
        // VIEW_TYPE_CELL (1).
        return super.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        IndexPath indexPath = retrieveIndexPathByPosition(position);
        // Out-of-range positions get IGNORE_ITEM_VIEW_TYPE rather than an exception.
        return indexPath == null ? IGNORE_ITEM_VIEW_TYPE : //
                indexPath.isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_CELL;
    }

    /**
     * 根据postion 获取 indexPath (section row)
     */
    private IndexPath retrieveIndexPathByPosition(int position) {
        IndexPath indexPath = indexPaths.get(position);
        int grougCount = this.dataList.size();// 数据的组数
        if (indexPath == null) {
            int rowsBefore = 0;// 记录此组之前的的 行数
            boolean isFind = false;
            for (int group = 0; group < grougCount && !isFind; group++) {
                E uiTableGroup = dataList.get(group);
                int rowCount = uiTableGroup.getRowCount();// 获取改组总共的行数 header+cellCount
                // A group matches when position lies in [rowsBefore, rowsBefore + rowCount). With
                // row counts 3 and 4, position 5 skips group 0 ([0,3)), matches group 1 ([3,7)),
                // and gets row 5-1-3 = 1. A group's first position always gets row -1.
                if (rowsBefore + rowCount > position && rowsBefore <= position) {// 如果
                                                                                 // rowsBefore+rowCount
                                                                                 // ≤
                                                                                 // position
                                                                                 // 那么此组不是包含position的组
                                                                                 // 跳过即可
                                                                                 // 继续
                                                                                 // for
                                                                                 // 循环（可能不是最后一组）
                    int row = position - 1 - rowsBefore;// 计算出此组的position 所在是
                                                        // 第几行
                    indexPath = new IndexPath(position, group, row, grougCount, rowCount);
                    // Stops the loop once a group matches; rowsBefore is still incremented for
                    // that group first.
                    isFind = true;
                }
                rowsBefore += rowCount;// 累加 之前组的 总共 header+cellCount

            }
        }
        return indexPath;
    }

    public abstract UITableCellItem cellItemForRow(IndexPath indexPath, T dataModel);

    /**
     * contentView is either a reusable UITableCellView already given the new IndexPath, or null.
     */
    public abstract View cellViewForRow(IndexPath indexPath, UITableCellItem cellItem, View contentView);

    /**
     * headerItem is never null here, and contentView follows the same reuse rule as cells.
     */
    public abstract View headerViewForGroup(IndexPath indexPath, UITableHeaderItem headerItem, View contentView);

    /**
     * Returning null is allowed; getHeaderItem substitutes an empty UITableHeaderItem.
     */
    public abstract UITableHeaderItem headerItemForGroup(IndexPath indexPath, H m);
}
