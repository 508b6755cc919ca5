/*
 * Shows a dropdown menu for the user's own cloud disk: two buttons open the upload screen and the
 * upload list, and a switch opens or closes the disk. A switch change goes through
 * onCheckedChanged; opening first asks for a disk name in a dialog. CloudDiskSettingManager then
 * runs the request with CloudStateListener as the callback. When the callback gets a CloudFile
 * result, the held disk is updated, saved through SqliteSettingsDao and reported to the
 * CloudDiskStateChangeListener. setMyCloudDisk must be called before the switch can be used,
 * because the handlers read myCloudDisk directly.
 */
package com.gartetor.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.core.Res;
import com.elnoren.core.util.Util;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.dao.SqliteSettingsDao;
import com.gartetor.cloud.upload.UploadActivity;
import com.gartetor.cloud.upload.UploadListActivity;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.LoadingDialog;
import com.gartetor.widget.Switch;

public class CloudMyPopupMenu extends PopupWindow implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Context context;
	private TextView btnUpload;
	private TextView btnUploadList;
	private Switch swPublic;
	/**
	 * Last known disk state. The switch is compared against it to tell a user request apart from a
	 * programmatic sync.
	 */
	private CloudFile myCloudDisk;
	private SqliteSettingsDao settingsDao;
	private CloudDiskStateChangeListener cloudDiskStateChangeListener;
	private LoadingDialog loadingDlg;

	/**
	 * The context must be an Activity, because the navigation methods cast it to start a
	 * transition animation.
	 */
	@SuppressWarnings("deprecation")
	public CloudMyPopupMenu(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup)inflater.inflate(Res.getLayoutId(context, "cloud_my_menu"), null);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(android.R.color.background_dark));
		setBackgroundDrawable(cd);
		// Together with setFocusable(true) and a background drawable, this lets a touch outside
		// the popup dismiss it.
		setOutsideTouchable(true);

		btnUpload = (TextView)root.findViewById(Res.getId(context, "btnUpload"));
		btnUploadList = (TextView)root.findViewById(Res.getId(context, "btnUploadList"));
		swPublic = (Switch)root.findViewById(Res.getId(context, "swPublic"));

		btnUpload.setOnClickListener(this);
		btnUploadList.setOnClickListener(this);
		// onClick only acts on the two buttons, so a click on the switch does nothing there; its
		// toggling is handled in onCheckedChanged.
		swPublic.setOnClickListener(this);
		swPublic.setOnCheckedChangeListener(this);

		settingsDao = SqliteSettingsDao.getInstance(context);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnUpload)) {
			gotoUploadFile();
		} else if (v.equals(btnUploadList)) {
			gotoUploadFileList();
		}
	}

	/**
	 * Starts UploadActivity, sliding the new screen in from the right.
	 */
	private void gotoUploadFile() {
		Intent intent = new Intent(context, UploadActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(Res.getAnimId(context, "slide_in_right"), Res.getAnimId(context, "scale_out_left"));
	}

	private void gotoUploadFileList() {
		Intent intent = new Intent(context, UploadListActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(Res.getAnimId(context, "slide_in_right"), Res.getAnimId(context, "scale_out_left"));
	}

	/**
	 * Starts the open or close request and shows a loading dialog. CloudStateListener dismisses
	 * that dialog when the result arrives. A close request sends no name.
	 */
	private void setMyCloudDiskState(boolean isOpen, String name) {
		CloudDiskSettingManager manager = new CloudDiskSettingManager();
		if (isOpen) {
			manager.openCloudDisk(name, new CloudStateListener());
			showLoadingDlg(Res.getStringId(context, "cloud_opening_my_disk"));
		} else {
			manager.closeCloudDisk(new CloudStateListener());
			showLoadingDlg(Res.getStringId(context, "cloud_closing_my_disk"));
		}
	}

	/**
	 * Result callback for both open and close requests. A CloudFile result is taken as the new
	 * disk state; any other result, including null, counts as a failure.
	 */
	class CloudStateListener extends AsyncTaskListenerImpl {
		@Override
		public void onPostExecute(Object obj) {
			dismissLoadingDlg();
			if (obj != null && obj instanceof CloudFile) {
				CloudFile cloudFile = (CloudFile)obj;
				swPublic.setChecked(cloudFile.isOpen());
				myCloudDisk.setId(cloudFile.getId());
				myCloudDisk.setOpen(cloudFile.isOpen());
				myCloudDisk.setName(cloudFile.getName());
				// The merged id, open flag and name are saved, so the stored settings match what
				// the server returned.
				settingsDao.update(myCloudDisk);
				dismissLoadingDlg();

				if (cloudDiskStateChangeListener != null) {
					if (myCloudDisk.isOpen()) {
						cloudDiskStateChangeListener.onOpen(myCloudDisk);
					} else {
						cloudDiskStateChangeListener.onClose(myCloudDisk);
					}
				}
			} else {
				// On failure the switch goes back to the stored state. The onCheckedChanged event
				// this fires matches isOpen, so it starts no new request.
				swPublic.setChecked(myCloudDisk.isOpen());
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.equals(swPublic)) {
			// Only a switch value that differs from the stored state counts as a request. For
			// example, setMyCloudDisk with an open disk checks the switch, isChecked equals
			// isOpen, and nothing happens. Closing needs no confirmation, but opening does.
			if (isChecked != myCloudDisk.isOpen()) {
				if (isChecked) {
					showSureToOpenDlg();
				} else {
					setMyCloudDiskState(false, null);
				}
			}
		}
	}

	private void showSureToOpenDlg() {
		final CustomerDialog dlg = new CustomerDialog(context);
		View root = LayoutInflater.from(context).inflate(Res.getLayoutId(context, "cloud_sure_to_open"), null);
		final EditText etInputName = (EditText) Util.v(root, R.id.etInputName);

		String title = context.getString(Res.getStringId(context, "cloud_sure_to_open"));
		// The name field is prefilled with the stored disk name. If that is empty, it uses the
		// "cloud_disk_of_xxx" text formatted with the bookshelf display name, when one exists.
		String myDiskName = myCloudDisk.getName();
		if (TextUtils.isEmpty(myDiskName)) {
			String displayName = BookShelfManager.getInstance().getDisplayName(context);
			if (!TextUtils.isEmpty(displayName)) {
				myDiskName = context.getString(Res.getStringId(context, "cloud_disk_of_xxx"), displayName);
			}
		}

		etInputName.setText(myDiskName);
		// Puts the cursor after the prefilled text so the user can keep typing.
		etInputName.setSelection(etInputName.getText().length());

		dlg.addContentView(root);
		dlg.setDialogTitle(title)
				.setPositiveButton(Res.getStringId(context, "yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String diskName = etInputName.getText().toString();
						// An empty name only shows a toast, and no open request is sent.
						if (TextUtils.isEmpty(diskName)) {
							ToastManager.showTextToast(context, Res.getStringId(context,
									"cloud_please_input_your_disk_name"));
						} else {
							setMyCloudDiskState(true, diskName);
						}
					}
				}).setNegativeButton(Res.getStringId(context, "cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining unchecks the switch. Since the disk is still closed, the
						// change matches isOpen and sends nothing.
						swPublic.setChecked(false);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						swPublic.setChecked(false);
					}
				});
		dlg.show();
	}

	private void showLoadingDlg(int loadingTextId) {
		// The loading dialog is created once and reused; only its text changes between the open
		// and close requests.
		if (loadingDlg == null) {
			loadingDlg = new LoadingDialog(context, Res.getStyleId(context, "customer_dialog"));
		}
		loadingDlg.setLoadingText(loadingTextId);
		if (!loadingDlg.isShowing()) {
			loadingDlg.show();
		}
	}

	private void dismissLoadingDlg() {
		if (loadingDlg != null && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		}
	}

	public CloudFile getMyCloudDisk() {
		return myCloudDisk;
	}

	/**
	 * The disk must not be null. Checking the switch here keeps the UI in step without starting a
	 * request, as shown in onCheckedChanged.
	 */
	public void setMyCloudDisk(CloudFile myCloudDisk) {
		this.myCloudDisk = myCloudDisk;
		swPublic.setChecked(myCloudDisk.isOpen());
	}

	public CloudDiskStateChangeListener getCloudDiskStateChangeListener() {
		return cloudDiskStateChangeListener;
	}

	public void setCloudDiskStateChangeListener(CloudDiskStateChangeListener cloudDiskStateChangeListener) {
		this.cloudDiskStateChangeListener = cloudDiskStateChangeListener;
	}

	/**
	 * Told only after a successful request whose result has been saved: onOpen when the returned
	 * disk is open, otherwise onClose.
	 */
	public interface CloudDiskStateChangeListener {
		public void onOpen(CloudFile disk);
		public void onClose(CloudFile disk);
	}
}
