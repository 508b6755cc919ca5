/*
 * Downloads school, area and city data in the background and mirrors it into local SQLite tables
 * through the three DAOs, then stores the server's version code with SaveLoginInfo. doInBackground
 * picks one of two paths. Area-library builds replace every table with a full list. Other builds
 * apply a diff from the given version code: they insert or update records, then apply deletions.
 * The parsed lists stay in fields that UpdateSchoolManager reads. onPostExecute hands the schools
 * field to the listener and then clears the context and listener, so each instance serves a single
 * run.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.util.L;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.document.NamedInfo;
import com.gartetor.document.UpdateSchDelInfo;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteCitysDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.CityInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.elnoren.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdateSchoolsOnlineTask extends MyAsyncTask<String, Void, Void> {

	private static final String TAG = UpdateSchoolsOnlineTask.class.getSimpleName();
	private Context context;
	private List<NamedInfo> schools;
	/**
	 * Deletion entries filled by the parser; each one carries a sign that tells which table its id
	 * belongs to.
	 */
	private ArrayList<UpdateSchDelInfo> updateSchools = null;
	private ArrayList<AreaInfo> areaInfos;
	private ArrayList<SchoolInfo> schoolInfos;
	private SqliteSchoolsDao schoolsDao;
	private SqliteAreaDao areaDao;
	private SqliteCitysDao citysDao;
	private AsyncTaskListener asynTaskListener;
	
	public UpdateSchoolsOnlineTask(Context context) {
		this.context = context;
		schoolsDao = SqliteSchoolsDao.getInstance(context);
		areaDao = SqliteAreaDao.getInstance(context);
		citysDao = SqliteCitysDao.getInstance(context);
	}

	@Override
	protected Void doInBackground(String... params) {
		// Only the first argument is read, and area-library builds ignore it because they always
		// fetch the full list.
		String versionCode = params[0];
		if (ApplicationConfig.isAreaLibrary) {
			schools = getAreaSchoolsFromServer();
		} else {
			schools = getSchoolsFromServer(versionCode);
		}
		return null;
	}
	
	/**
	 * 从服务器获取所有地区的学校信息及地区信息
	 * @return
	 */
	protected List<NamedInfo> getSchoolsFromServer(String versionCode) {
		List<NamedInfo> schools = null;
		String errMsg = null;
		//重置地区信息、学校信息以及已经删除过的学校信息
		schoolInfos = new ArrayList<SchoolInfo>();
		areaInfos = new ArrayList<AreaInfo>();
		updateSchools = new ArrayList<UpdateSchDelInfo>();
		ArrayList<CityInfo> cityInfos = new ArrayList<CityInfo>();
		// Output holder that the parser fills with the server's version string; it is read back
		// once all changes are applied.
		VersionInfor version = new VersionInfor();
				
        String urlSchoolListUrl = String.format(WebInterfaces.URL_UPDATE_SCHOOL, versionCode);
        L.e("url", "url == " + urlSchoolListUrl);

		errMsg = JsonParser.updateSchool(urlSchoolListUrl, areaInfos,
				schoolInfos, updateSchools, cityInfos, version);

		if ("数据为变化".equals(errMsg)) {// 本地版本号和服务器版本号相同,不熬更新
			return null;
		} else {
			// An empty version code asks for everything, so existing rows are cleared first and
			// the response rebuilds all three tables.
			if(StringUtil.isEmpty(versionCode)){
				areaDao.deleteAll();
				citysDao.deleteAll();
				schoolsDao.deleteAll();
			}
			if (areaInfos.size() > 0) {
				// add 地区更新
				for (AreaInfo areaInfo : areaInfos) {
					if (areaInfo.ensure()) {
						// Entries typed 'update' and 'add' both go through insertOrUpdate, while
						// entries that fail ensure() or have any other type are skipped; schools
						// and cities below follow the same rule.
						if (areaInfo.getType().equals("update")) {
							areaDao.insertOrUpdate(areaInfo);
							continue;
						}
						if (areaInfo.getType().equals("add")) {
							areaDao.insertOrUpdate(areaInfo);
						}
					}
				}
			}
			// add 学校更新
			if (schoolInfos.size() > 0) {
				for (SchoolInfo schoolInfo : schoolInfos) {
					if (schoolInfo.ensure()) {
						if (schoolInfo.getType().equals("update")) {
							schoolsDao.insertOrUpdate(schoolInfo);
							continue;
						}
						if (schoolInfo.getType().equals("add")) {
							schoolsDao.insertOrUpdate(schoolInfo);
						}
					}
				}
			}
			
			// add 城市更新
			if (cityInfos.size() > 0) {
				for (CityInfo cityInfo : cityInfos) {
					if (cityInfo.ensure()) {
						if (cityInfo.getType().equals("update")) {
							citysDao.insertOrUpdate(cityInfo);
							continue;
						}
						if (cityInfo.getType().equals("add")) {
							citysDao.insertOrUpdate(cityInfo);
						}
					}
				}
			}
			
			// delete 删除学校、地区、城市
			if (!updateSchools.isEmpty()) {
				for (UpdateSchDelInfo updateSchDelInfo : updateSchools) {
					// The local area id is looked up by uuid before the area row is removed,
					// because schools are deleted by that id; deleting the area first would leave
					// the lookup nothing to find.
					if (updateSchDelInfo.getSign() == UpdateSchDelInfo.Sign.Area
							&& updateSchDelInfo.getUpdateSchool().equals("delete")) {
						int uuid = updateSchDelInfo.getId();
						int areaId = areaDao.getIdByUuid(uuid);
						schoolsDao.deleteSchholyAreaId(areaId);
						areaDao.delelteAreaByUuid(uuid);
						continue;
					} else if (updateSchDelInfo.getSign() == UpdateSchDelInfo.Sign.Province
							&& updateSchDelInfo.getUpdateSchool().equals("delete")) {
						// The Province sign maps to the city table and keeps the same order:
						// resolve the city id, remove its schools, then remove the city row.
						int uuid = updateSchDelInfo.getId();
						int cityId = citysDao.getIdByUuid(uuid);
						schoolsDao.deleteSchholyCityId(cityId);
						citysDao.deleteByUuid(uuid);
						continue;
					} else if (updateSchDelInfo.getSign() == UpdateSchDelInfo.Sign.School
							&& updateSchDelInfo.getUpdateSchool().equals(
									"delete")) {
						int uuid = updateSchDelInfo.getId();
						schoolsDao.deleteSchholyUuid(uuid);
						continue;
					}
				}
			}
			// A version the parser left unset is stored as an empty string rather than null.
			String version_ = version.verion;
			if (version_ == null) {
				version_ = "";
			}
			SaveLoginInfo.saveVersionCode(context, version_);
		}
		
		return deleteInvalideSchools(schools);
	}
	
	private List<NamedInfo> getAreaSchoolsFromServer() {
		List<NamedInfo> schools = null;
		schoolInfos = new ArrayList<SchoolInfo>();
		areaInfos = new ArrayList<AreaInfo>();
		ArrayList<CityInfo> cityInfos = new ArrayList<CityInfo>();

		JsonParser.getSchoolsAllNew(WebInterfaces.URL_SCHOOLLIST, areaInfos, schoolInfos, cityInfos);
		
		// Tables are wiped only when the response produced at least one area or school, so an
		// empty or failed fetch keeps the existing data.
		if (areaInfos.size() > 0 || schoolInfos.size() > 0) {
			schoolsDao.deleteAll();
			areaDao.deleteAll();
			citysDao.deleteAll();
			// Schools are inserted first, then cities, then areas, and each record must pass
			// ensure() to be written.
			insertSchools(schoolInfos);
			for (CityInfo cityInfo : cityInfos) {
				if (cityInfo.ensure()) {
					citysDao.insert(cityInfo);
				}
			}
			for (AreaInfo areainfo : areaInfos) {
				if (areainfo.ensure()) {
					areaDao.insert(areainfo);
				}
			}
		}
		
		// The version comes from a separate request and is saved whether or not the list fetch
		// produced any rows.
		String remoteVersion = JsonParser.getVersionCode(WebInterfaces.URL_SCHOOLCOUNT);
		SaveLoginInfo.saveVersionCode(context, remoteVersion);

		return deleteInvalideSchools(schools);
	}
	
	/**
	 * 删除map无效的学校
	 * @param schools
	 */
	private List<NamedInfo> deleteInvalideSchools(List<NamedInfo> schools) {
		if (schools != null) {
			// After removing index i the loop steps i back, so the element that slid into slot i
			// is checked next. For example, with [invalid, valid], removing index 0 sets i to -1,
			// the increment brings it to 0, and the valid entry is then tested.
			for (int i = 0; i < schools.size(); i ++) {
				if (!schools.get(i).ensure()) {
					schools.remove(i);
					i --;
				}
			}
			return schools;
		}
		return schools;
	}	
	
	private boolean insertSchools(List<SchoolInfo> schoolList) {
		boolean ret = true;
		for (SchoolInfo s:schoolList) {
			ret = insertSchool(s);
		}
		return ret;	
	}
	private boolean insertSchool(SchoolInfo school) {
		boolean ret = true;
		// A school that fails ensure() is not inserted and yields false; otherwise the result of
		// the DAO insert is returned.
		if (school.ensure()) {
			boolean tempRet = schoolsDao.insert(school);
			if (ret) {//整个的返回结果
				ret = tempRet;
			}
		} else {
			ret = false;
		}
		return ret;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asynTaskListener != null) {
			asynTaskListener.onPostExecute(schools);
		}
		// With the context and listener cleared, this instance is not reused, and
		// UpdateSchoolManager creates a new task for each load.
		context = null;
		asynTaskListener = null;
	}

	public AsyncTaskListener getAsynTaskListener() {
		return asynTaskListener;
	}

	public void setAsynTaskListener(AsyncTaskListener asynTaskListener) {
		this.asynTaskListener = asynTaskListener;
	}
	public List<SchoolInfo> getOnLineLoadedSchools() {
		return schoolInfos;
	}
	
	public List<AreaInfo> getOnLineLoadedAreas() {
		return areaInfos;
	}
	/**
	 * Non-static inner holder that JsonParser.updateSchool fills in place, acting as an output
	 * parameter for the version string.
	 */
	public class VersionInfor{
		public String verion;
	}
}
