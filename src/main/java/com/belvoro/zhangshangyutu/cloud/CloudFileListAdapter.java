/*
 * Binds CloudFile entries to recycled CloudFileView rows. It moves the download-listener
 * registration from a row's old file to its new one, so task events reach only the row that now
 * shows that file. Each row also receives the shared CloudFileDownload and book DAO, and row
 * delete taps become OnItemDeleteListener calls.
 */
package com.belvoro.zhangshangyutu.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.download.DownloadManager;
import com.elnoren.util.Md5Util;
import com.gartetor.cloud.CloudFile;
import com.gartetor.ui.AbsListAdapter;

import java.util.List;

public class CloudFileListAdapter extends AbsListAdapter<CloudFile> {
	
	private CloudFileDownload fileDownload;
	
	private IBookDao bookDao;
	
	private OnItemDeleteListener onItemDeleteListener;
	
	public CloudFileListAdapter(Context context, List<CloudFile> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A convertView of any other type is replaced by a freshly inflated row; the CloudFileView
		// is then found by id inside that row.
		if (convertView == null || !(convertView instanceof CloudFileView)) {
			convertView = inflater.inflate(Res.getLayoutId(context, "cloud_file_list_item"), null);  
		}
		final CloudFile cloudFile = dataList.get(position);

		CloudFileView cloudFileView = (CloudFileView) convertView.findViewById(Res.getId(context, "cloudFileView"));

		CloudFile oldCloudFile = cloudFileView.getCloudFile();
		// Before rebinding, the view is unregistered from the old file's task, keyed by the MD5 of
		// file MD5 plus name, so a recycled row stops getting updates for a file it no longer
		// shows.
		if (oldCloudFile != null) {
			// 之前绑定过CloudFile
			if (DownloadManager.hasTask(Md5Util.strToMd5(oldCloudFile.getMd5() + oldCloudFile.getName()))) {
				DownloadManager.removeListener(Md5Util.strToMd5(oldCloudFile.getMd5() + oldCloudFile.getName()), cloudFileView);
			}
		}
		// Registers only if a task for the new file already exists; for a download started later,
		// the view is reached through the listener that CloudFileView.onClick passes in.
		if (DownloadManager.hasTask(Md5Util.strToMd5(cloudFile.getMd5() + cloudFile.getName()))) {
			DownloadManager.addListener(Md5Util.strToMd5(cloudFile.getMd5() + cloudFile.getName()), cloudFileView);
		}
		// The DAO must be set before changeOutInfo, which queries it for files that are not
		// directories.
		cloudFileView.setBookDao(bookDao);
		cloudFileView.changeOutInfo(cloudFile);
		cloudFileView.setFileDownload(fileDownload);
		// A new listener is attached on every bind, and it reads onItemDeleteListener at click
		// time, so setting that listener later still takes effect.
		cloudFileView.setOnDeleteListener(new CloudFileView.OnDeleteListener() {
			@Override
			public void onDelete(CloudFile cloudFile) {
				if (null != onItemDeleteListener) {
					onItemDeleteListener.onItemDelete(cloudFile);
				}
			}
		});
		return convertView;
	}
	
	public CloudFileDownload getFileDownload() {
		return fileDownload;
	}

	public void setFileDownload(CloudFileDownload fileDownload) {
		this.fileDownload = fileDownload;
	}

	public IBookDao getBookDao() {
		return bookDao;
	}

	public void setBookDao(IBookDao bookDao) {
		this.bookDao = bookDao;
	}
	
	public void setOnItemDeleteListener(OnItemDeleteListener onDeleteListener) {
		this.onItemDeleteListener = onDeleteListener;
	}
	
	public interface OnItemDeleteListener {
		public void onItemDelete(CloudFile cloudFile);
	}
}
