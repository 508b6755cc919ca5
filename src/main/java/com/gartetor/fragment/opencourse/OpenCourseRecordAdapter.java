/*
 * Lists video play records and adds an edit mode in which rows can be ticked and then removed,
 * both from the list and from the store behind SqliteVideoRecordDao. Callers fill the list with
 * addData, switch modes with setInEditMode, toggle rows with setSelected and then call
 * showDeleteTips, whose confirm button runs delete or deleteAll. The selection is a sorted set of
 * row positions shared by setViews, setSelected and delete, so it only stays valid while the list
 * order is unchanged. Each row bind reports the current selection size to the registered
 * OnSelectedCallBack.
 */
package com.gartetor.fragment.opencourse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class OpenCourseRecordAdapter extends BaseAdapter {
    public static final String OnSelectedCallBack = null;
    private boolean isEditMode;
    /**
     * Positions of ticked rows; a TreeSet keeps them sorted so delete can take the highest
     * position first.
     */
    private TreeSet<Integer> selectedSet;
    /**
     * Owned by the adapter and handed out by reference through getDataList, so changes made by
     * callers show up on the next refresh.
     */
    private List<VideoPlayRecordInfo> list = new ArrayList<>();
    private Context mContext;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();

    public OpenCourseRecordAdapter(Context context) {
        this.mContext = context;
        if (selectedSet == null) {
            selectedSet = new TreeSet<>();
        }
    }

    /**
     * Receives the selection size after every row bind, and -1 from setInEditMode when edit mode
     * is switched on.
     */
    public interface OnSelectedCallBack {
        public void onSelectedNum(int selectedSize);
    }

    @Override public int getCount() {
        return this.list.size();
    }

    @Override public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    public void addData(VideoPlayRecordInfo data) {
        this.list.add(data);
    }

    /**
     * Reuses a recycled row and its ViewHolder when one is passed in, so the findViewById lookups
     * run only once per row view.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_opencourse_record, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvVideoName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPlayTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setViews(holder, position);
        return convertView;
    }

    private void setViews(final ViewHolder holder, int position) {
        if (list.size() > 0) {
            VideoPlayRecordInfo videoRecordInfo = list.get(position);
            holder.tvTitle.setText(videoRecordInfo.getName());
            // Episodes are zero-based and shown one-based, so episode 0 becomes "第1讲" followed by
            // three spaces and the video name.
            holder.tvVideoName.setText(new StringBuilder("第").append(videoRecordInfo.getVideoEpisode() + 1)
                    .append("讲").append("   ").append(videoRecordInfo.getVideoName()));
            // The play length is treated as milliseconds: 125000 gives 125 seconds, so min is 2
            // and second is 5, and both are filled into the video_played_time format.
            int time = videoRecordInfo.getPlayLength();
            int min = (time / 1000) / 60;//分钟
            int second = (time / 1000) % 60;
            String playTime = mContext.getResources().getString(R.string.video_played_time);
            holder.tvPlayTime.setText(String.format(playTime, min, second));
            holder.ivCover.setTag(videoRecordInfo.getVideoCover());
            // The cover URL is mapped to a local file path, which is read synchronously first.
            final String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(videoRecordInfo.getVideoCover());
            Bitmap bitmapLocal = mImageLoader.loadLocalImageSync(path);
            if (bitmapLocal != null) {
                holder.ivCover.setImageBitmap(bitmapLocal);
            } else {
                // On a local miss the cover is fetched asynchronously and saved as PNG at the same
                // path, so later binds of this record find it locally.
                mImageLoader.loadImage(videoRecordInfo.getVideoCover(), new SimpleOnLoadingListener() {
                    @Override public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            holder.ivCover.setImageBitmap(loadedImage);
                            Utils.savePNG(loadedImage, path);
                        }
                    }
                });
            }
            // The checkbox is shown only in edit mode.
            if (isEditMode) {
                holder.cbSelect.setVisibility(View.VISIBLE);
            } else {
                holder.cbSelect.setVisibility(View.GONE);
            }
            // The checked state is set on every bind because recycled rows still carry the state
            // of their previous position.
            if (selectedSet.contains(position)) {
                holder.cbSelect.setChecked(true);
            } else {
                holder.cbSelect.setChecked(false);
            }
            // Reported on every bind, not only when the selection changes.
            if (mCallBack != null) mCallBack.onSelectedNum(selectedSet.size());
        }
    }

    class ViewHolder {
        public ImageView ivCover;
        public TextView tvTitle;
        public TextView tvVideoName;
        public TextView tvPlayTime;
        public CheckBox cbSelect;
    }

    /**
     * 设置adapter的处理模式，编辑模式或正常模式
     */
    public void setInEditMode(boolean inEditMode) {
        this.isEditMode = inEditMode;
        // Leaving edit mode drops the selection. Entering it reports -1 instead of a count.
        if (!inEditMode) {
            selectedSet.clear();
        } else {
            if (mCallBack != null) mCallBack.onSelectedNum(-1);
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.isEditMode;
    }

    /**
     * 切换一个项的选中状态
     */
    public void setSelected(int position) {
        // Toggles the position: a first call ticks it and a second call unticks it.
        if (!selectedSet.contains(position)) {
            selectedSet.add(position);
        } else {
            selectedSet.remove(position);
        }
        notifyDataSetChanged();
    }

    public List<VideoPlayRecordInfo> getDataList() {
        return this.list;
    }

    private OnSelectedCallBack mCallBack;

    public void setSelectedCallBack(OnSelectedCallBack callback) {
        this.mCallBack = callback;
    }


    /**
     * 删除选中项
     */
    public void delete() {
        if (null != selectedSet && selectedSet.size() > 0) {
            // Removes the highest selected position first, so lower positions still in the set
            // keep pointing at the same records. For example, with {1, 3}, row 3 is removed before
            // row 1. Each record's series id is deleted through the DAO before its row is removed
            // from the list.
            while (!selectedSet.isEmpty()) {
                int last = selectedSet.last();
                SqliteVideoRecordDao.getInstance(mContext).deleteById(list.get(last).getSeriesId());
                // last is a primitive int, so List.remove(int) removes by index, while the TreeSet
                // call on the next line boxes it and removes the value.
                list.remove(last);
                selectedSet.remove(last);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        if (list.size() > 0) {
            // Clears every record in the DAO, not only the rows shown here, and then empties the
            // list.
            SqliteVideoRecordDao.getInstance(mContext).deleteAll();
            list.clear();
            notifyDataSetChanged();
        }
    }

    /*
       * 显示删除的提示框
       */
    public void showDeleteTips(final boolean isDeleteAll) {
        String hintMsg = "";
        // Returns without showing a dialog when there is nothing to delete: an empty list for
        // delete-all, or an empty selection otherwise.
        if (isDeleteAll) {
            if (list.size() > 0) {
                hintMsg = mContext.getString(R.string.sure_to_delete_all_records);
            } else {
                return;
            }
        } else {
            if (selectedSet.size() > 0) {
                // The number of selected rows is passed into the confirmation message format.
                hintMsg = mContext.getString(R.string.sure_to_delete_record, selectedSet.size());
            } else {
                return;
            }
        }
        // Yes runs deleteAll or delete depending on the flag captured from the call. No has a null
        // listener, so it only dismisses the dialog.
        AlertDialog alert = new AlertDialog.Builder(mContext).setMessage(hintMsg).setPositiveButton(mContext.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isDeleteAll) {
                            deleteAll();
                        } else {
                            delete();
                        }
                    }
                }).setNegativeButton(mContext.getString(R.string.no), null).create();
        // The window type is set before show(), which marks the dialog as a system alert window.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alert.show();
    }
}
