/*
 * Binds each CloudFile in the list to a recycled row view, moving download-progress listeners from
 * the file a row showed before to the file it shows now. The book DAO, download handler and delete
 * listener are kept here and handed to the row on every bind, so changing them affects only rows
 * bound afterwards.
 */
package com.gartetor.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.Res;
import com.elnoren.dao.IBookDao;
import com.elnoren.download.DownloadManager;
import com.elnoren.util.Md5Util;
import com.gartetor.cloud.view.CloudFileView;
import com.gartetor.ui.AbsListAdapter;

import java.util.List;

public class CloudFileListAdapter extends AbsListAdapter<CloudFile> 
{
	private IBookDao bookDao;
	private CloudFileDownload fileDownload;
	private OnItemDeleteListener onItemDeleteListener;
	
	public CloudFileListAdapter(Context context, List<CloudFile> dataList) 
	{
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled row is reused only when it is a CloudFileView; anything else is replaced by a
		// freshly inflated item layout.
		if(null == convertView || !(convertView instanceof CloudFileView))
		{
			convertView = inflater.inflate(Res.getLayoutId(context, "cloud_file_list_item"), null);
		}
		
		CloudFile cloudFile = dataList.get(position);
		CloudFileView cloudFileView = (CloudFileView) convertView.findViewById(Res.getId(context, "cloudFileView"));
		// A recycled row may still hold its previous file, so its listener is detached from that
		// file's download task, keyed by MD5 of md5 plus name, to stop stale progress reaching
		// this row.
		CloudFile lastCloudFile = cloudFileView.getCloudFile();
		if(null != lastCloudFile)
		{
			if(DownloadManager.hasTask(Md5Util.strToMd5(lastCloudFile.getMd5() + lastCloudFile.getName())))
			{
				DownloadManager.removeListener(Md5Util.strToMd5(lastCloudFile.getMd5() + lastCloudFile.getName()), cloudFileView);
			}
		}
		// The row is attached only when a download task already exists for this file's key.
		if(DownloadManager.hasTask(Md5Util.strToMd5(cloudFile.getMd5() + cloudFile.getName())))
		{
			DownloadManager.addListener(Md5Util.strToMd5(cloudFile.getMd5() + cloudFile.getName()), cloudFileView);
		}
		
		cloudFileView.setBookDao(bookDao);
		cloudFileView.changeOutInfo(cloudFile);
		cloudFileView.setFileDownload(fileDownload);
		// The callback reads onItemDeleteListener when a delete happens, so while it is null
		// deletes are ignored.
		cloudFileView.setOnDeleteListener(new CloudFileView.OnDeleteListener() 
		{
			@Override
			public void onDelete(CloudFile cloudFile) 
			{
				if(null != onItemDeleteListener)
				{
					onItemDeleteListener.onItemDelete(cloudFile);
				}
			}
		});

		return convertView;
	}

	public CloudFileDownload getFileDownload() 
	{
		return fileDownload;
	}

	public void setFileDownload(CloudFileDownload fileDownload) 
	{
		this.fileDownload = fileDownload;
	}
	
	public IBookDao getBookDao() 
	{
		return bookDao;
	}

	public void setBookDao(IBookDao bookDao) 
	{
		this.bookDao = bookDao;
	}

	public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) 
	{
		this.onItemDeleteListener = onItemDeleteListener;
	}



	public interface OnItemDeleteListener
	{
		public void onItemDelete(CloudFile cloudFile);
	}
}
