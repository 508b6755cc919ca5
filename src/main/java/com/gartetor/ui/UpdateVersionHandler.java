/*
 * Checks a remote service for a newer app version and offers an update dialog when one is found.
 * checkVersion runs the request on a background thread and then posts UPDATE_VERSION to a Handler
 * created in the constructor. The request's results are read back from the shared Global.verName,
 * Global.updateInfo and Global.downloadUrl fields. updateVersion uses isUpdate to compare the
 * remote version with the installed one, then shows a dialog with download, cancel and ignore
 * choices. setPaused blocks the dialog while the host screen is paused.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elnoren.core.util.StringUtil;
import com.elnoren.document.Global;
import com.elnoren.util.ConstantModule;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.StatWrapper;
import com.belvoro.R;

@SuppressLint("HandlerLeak")
public class UpdateVersionHandler {
	private final String TAG = UpdateVersionHandler.class.getName();
	
	public final static int UPDATE_VERSION = 0;
	
	public final static int CHECK_VERSION = 2;
	
	private Activity mActivity;
	
	private Handler applicationHandler;
	
	/**
	 * When true, an arriving result is dropped rather than kept, so the dialog does not appear
	 * until the next check.
	 */
	private boolean isPaused;
	
	public UpdateVersionHandler(Activity activity) {
		mActivity = activity;
		// A no-argument Handler binds to the Looper of the constructing thread, so the constructor
		// must run on a Looper thread (normally the main thread) for the dialog to be built there.
		applicationHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case UPDATE_VERSION: {
					updateVersion();
					break;
				}
				case CHECK_VERSION: {
					checkVersion();
					break;
				}
				default:break;
				}
			}
		};
	}
	
	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}
	
	public void checkVersion() {
		new Thread() {
			
			public void run() {	
				// Cleared before the request so that a failed request leaves verName empty, and
				// isUpdate then reports no update.
				Global.updateInfo = "";
				Global.verName = "";
				JsonParser.getUpdateVersion(String.format(WebInterfaces.UPDATE_VERSION_URL, ConstantModule.packageName));
				// Message 0 is UPDATE_VERSION; it is routed through the handler so the dialog is
				// created on the handler's thread, not this worker.
				applicationHandler.obtainMessage(0).sendToTarget();
			}
		}.start();
	}
	
	private void updateVersion() {
		if (isUpdate() && !isPaused) {
			// Text is tip1 plus the remote version, a blank line, tip2, then the change notes.
			String info = mActivity.getString(R.string.update_tip1) + Global.verName + "\n\n" + mActivity.getString(R.string.update_tip2) + "\n" + Global.updateInfo;
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			alert
			.setTitle(mActivity.getString(R.string.update_title))
			.setMessage(info)
			.setPositiveButton(mActivity.getString(R.string.update_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent updateIntent = new Intent();
					updateIntent.setAction(Intent.ACTION_VIEW);	
					updateIntent.setData(Uri.parse(Global.downloadUrl));
					mActivity.startActivity(updateIntent);
					
					StatWrapper.onAppUpdate(mActivity);
				}
			})
			.setNegativeButton(mActivity.getString(R.string.update_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNeutralButton(mActivity.getString(R.string.update_ignore), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stored so that isUpdate returns false for this exact remote version on later
					// checks.
					RssSharedData.saveIgnoreVersionName(mActivity, Global.verName);
					dialog.dismiss();
				}
			});
			
			alert.create().show();
		}
	}
	
	/**
	 * Returns false when the remote version is empty, equal to the local one, or ignored.
	 * Otherwise dot parts are compared numerically up to the shorter length: remote "2.10" against
	 * local "2.9" gives 10 > 9, so true. If every shared part is equal, a longer remote version
	 * wins: "2.3.1" against "2.3" is true, and "2.3" against "2.3.0" is false. A non-numeric part
	 * makes Integer.parseInt throw.
	 */
	private boolean isUpdate() {
		String verName = null;
		try 
		{
			verName = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionName;
			// Keeps only the text before the first space, e.g. "2.3.1 beta" becomes "2.3.1".
			verName = verName.split(" ")[0];
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		L.i(TAG, "Global.verName:" + Global.verName + ", local version:" + verName + ", ignore version:" + RssSharedData.getIgnoreVersionName(mActivity));
		
		boolean isUpdate = false;
		if (StringUtil.isEmpty(Global.verName) || Global.verName.equals(verName)) 
		{
			isUpdate = false; 
		} 
		else 
		{
			String ignoreVersion = RssSharedData.getIgnoreVersionName(mActivity);
			if (Global.verName.equals(ignoreVersion))
			{
				isUpdate = false;
			}
			else
			{
				int diffIndex = -1;
				String[] localNums = verName.split("\\.");
				String[] webServiceNums = Global.verName.split("\\.");

				int length = 0;
				if (webServiceNums.length > localNums.length) {
					length = localNums.length;
				} else {
					length = webServiceNums.length;
				}
				for (int i = 0; i < length; i++) {
					if (Integer.parseInt(webServiceNums[i]) > Integer
							.parseInt(localNums[i])) {
						diffIndex = i;
						isUpdate = true;
						break;
					} else if (Integer.parseInt(webServiceNums[i]) < Integer
							.parseInt(localNums[i])) {
						diffIndex = i;
						isUpdate = false;
						break;
					}
				}
				// No shared part differed, so only the part counts decide.
				if (diffIndex == -1) {
					if (webServiceNums.length > localNums.length) {
						isUpdate = true;
					} else
						isUpdate = false;
				}
			}
		}

		return isUpdate;
	}
}
