/*
 * Coordinates one app-wide refresh of school and area data. update() takes one of two paths:
 * area-library builds first ask CheckVersionTask whether the server version is newer, and other
 * builds go straight to an incremental load from the stored version code. Both paths end in
 * loadSchoolsOnline, which starts an UpdateSchoolsOnlineTask unless one is still running. When
 * that task finishes it notifies the registered UpdateSchoolListener, and the getters then expose
 * the lists the task parsed.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.ApplicationConfig;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListenerImpl;

import java.util.List;

/**
 * 更新所有学校信息（包括地区）的管理类
 *
 */
public class UpdateSchoolManager {
	
	private static UpdateSchoolManager instance;
	public interface UpdateSchoolListener {
		public void onUpdateComplete();
	}
	
	private Context context;
	private UpdateSchoolsOnlineTask updateSchoolOnlineTask;
	private UpdateSchoolListener listener;
	
	
	private UpdateSchoolManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Created lazily and given the application context, so the long-lived singleton does not hold
	 * on to a short-lived context such as an activity.
	 */
	public synchronized static UpdateSchoolManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateSchoolManager(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 更新学校信息：区域馆先检测版本号，否则按本地版本号增量更新
	 */
	public void update() {
		if (ApplicationConfig.isAreaLibrary) {
			checkVersion();
		} else {
			updateSchoolInfo();
		}
	}
	
	/**
	 * 检测版本号，如拥有的版本号旧，则加载在线学校列表
	 */
	private void checkVersion() {
		CheckVersionTask task = new CheckVersionTask(context);
		task.setAsynTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object object) {
				boolean isVersionNew = (Boolean) object;
				if (isVersionNew) {
					// A load starts only when the check reports a newer server version, and it
					// passes the server's version string held in CheckVersionTask.remoteVersion.
					loadSchoolsOnline(CheckVersionTask.remoteVersion);
				}
			}
		});
		task.execute();
	}
	
	/**
	 * 更新在线学校信息
	 */
	private void updateSchoolInfo() {
		loadSchoolsOnline(SaveLoginInfo.getVersionCode(context));
	}
	
	public void loadSchoolsOnline(String versionCode) {
		// A call made while a task is still running is ignored, so at most one load runs at a
		// time. Each load needs a new task because a finished task drops its context.
		if (!isLoadingOnline()) {
			updateSchoolOnlineTask = new UpdateSchoolsOnlineTask(context);
			updateSchoolOnlineTask.setAsynTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object object) {
					if (listener != null) {
						listener.onUpdateComplete();
					}
				}
			});
			updateSchoolOnlineTask.execute(versionCode);
		}
	}
	
	/**
	 * 是否正在加载在线学校列表
	 * @return
	 */
	public boolean isLoadingOnline() {
		return updateSchoolOnlineTask != null && !updateSchoolOnlineTask.isFinished();
	}
	
	public UpdateSchoolListener getIstener() {
		return listener;
	}

	public void setListener(UpdateSchoolListener listener) {
		this.listener = listener;
	}
	
	public List<SchoolInfo> getOnLineLoadedSchools() {
		// Returns null until a load has been started; the schools getter and the areas getter
		// below read the same task.
		return updateSchoolOnlineTask == null ? null : updateSchoolOnlineTask.getOnLineLoadedSchools();
	}
	
	public List<AreaInfo> getOnLineLoadedAreas() {
		return updateSchoolOnlineTask == null ? null : updateSchoolOnlineTask.getOnLineLoadedAreas();
	}

	/**
	 * 以空版本号加载在线学校列表（全量）
	 */
	public void loadSchoolsOnline() {
		// In non-area builds an empty version code makes the task clear the school, area and city
		// tables before it rebuilds them, unless the server reports no change.
		loadSchoolsOnline("");
	}

}
