/*
 * Supplies the scholarship module with account data and actions. The identity getters read the
 * saved login through SaveLoginInfo. Adding or removing a favorite runs AddResourceToFavoriteTask
 * asynchronously against the per-user SqliteFavoriteDao, and each successful change stamps a new
 * favorite version with the current time. Download keys are stored in SqliteBookDownloadAssistDao,
 * and both complete* methods call the COMPLETE_EMAIL web interface through JsonParser.
 */
package com.gartetor.ui;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.BookDownloadAssistInfo;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.logic.AddResourceToFavoriteTask;
import com.gartetor.scholarship.ScholarshipActionCallback;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScholarshipActionCallbackImpl implements
		ScholarshipActionCallback {

	/**
	 * Used for DAO lookups and saved settings; the getters pass its application context.
	 */
	private Context context;

	public ScholarshipActionCallbackImpl(Context context) {
		this.context = context;
	}

	@Override
	public String getUsername() {
		return SaveLoginInfo.getUsername(context.getApplicationContext());
	}
	
	@Override
	public int getSchoolId() {
		return SaveLoginInfo.getSchoolId(context.getApplicationContext());
	}
	
	@Override
	public String getEmail() {
		return SaveLoginInfo.getEmail(context.getApplicationContext());
	}

	@Override
	public void onAdd2Favorite(RssFavoriteInfo favoriteInfo) {
		// The DAO is looked up by the current username, so favorites are kept per account.
		SqliteFavoriteDao favoriteDao = SqliteFavoriteDao.getInstance(context,
				getUsername());
		AddResourceToFavoriteTask task = new AddResourceToFavoriteTask(
				favoriteDao, true);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				boolean successed = (Boolean) result;
				if (successed) {
					// The version is stamped only when the task reports success, so a failed add
					// leaves the stored version unchanged.
					RssSharedData.saveFavoriteVersion(context,
							System.currentTimeMillis());
				}
			}
		});
		task.execute(favoriteInfo);
	}

	@Override
	public void onDeleteFromFavorite(RssFavoriteInfo favoriteInfo) {
		SqliteFavoriteDao favoriteDao = SqliteFavoriteDao.getInstance(context,
				getUsername());
		
		AddResourceToFavoriteTask task = new AddResourceToFavoriteTask(
				favoriteDao, false);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				boolean successed = (Boolean) result;
				if (successed) {
					RssSharedData.saveFavoriteVersion(context,
							System.currentTimeMillis());
				}
			}
		});
		task.execute(favoriteInfo);
	}

	@Override
	public boolean isInFavorite(String id) {
		SqliteFavoriteDao favoriteDao = SqliteFavoriteDao.getInstance(context,
				getUsername());
		// Runs synchronously on the caller's thread, unlike add and delete.
		return favoriteDao.exist(id);
	}

	@Override
	public void onBookDownload(int schoolId, String dxid, String ssid, String downloadKey) {
		SqliteBookDownloadAssistDao bookDownloadAssistDao = SqliteBookDownloadAssistDao.getInstance(context.getApplicationContext());
		
		// Maps the arguments onto the record: dxid becomes the DX number, and schoolId is
		// stringified as the unit id (42 becomes "42"); downloadKey goes into field D.
		BookDownloadAssistInfo assist = new BookDownloadAssistInfo();
		assist.setDxNumber(dxid);
		assist.setSsid(ssid);
		assist.setUnitid(String.valueOf(schoolId));
		assist.setD(downloadKey);
		bookDownloadAssistDao.insertOrUpdate(assist);
	}
	
	@Override
	public boolean completeUserInfo(Object...params) {
		boolean success = false;
		// Exactly one non-null argument, the email, is accepted; anything else returns false with
		// no network call.
		if(params == null || params.length != 1 || params[0] == null) {
			return success;
		}
		String email = (String) params[0];
		try {
			email = URLEncoder.encode(email, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		LoginResultInfo result = JsonParser.getCompleteResultInfo(String.format(WebInterfaces.COMPLETE_EMAIL, email));
		// Only a result code of exactly 1 counts as success.
		if(result.getResult() == 1) {
			success = true;
		}
		return success;
	}
	
	@Override
	public DocumentTransferInfo completeEmail(Object...params) {
		DocumentTransferInfo info = null;
		// Same single-argument rule as completeUserInfo, but failure returns null.
		if(params == null || params.length != 1 || params[0] == null) {
			return info;
		}
		String email = (String) params[0];
		String encodedEmail;
		try {
			encodedEmail = URLEncoder.encode(email, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw email if encoding throws.
			encodedEmail = email;
		}
		info = JsonParser.getCompleteEmail(String.format(WebInterfaces.COMPLETE_EMAIL, encodedEmail));
		// The unencoded email is saved locally whenever the response code is non-zero; a code of 0
		// leaves the stored email as it was.
		if(info.getCode() != 0) {
			SaveLoginInfo.saveEmail(context, email);
		}
		return info;
	}

}
