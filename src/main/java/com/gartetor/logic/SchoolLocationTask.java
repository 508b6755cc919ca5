/*
 * Fetches a JSON list of school locations from the URL in the first parameter and parses it into
 * NamedInfo entries. Each entry is streamed to the listener, and an integer result code is
 * reported at the end. The code is 2 when there is no network, 0 when the response is empty, and
 * otherwise the parser's return value.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.util.L;
import com.gartetor.document.NamedInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolLocationTask extends MyAsyncTask{
    private AsyncTaskListener asyncTaskListener = null;
    private Context context;
	
	public SchoolLocationTask(Context context) {
		this.context = context;
	}

	@Override
	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Stays 0 when the network is up but the response string is empty.
		int resultCode = 0;
		String url = (String) params[0];
		if(NetUtil.checkNetwork(context))
		{
			String jsonString = NetUtil.getString(url);
			if(!StringUtil.isEmpty(jsonString)){
				List<NamedInfo> unitList = new ArrayList<NamedInfo>();
				resultCode = JsonParser.parseSchoolLocation(jsonString, unitList);
				
				for (NamedInfo unit : unitList) 
				{
					// Entries are published only after parsing finishes, in list order, and each
					// one is also logged.
					publishProgress(unit);
					L.e(unit.toString());
				}
			}
		}
		else
		{
			resultCode = 2;
		}
		return resultCode;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Null progress values are skipped, so the listener receives only real entries.
		if (this.asyncTaskListener != null && values[0] != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if(asyncTaskListener != null)
		{
			asyncTaskListener.onPostExecute(result);
		}
	}
}
