/*
 * Backs a list of playlist episodes with rows that show each episode's download state. getView
 * binds a row's title, progress bar and status icon through a FileDownloadView kept in the row's
 * tag. setDownloadView reads the local video record and the saved byte count to pick the icon,
 * restart a download whose task isn't running, and register the row for progress callbacks. The
 * two DAOs, the binder and the series id are injected through setters after construction, and
 * localVideoDao must be set before the first getView. A selection map keyed by position marks
 * not-yet-downloaded rows with an arrow.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.download.FileDownloadView;

import java.util.HashMap;
import java.util.List;

public class VideoPlayerDownloadAdapter extends BaseAdapter {
	private int type = 1;
	/** Resources id of a list item */
	private int layoutId;
	private SqliteLocalVideoDao localVideoDao;
	private SqliteDownloadDataDao downloadDataDao;
	private LayoutInflater inflater;
	private FileDownloadService.FileDownloadBinder mBinder;// 下载服务的绑定器
	private List<SSVideoPlayListBean> list;
	private String seriesId;
	// 记录Item选择情况
	private HashMap<Integer, Boolean> selectedItems = new HashMap<Integer, Boolean>();
	private int selectedCount = 0;// 选择数目

	public VideoPlayerDownloadAdapter(Context context,
			List<SSVideoPlayListBean> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.video_download_list_item;
	}

	public VideoPlayerDownloadAdapter(Context context,
			List<SSVideoPlayListBean> list, int viewId) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = viewId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Copies download callbacks into the local video table so status and length persist beyond the
	 * row, using the enclosing adapter's DAOs and binder.
	 */
	class VideoDownloadView extends FileDownloadView {

		public VideoDownloadView(String seriesId, String videoId) {
			super(seriesId, videoId);
		}

		@Override
		protected void setDownloadComplete() {
			super.setDownloadComplete();
			localVideoDao.updateDownloadStatus(videoId, 0);
		}

		@Override
		protected void setDownloadFileLength() {
			super.setDownloadFileLength();
			localVideoDao.updateFileLength(videoId, fileLength);
		}

		/** 设置下载流出现异常 */
		@Override
		protected void setException() {
			// On a stream failure the task is cancelled, the record is deleted and the list is
			// refreshed, so the next getView finds no record and shows the row as not downloaded.
			super.setException();
			SSVideoLocalVideoBean ssVideoLocalVideoBean = localVideoDao
					.get(videoId);
			mBinder.cancel(ssVideoLocalVideoBean);
			ssVideoLocalVideoBean.setDownloadStatus(-1);
			setDownloadStatus(-1);
			localVideoDao.deleteById(videoId);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SSVideoPlayListBean playListBean = list.get(position);
		final SSVideoLocalVideoBean localVideoBean = localVideoDao.get(playListBean
				.getStrVideoId());
		final FileDownloadView downloadView;
		if (convertView == null) {
			downloadView = new VideoDownloadView(seriesId,
					playListBean.getStrVideoId());
			convertView = inflater.inflate(layoutId, null);
			downloadView.tvTitle = (TextView) convertView
					.findViewById(R.id.tvNum);
			downloadView.pbDownloadSize = (ProgressBar) convertView
					.findViewById(R.id.pbDownloadSize);
			downloadView.ivDownloadStatus = (ImageView) convertView
					.findViewById(R.id.ivDownloadArrow);
			convertView.setTag(downloadView);
		} else {
			// A recycled row keeps its widgets; if it was showing another video, its old listener
			// is detached before a new holder is made, so progress for the old video no longer
			// reaches this row.
			final FileDownloadView oldView = (FileDownloadView) convertView.getTag();
			if (!oldView.getVideoId().equals(playListBean.getStrVideoId())) {
				if (mBinder != null) {
					mBinder.removeDownloadListener(oldView.getVideoId(),
							oldView);
				}
				downloadView = new VideoDownloadView(seriesId,
						playListBean.getStrVideoId());
				downloadView.tvTitle = oldView.tvTitle;
				downloadView.pbDownloadSize = oldView.pbDownloadSize;
				downloadView.ivDownloadStatus = oldView.ivDownloadStatus;
				convertView.setTag(downloadView);
			} else {
				downloadView = oldView;
			}
		}
		setDownloadView(playListBean, localVideoBean, downloadView, position);
		downloadView.tvTitle.setText(playListBean.getStrVideoFileName());

		return convertView;
	}

	/** 设置下载视图，下载状态图标 */
	public void setDownloadView(final SSVideoPlayListBean playListBean,
			final SSVideoLocalVideoBean localVideoBean,
			final FileDownloadView downloadView, int position) {
		// A missing record and status -1 both fall to the not-downloaded branch; any other status
		// is copied into the holder because the icon choice below reads it from there.
		if (localVideoBean != null
				&& localVideoBean.getDownloadStatus().intValue() != -1) {
			downloadView.setDownloadStatus(localVideoBean.getDownloadStatus());
			if (localVideoBean.getDownloadStatus().intValue() == 0) {// 下载完成
				downloadView.ivDownloadStatus.setVisibility(View.GONE);
				downloadView.pbDownloadSize.setProgress(downloadView.pbDownloadSize
						.getMax());
			} else {// 待下载和正在下载
				// 状态为下载中但任务未运行时，开始下载。
				if (localVideoBean.getDownloadStatus().intValue() == 1
						&& mBinder != null
						&& !mBinder.isRuning(localVideoBean.getVideoId())) {
					// start is called only when the binder exists and reports no running task for
					// this video, so re-binding a row while its task runs does not start a second
					// one.
					mBinder.start(localVideoBean, downloadView);
				}
				int existLength = downloadDataDao.getExistLength(playListBean
						.getStrVideoId());
				int totalLength = localVideoBean.getFileLength();
				// Progress is shown only when both the stored byte count and the total are known;
				// for example, 512 of 2048 calls onProgress with those values, and the listener
				// keeps later updates flowing to this holder.
				if (existLength > -1 && totalLength > -1) {
					if (mBinder != null) {
						mBinder.addDownloadListener(
								playListBean.getStrVideoId(), downloadView);
					}
					downloadView.onProgress(playListBean.getStrVideoId(),
							existLength, totalLength);
				}
				downloadView.ivDownloadStatus.setVisibility(View.VISIBLE);
				// Only statuses 1, 2 and 3 set an image; any other value leaves whatever image a
				// recycled row already had.
				if (downloadView.getDownloadStatus() == 1) {// 下载
					downloadView.ivDownloadStatus
							.setImageResource(R.drawable.video_downloading);
				} else if (downloadView.getDownloadStatus() == 2) {// 暂停
					downloadView.ivDownloadStatus
							.setImageResource(R.drawable.video_download_pause);
				} else if (downloadView.getDownloadStatus() == 3) {// 等待
					downloadView.ivDownloadStatus
							.setImageResource(R.drawable.video_download_wait);
				}
			}
		} else {// 未下载
			if (isPositionSeleted(position)) {
				downloadView.ivDownloadStatus.setVisibility(View.VISIBLE);
				downloadView.ivDownloadStatus
						.setImageResource(R.drawable.video_download_arrow);
			} else {
				downloadView.ivDownloadStatus.setVisibility(View.GONE);
			}
			// The reset matters because a recycled row may still carry progress and status from a
			// downloaded video.
			downloadView.pbDownloadSize.setProgress(0);
			downloadView.setDownloadStatus(-1);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public FileDownloadService.FileDownloadBinder getDownloadBinder() {
		return mBinder;
	}

	public void setDownloadBinder(FileDownloadService.FileDownloadBinder binder) {
		mBinder = binder;
	}

	public SqliteDownloadDataDao getDownloadDataDao() {
		return downloadDataDao;
	}

	public void setDownloadDataDao(SqliteDownloadDataDao downloadDataDao) {
		this.downloadDataDao = downloadDataDao;
	}

	public SqliteLocalVideoDao getLocalVideoDao() {
		return localVideoDao;
	}

	public void setLocalVideoDao(SqliteLocalVideoDao localVideoDao) {
		this.localVideoDao = localVideoDao;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	// 判断之前是否被选中
	public boolean isPositionSeleted(int position) {
		Boolean isChecked = selectedItems.get(position);
		if (isChecked != null && isChecked) {
			return true;
		}
		return false;
	}

	/**
	 * The count moves by one on every call whatever the position's previous value; for example,
	 * two calls with true for position 3 raise it by 2.
	 */
	public void setPositionSeleted(int position, boolean isChecked) {
		if (isChecked) {
			selectedCount++;
		} else {
			selectedCount--;
		}
		selectedItems.put(position, isChecked);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Drops every selection and zeroes the count; the refresh then hides the arrow on all
	 * not-downloaded rows.
	 */
	public void clear() {
		selectedItems.clear();
		selectedCount = 0;
		notifyDataSetChanged();
	}

}
