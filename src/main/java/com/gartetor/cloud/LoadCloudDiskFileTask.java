/*
 * Fetches one page of cloud-disk file listings from a URL off the main thread, parses the JSON
 * reply into CloudFile objects plus paging data, and relays progress to an optional listener.
 * doInBackground passes the URL to getCloudFiles, which appends each parsed file to the shared
 * cloudFiles list and publishes it one at a time. onPreExecute, onProgressUpdate and onPostExecute
 * forward to the listener only if one was set. The returned PageInfo carries the paging counts,
 * and getCloudFiles() exposes the accumulated list afterwards.
 */
package com.gartetor.cloud;

import com.gartetor.document.PageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCloudDiskFileTask extends
		MyAsyncTask<String, CloudFile, PageInfo> {

	private List<CloudFile> cloudFiles = new ArrayList<CloudFile>();

	@Override
	protected PageInfo doInBackground(String... params) {
		// Only the first parameter is used, as the listing URL.
		String url = params[0];
		PageInfo pageInfo = getCloudFiles(url, cloudFiles);
		return pageInfo;
	}

	/**
	 * Paging fields and files are filled only when the reply parses and its "result" is 1. A null
	 * reply or another result value returns the PageInfo without them, and a JSONException returns
	 * it with whatever was set before the failure. Missing numbers read as 0, missing booleans as
	 * false and missing strings as "", so a file without "cover" gets cover "".
	 */
	private PageInfo getCloudFiles(String url, List<CloudFile> cloudFiles) {
		String jsonStr = NetUtil.getString(url);
		PageInfo pageInfo = new PageInfo();
		try {
			if (jsonStr != null) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				int result = jsonObj.optInt("result");
				if (result == 1) {
					JSONObject jsonMsg = jsonObj.optJSONObject("msg");
					pageInfo.setCurPage(jsonMsg.optInt("page"));
					pageInfo.setPageSize(jsonMsg.optInt("pageSize"));
					pageInfo.setTotalPage(jsonMsg.optInt("pageCount"));
					pageInfo.setTotalCount(jsonMsg.optInt("allCount"));
					JSONArray jsonList = jsonMsg.optJSONArray("list");
					if (jsonList != null) {
						for (int i = 0; i < jsonList.length(); ++i) {
							JSONObject jsonFile = jsonList.optJSONObject(i);
							if (jsonFile != null) {
								CloudFile cloudFile = new CloudFile();
								cloudFile.setId(jsonFile.optString("id"));
								cloudFile.setName(jsonFile.optString("name"));
								// Server keys differ from the setter names: "path" becomes the
								// URL, "crc" the MD5 and "from" the owner.
								cloudFile.setUrl(jsonFile.optString("path"));
								cloudFile.setSuffix(jsonFile.optString("suffix"));
								cloudFile.setDescription(jsonFile
										.optString("description"));
								cloudFile.setCover(jsonFile.optString("cover"));
								cloudFile.setDirectory(jsonFile
										.optBoolean("directory"));
								cloudFile.setRoot(jsonFile.optBoolean("root"));
								cloudFile.setOpen(jsonFile.optBoolean("open"));
								cloudFile.setSize(jsonFile.optString("size"));
								cloudFile.setMd5(jsonFile.optString("crc"));
								cloudFile.setOwner(jsonFile.optString("from"));
								cloudFiles.add(cloudFile);
								// Each file is published as soon as it is parsed, so the listener
								// sees entries one at a time before onPostExecute.
								publishProgress(cloudFile);
							}
						}
					} else {
						// Without a "list" array the paging fields are still returned, with no
						// files added.
						return pageInfo;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageInfo;
	}

	private AsyncTaskListener listener;

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(CloudFile... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			// A progress call with no values is forwarded to the listener as null.
			CloudFile cloudFile = null;
			if (values != null && values.length > 0) {
				cloudFile = values[0];
			}
			listener.onUpdateProgress(cloudFile);
		}
	}

	@Override
	protected void onPostExecute(PageInfo result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}

	public List<CloudFile> getCloudFiles() {
		return cloudFiles;
	}

}
