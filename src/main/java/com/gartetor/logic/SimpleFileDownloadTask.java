/*
 * Downloads a URL to a local path in the background and reports the boolean outcome to the
 * listener. params[0] is the URL and params[1] the target path. Data is written to a sibling file
 * ending in ".temp", which is renamed onto the target path on success.
 */
package com.gartetor.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import java.io.File;

/**
 * 轻量级文件下载线程，只作下载使用
 *
 */
public class SimpleFileDownloadTask extends MyAsyncTask<String, Void, Boolean>{

	private AsyncTaskListener asyncTaskListener;
	
	@Override
	protected Boolean doInBackground(String... params) {
		String downloadUrl = params[0];
		String localPath = params[1];
		// A null or empty URL or path returns false without any network call.
		if(downloadUrl == null || localPath == null || downloadUrl.equals("") || localPath.equals(""))
			return false;
		if(download(downloadUrl , localPath))
		{
			return true;			
		}
		else
		{
			return false;
		}
	}


	/**
	 * 下载文件
	 */
	private boolean download(String downloadUrl, String localPath) {
		final String tempFileSuffix = ".temp";
		File localFile_tmp = new File(localPath + tempFileSuffix);
		File localFile = new File(localPath);

		// Any existing file at the target path is removed first, so a failed run leaves nothing
		// there.
		if (localFile.exists()) {
			localFile.delete();
		}

		long err_code = 0;
		try
		{
			// Up to three attempts are made. A positive code, or -3, counts as success and ends
			// the loop.
			for(int i = 0 ; i < 3 ; i++)
			{
				err_code = NetUtil.downloadFile(downloadUrl, localFile_tmp);
				if(err_code > 0 || err_code == -3)
				{
					localFile_tmp.renameTo(localFile);
					return true;
				}
			}
			//删除下载失败的文件
			localFile_tmp.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// The listener is cleared after delivery, so the finished task keeps no reference to it.
		asyncTaskListener = null;
	}

	@Override
	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
