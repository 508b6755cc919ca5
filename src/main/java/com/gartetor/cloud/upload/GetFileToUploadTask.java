/*
 * Runs in the background to find shelf books that still need uploading. It builds an
 * UploadFileInfo for each book not already uploading, computing and saving any missing MD5. It
 * then posts each file's crc, name and size as JSON to the cloud check URL and drops the local
 * files whose MD5 the server returns. The remaining list goes to the listener's onPostExecute. The
 * shelf, book and upload DAOs must be set before execution, because loadFiles uses them without
 * null checks.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.Util;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.cloud.dao.SqliteUploadDao;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;
import com.gartetor.util.SecurityUtils;
import com.elnoren.core.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFileToUploadTask extends MyAsyncTask<Void, UploadFileInfo, List<UploadFileInfo>>
{
	private Context context;
	private List<UploadFileInfo> localFiles;
	private IBookDao bookDao;
	private IShelfDao shelfDao;
	private SqliteUploadDao uploadDao;
	/**
	 * Built once from localFiles by getFileInfosInJson and sent as a single request.
	 */
	private JSONArray fileInfosInJson;

	private AsyncTaskListener listener;
	
	public GetFileToUploadTask(Context context)
	{
		this.context = context;
		this.localFiles = new ArrayList<UploadFileInfo>();
		fileInfosInJson = new JSONArray();
	}
	@Override
	protected List<UploadFileInfo> doInBackground(Void... params)
	{
		
		loadFiles();
		
		List<UploadFileState> uploadedFileMd5List;
		try {
			// If the reply cannot be parsed, the JSONException is caught here and localFiles is
			// returned unfiltered; an empty reply also skips the filtering.
			getFileInfosInJson();
			uploadedFileMd5List = getUploadedFileMd5List(fileInfosInJson.toString());
			if (localFiles!=null && uploadedFileMd5List!=null) {
				//将已上传的文件去除
				checkUpload(localFiles, uploadedFileMd5List);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
			
		return localFiles;
	}

	private void loadFiles(){
		List<Book> books = shelfDao.getAllshelfbooks();
		for (Book book:books) {
			// Books that the upload DAO reports as uploading are left out, so they are not queued
			// twice.
			if (!uploadDao.isUploading(book.getSsid())) {
				BookShelfManager bookShelfManager = BookShelfManager.getInstance();
				UploadFileInfo ufi = new UploadFileInfo();
				ufi.setUpid(book.getSsid());
				ufi.setTitle(book.getTitle());
				ufi.setAutor(book.getAuthor());
				ufi.setFileType(UploadFileInfo.bookType);
				ufi.setAbstracts(book.getDescription());
				
				// Without a stored path the computed book file is used instead, and the book is
				// skipped if that file does not exist.
				if (StringUtil.isEmpty(book.getBookPath())) {
					File bookFile = Util.getBookFile(book);
					if(!bookFile.exists())
						continue;
					ufi.setLocalPath(bookFile.getAbsolutePath());
				}else{
					ufi.setLocalPath(book.getBookPath());
				}
				
				ufi.setUploadUrl(BookWebInterfaces.getCloudUploadUrl());
				
				// A missing MD5 is computed from the file, saved on the book and in the database;
				// any failure skips the book.
				if (TextUtils.isEmpty(book.getMd5())) {
					try {
						String md5 = SecurityUtils.getFileMD5CheckNum(new File(ufi.getLocalPath()));
						book.setMd5(md5);
						bookDao.updateMd5(book.getSsid(), md5);
					} catch (Exception e) {
						continue;
					}
				}
				ufi.setMd5(book.getMd5());
				// Example: school id "12" and user "ann" give the owner "12_ann".
				String owner = bookShelfManager.getSchoolId(context)+"_"+bookShelfManager.getUserName(context);
				ufi.setOwner(owner);
			
				localFiles.add(ufi);
			}
					
		}
		
	}
	private void getFileInfosInJson() throws JSONException{
		JSONObject fileInfo;
		for (UploadFileInfo ufi:localFiles) {
			fileInfo = new JSONObject();
			// File.length gives 0 for a missing file, so such an entry is sent with filesize 0.
			fileInfo.put("crc", ufi.getMd5());
			fileInfo.put("name", ufi.getTitle());
			fileInfo.put("filesize", new File(ufi.getLocalPath()).length());
			fileInfosInJson.put(fileInfo);
		}
	}
	
	/**
	 * One entry of the server's reply, holding a crc and a state, where 1 means normal and 2 means
	 * too big.
	 */
	class UploadFileState{
		public static final int STATE_NORMAL = 1;//上传文件正常
		public static final int STATE_TOO_BIG = 2;// 文件过大
		String crc;
		
		int state = STATE_NORMAL;
		
		@Override
		public boolean equals(Object o){
			UploadFileState other = (UploadFileState)o;
			return other.crc.equals(this.crc) && this.state == other.state;
		}
		
	}
	
	private List<UploadFileState> getUploadedFileMd5List(String fileInfosInJsonStr) throws JSONException
	 {
		List<UploadFileState> fileMd5InMyCloudDisk;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The whole JSON array is encoded and sent as the single "res" form parameter.
		BasicNameValuePair param = new BasicNameValuePair("res", NetUtil.encodeParamter(fileInfosInJsonStr));
		params.add(param);
		String fileMd5set = NetUtil.getStringByPost(BookWebInterfaces.getCloudCheckUploadUrl(), params);
		// An empty reply gives null, which doInBackground treats as nothing to filter. A reply
		// whose result is not 1 gives an empty list, so nothing is removed.
		if(TextUtils.isEmpty(fileMd5set))
		{
			fileMd5InMyCloudDisk = null;
		}
		else
		{
			fileMd5InMyCloudDisk = new ArrayList<UploadFileState>();
			JSONObject jsonObj = new JSONObject(fileMd5set);
			int code = jsonObj.optInt("result");
			if(code == 1)
			{
				JSONArray jsonMsg = jsonObj.optJSONArray("msg");
				for (int i = 0; i < jsonMsg.length(); i++)
				{
					JSONObject jsonCrc = jsonMsg.optJSONObject(i);
					if(jsonCrc != null)
					{
						UploadFileState uploadState = new UploadFileState();
						uploadState.crc = jsonCrc.optString("crc");
						// getInt throws if "state" is missing, which ends the parse and leaves
						// localFiles unfiltered.
						uploadState.state = jsonCrc.getInt("state");
						
						fileMd5InMyCloudDisk.add(uploadState);
					}
				}
			}
		}
		return fileMd5InMyCloudDisk;
	}
	
	private void checkUpload(List<UploadFileInfo> localFiles,List<UploadFileState> uploadedFileMd5List)
	{
		// Every local file whose MD5 matches any server crc is removed, whatever its state, and
		// entries with a null MD5 are removed too. Example: local [x(m1), y(m2)] with server [m1]
		// removes x at i = 0, and i-- brings i back to 0 so y is checked next and kept.
		for(UploadFileState uploadFileState : uploadedFileMd5List)
		{
			for(int i = 0; i < localFiles.size(); i++)
			{
				UploadFileInfo uploadFileInfo = localFiles.get(i);
				String md5 = uploadFileInfo.getMd5();
				if(md5 == null || md5.equals(uploadFileState.crc))
				{
					localFiles.remove(i);
					i--;
				}
			}
		}
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Each lifecycle hook is passed on to the listener only when one has been set.
		if (listener != null)
		{
			listener.onPreExecute();
		}
	}
	
	@Override
	protected void onPostExecute(List<UploadFileInfo> result)
	{
		super.onPostExecute(result);
		if (listener != null)
		{
			listener.onPostExecute(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(UploadFileInfo ... values)
	{
		super.onProgressUpdate(values);
		if (listener != null)
		{
			listener.onUpdateProgress(values);
		}
	}

	public IShelfDao getShelfDao()
	{
		return shelfDao;
	}

	public void setShelfDao(IShelfDao shelfDao)
	{
		this.shelfDao = shelfDao;
	}

	public void setBookDao(IBookDao bookDao)
	{
		this.bookDao = bookDao;
	}

	public SqliteUploadDao getUploadDao()
	{
		return uploadDao;
	}


	public void setUploadDao(SqliteUploadDao uploadDao)
	{
		this.uploadDao = uploadDao;
	}
	public AsyncTaskListener getListener()
	{
		return listener;
	}
	public void setListener(AsyncTaskListener listener)
	{
		this.listener = listener;
	}
}
