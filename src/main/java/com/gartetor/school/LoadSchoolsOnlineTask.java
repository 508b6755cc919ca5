/*
 * Refreshes the local school, area and city tables from the server on a background thread.
 * doInBackground parses the school list into three lists and replaces all three tables only when
 * areas or schools came back. It then stores the server's version code and keeps the valid schools
 * for onPostExecute to hand to the listener. The parsed lists stay readable through the getters
 * after the run, while the listener and context are dropped once delivery is done.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteCitysDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.CityInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class LoadSchoolsOnlineTask extends MyAsyncTask<Void, Void, Void> {
	private static final String TAG = LoadSchoolsOnlineTask.class.getSimpleName();
	private Context context;
	private SqliteSchoolsDao schoolsDao;
	private SqliteAreaDao areaDao;
	private SqliteCitysDao citysDao;
	private ArrayList<SchoolInfo> schoolInfos;
	private ArrayList<AreaInfo> areaInfos;
	private List<NamedInfo> schools;
	private AsyncTaskListener asynTaskListener;

	public LoadSchoolsOnlineTask(Context context) {
		this.context = context;
		this.schoolsDao = SqliteSchoolsDao.getInstance(context);
		this.areaDao = SqliteAreaDao.getInstance(context);
		this.citysDao = SqliteCitysDao.getInstance(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		schools = getSchoolsFromServer();
		return null;
	}

	// 从网络更新学校列表
	protected List<NamedInfo> getSchoolsFromServer() {
		// Stays null when the server returns no schools and no areas, so the listener then
		// receives null and the stored tables are left untouched.
		List<NamedInfo> schools = null;
		this.schoolInfos = new ArrayList<SchoolInfo>();
		this.areaInfos = new ArrayList<AreaInfo>();
		ArrayList<CityInfo> cityInfos = new ArrayList<CityInfo>();
		JsonParser.getSchoolsAllNew(WebInterfaces.URL_SCHOOLLIST, areaInfos, schoolInfos, cityInfos);
		// Tables are cleared only here, so an empty or failed download never wipes existing data;
		// cities alone do not count.
		if(areaInfos.size() > 0 || schoolInfos.size() > 0){
			schools = new ArrayList<NamedInfo>(schoolInfos);
			schoolsDao.deleteAll();
			areaDao.deleteAll();
			citysDao.deleteAll();
			insertSchools(schoolInfos);
			for (CityInfo cityInfo : cityInfos) {
				if (cityInfo.ensure()) {
					citysDao.insert(cityInfo);
				}
			}
			for(AreaInfo areaInfo : areaInfos){
				if(areaInfo.ensure()){
					areaDao.insert(areaInfo);
				}
			}
		}
		// The version is saved whether or not the lists were refreshed.
		String remoteVersion = JsonParser.getVersionCode(WebInterfaces.URL_SCHOOLCOUNT);
		SaveLoginInfo.saveVersionCode(context, remoteVersion);
		return deleteInvalideSchools(schools);
	}

	// 删除不符合显示条件的学校
	private List<NamedInfo> deleteInvalideSchools(List<NamedInfo> schools) {
		if (schools != null) {
			// Removing in place shifts later items left, so i is stepped back to recheck the same
			// index; dropping index 2 of 5 leaves the next item at index 2.
			for (int i = 0; i < schools.size(); i++) {
				if (!schools.get(i).ensure()) {
					schools.remove(i);
					i--;
				}
			}
			return schools;
		} else
			return schools;
	}

	private boolean insertSchools(List<SchoolInfo> schools) {
		boolean ret = true;
		for (SchoolInfo s : schools) {
			ret = insertSchool(s);
		}
		return ret;
	}

	private boolean insertSchool(SchoolInfo schoolInfo) {
		boolean result = true;
		if (schoolInfo.ensure()) {
			boolean tempRet = schoolsDao.insert(schoolInfo);
			if (result)
				result = tempRet;
		} else {
			result = false;
		}
		return result;
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asynTaskListener != null) {
			asynTaskListener.onPostExecute(schools);
		}
		// Released so the finished task no longer holds the caller's context or listener.
		context = null;
		asynTaskListener = null;
	}

	public AsyncTaskListener getAsynTaskListener() {
		return asynTaskListener;
	}

	public void setAsynTaskListener(AsyncTaskListener asynTaskListener) {
		this.asynTaskListener = asynTaskListener;
	}

	/**
	 * 获取刚刚从服务器加载到的学校
	 */
	public List<SchoolInfo> getOnLineLoadedSchools() {
		return schoolInfos;
	}

	/**
	 * 获取刚刚从服务器加载到的区域
	 */
	public List<AreaInfo> getOnLineLoadedAreas() {
		return areaInfos;
	}

}
