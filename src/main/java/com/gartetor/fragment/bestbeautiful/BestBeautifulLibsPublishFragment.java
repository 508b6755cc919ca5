/*
 * Lets the user publish a post made of text, an optional picture and contact details (name, phone,
 * department, email), then shares the result to Weibo. A picture is picked from a popup (album or
 * camera); onActivityResult shows an 80dp thumbnail and stores imagePath. onSubmit validates the
 * form, saves the contact fields and calls onPrepareUpLoad, which fills blUpParam and runs
 * checkCanUpLoad. When the server allows it, onUpload runs the upload task while a progress dialog
 * shows the percentage and then a success or failure panel. A connectivity receiver closes the
 * dialog and cancels the upload when both mobile and Wi-Fi report no connection. Profile changes
 * that the server answers with result 3 open a check-code dialog with a 60-second resend
 * countdown.
 */
package com.gartetor.fragment.bestbeautiful;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartetor.util.DisplayUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsUploadParam;
import com.gartetor.document.PersonalInfoModifyResult;
import com.gartetor.fragment.WeiBoShareFragment;
import com.gartetor.logic.BestLibsUpLoadTask;
import com.gartetor.logic.PersonalInfoSubmitTask;
import com.gartetor.resource.ResourceManager;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;
import com.belvoro.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onAttach casts the host activity to OnShowToast, so the hosting activity has to implement that
 * interface or attaching throws ClassCastException.
 */
@SuppressLint("ValidFragment")
public class BestBeautifulLibsPublishFragment extends Fragment implements View.OnClickListener{
	private ImageView ivUploadImg = null;					//上传图片
	private View viewStroke = null;							//上传图片边框
	private EditText etTalkMylib = null;
	private EditText etName = null;							//姓名
	private EditText etTeleNo = null;						//电话
	private EditText etSchool = null;						//单位
	private EditText etEmail = null;						//邮箱
	private View viewBlur = null;							//弹出菜单时的背景遮罩
	private Activity mActivity = null;
	private LayoutInflater inflate = null;
	private View layout_2 = null;
	private PopupWindow popupMenu = null;					//弹出拍照或从本地选取PopupWindow
	private View vCammera = null;
	private View vAlbum = null;
	private Dialog upLoadPd = null;							//上传进度对话框
	private SeekBar sbProgress = null;						//上传进度条
	private ImageView ivTip = null;							//上传结果图标
	private ImageView ivCancel2 = null;						//取消上传图片按钮
	private TextView tvResult = null;						//上传后显示
	private TextView tvProgress = null;						//上传进度
	private View llResult = null;
	private View llProgress = null;
	private TextView tvResult2 = null;						//上传信息
	private TextView tvLimit = null;						//分享内容上限
	/**
	 * Countdown currently shown in the check-code dialog; the dialog's dismiss listener sets its
	 * time to 0 and drops it.
	 */
	private TimerRunnable timerRunnable;
	private EditText etCheckCode;
	private Button btnSendCheckCode;
	private TextView tvSendedCheckCode;
	
	public static BestBeautifulLibsPublishFragment newInstance() {
		BestBeautifulLibsPublishFragment fragment = new BestBeautifulLibsPublishFragment();
		return fragment;
	}
	
	/**
	 * Child fragment added to shareFragmentContainer in findViews; onUpload hands it the post text
	 * and image URL after a successful upload.
	 */
	WeiBoShareFragment weiBoShareFragment = null;	
	
	private final int PIC_Album = 1;
	private final int PIC_Camera = 2;				//从相机或从本地选择图片时标志
	private final int INIT = 0;					
	/**
	 * Records which picker the pending activity result belongs to, because onActivityResult
	 * branches on this value rather than on the request code; it is reset to INIT after every
	 * result.
	 */
	private int pic = INIT;
	private Bitmap photo;
	/**
	 * A non-empty value means a picture is attached; onSubmit accepts an empty text only when this
	 * is set, and resetImage clears it.
	 */
	private String imagePath = null;			//本地图片路径
	/**
	 * Output file handed to the camera; onActivityResult checks that it exists before using the
	 * shot.
	 */
	private File photoFile = null;
	public static final int WEIBO_MAX_LENGTH = 300;	//微博最多输入的字符
	/**
	 * Built from imagePath in onPrepareUpLoad; its byte length is sent with the upload permission
	 * check.
	 */
	private File imageFile = null;					//选择的图片文件
	private BestLibsUploadParam blUpParam = null;
	private BestLibsUpLoadTask uploadTask = null;
	private ConnectionChangeReceiver mNetwrokReceiver = null;
	private BestBeautifulLibsNotifyCallback mNotifyCallback = null;
	
	/**
	 * Set by showSuccessResult and cleared by showFailResult and by the upload's onPreExecute;
	 * closing the dialog with ivCancel2 clears the form only when it is true.
	 */
	private boolean isPublishSuccess = false;
	/**
	 * Kept by ContentTextWatcher; while true, onSubmit refuses to upload.
	 */
	private boolean isMoreLimit = false;
	
	/**
	 * Timestamp name of the latest camera shot, reused as the title when the photo is inserted
	 * into the gallery.
	 */
	String filename = "";
	/**
	 * Message codes for seqHandler: SUBMITMODIFYINFO stores the contact fields locally, and
	 * ONPREPAREUPLOAD runs onPrepareUpLoad.
	 */
	private int SUBMITMODIFYINFO = 0x11;
	private int ONPREPAREUPLOAD = 0x12;
	
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; it also runs the check-code
	 * countdown, so the TimerRunnable view updates happen on that thread.
	 */
	Handler seqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == SUBMITMODIFYINFO) {
				String name = getEtStr(etName);
				String phone = getEtStr(etTeleNo);
				String department = getEtStr(etSchool);
				String email = getEtStr(etEmail);
				SaveLoginInfo.saveDepartment(mActivity, department);
				SaveLoginInfo.saveName(mActivity, name);
				SaveLoginInfo.saveEmail(mActivity, email);
				// Long.valueOf throws for empty or non-digit text; the phone is then not saved,
				// while the other three fields already are.
				try {
					SaveLoginInfo.savePhoneNum(mActivity, Long.valueOf(phone));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if(what == ONPREPAREUPLOAD){
				onPrepareUpLoad();
			}
		}
	};

	/**
	 * Does nothing for null or already-cancelled tasks. An upload task is told it was interrupted
	 * and loses its listener before cancel(true) interrupts it.
	 */
	private void cancelTask(AsyncTask task) {
		if (task != null && !task.isCancelled()) {
			if (task instanceof BestLibsUpLoadTask) {
				BestLibsUpLoadTask _task = (BestLibsUpLoadTask) task;
				_task.onInterrupted();
				_task.setAsyncTaskListener(null);
			}
			task.cancel(true);
		}
	}
	
	/**
	 * Called from onActivityCreated and paired with unRegisterNetworkReceiver in onDestroy.
	 */
	private void registerNetworkReceiver() {
		mNetwrokReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetwrokReceiver = new ConnectionChangeReceiver();
		mActivity.registerReceiver(mNetwrokReceiver, filter);
	}

	/**
	 * The null check covers a fragment destroyed before onActivityCreated registered anything.
	 */
	private void unRegisterNetworkReceiver() {
		if (mNetwrokReceiver != null) {
			mActivity.unregisterReceiver(mNetwrokReceiver);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.best_beautiful_libs_publish_content, null);
		findViews(view);
		
		ivUploadImg.setOnClickListener(this);
		// The popup and the progress dialog are built from mActivity, which onAttach sets before
		// onCreateView runs.
		initPopupMenu();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		registerNetworkReceiver();
		
		// Prefills the contact fields from stored login info; the phone is shown as the string
		// form of the stored number.
		etSchool.setText(SaveLoginInfo.getDepartment(mActivity));
		etName.setText(SaveLoginInfo.getName(mActivity));
		etTeleNo.setText(SaveLoginInfo.getPhoneNumber(mActivity) + "");
		etEmail.setText(SaveLoginInfo.getEmail(mActivity));
	}
	
	private void findViews(View view){
		ivUploadImg = (ImageView) view.findViewById(R.id.ivUpLoad);
		viewStroke = view.findViewById(R.id.viewStroke);
		etTalkMylib = (EditText) view.findViewById(R.id.etTalkLibs);
		etTalkMylib.addTextChangedListener(new ContentTextWatcher());
		etName = (EditText) view.findViewById(R.id.etName);
		etTeleNo = (EditText) view.findViewById(R.id.etTeleNo);
		etSchool = (EditText) view.findViewById(R.id.etSchool);
		etEmail = (EditText) view.findViewById(R.id.etEmail);
		tvLimit = (TextView) view.findViewById(R.id.tvLimit);
		
		viewBlur = view.findViewById(R.id.viewBlur);
		
		weiBoShareFragment = WeiBoShareFragment.getInstanceAndCommit(R.id.shareFragmentContainer, getChildFragmentManager());
	}
	
	private void initPopupMenu(){
		inflate = LayoutInflater.from(mActivity);
		layout_2 = inflate.inflate(R.layout.best_beautiful_libs_publish_upload_imag_popup, null);
		layout_2.measure(0, 0);
		vCammera = layout_2.findViewById(R.id.viewCamera);
		vAlbum = layout_2.findViewById(R.id.viewAlbum);
		
		popupMenu = new PopupWindow(layout_2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		// A transparent background, together with outside-touchable and focusable, lets the popup
		// close on a touch outside it or on back.
		popupMenu.setBackgroundDrawable(new ColorDrawable(0));
		popupMenu.setOutsideTouchable(true);
		
		vAlbum.setOnClickListener(this);
		vCammera.setOnClickListener(this);

		// Hides the blur overlay however the popup closes, whether by an outside touch, onback or
		// onActivityResult.
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				viewBlur.setVisibility(View.GONE);
			}
		});	
		popupMenu.setFocusable(true);
		
		// The progress dialog is created once and reused for every upload.
		if (upLoadPd == null) {
			upLoadPd = new Dialog(mActivity, R.style.NoBoundDialog);
			createProgressBar();
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		onShowToast = (OnShowToast) activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The upload image opens the picker popup; album and camera set pic before launching,
			// using request codes 1 and 2.
			case R.id.ivUpLoad:
				showPopUp(true);
				break;
			case R.id.viewAlbum:
				pic = PIC_Album;
				Intent intent=new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
				break;
			case R.id.viewCamera:
				useCamera();
				break;
			case R.id.btnCancal:
				break;
			// Closing the result dialog also cancels any running upload. After a success it clears
			// the text, puts back the add placeholder and asks mNotifyCallback to refresh the
			// list.
			case R.id.ivCancel2:
				upLoadPd.dismiss();
				cancelTask(uploadTask);
				if (isPublishSuccess) {
					etTalkMylib.setText("");
					viewStroke.setVisibility(View.INVISIBLE);
					// The placeholder is set before resetImage recycles the bitmap, so the
					// ImageView no longer draws the recycled bitmap.
					ivUploadImg.setImageResource(R.drawable.btn_best_beautiful_libs_publish_add);
					resetImage();
					if (mNotifyCallback != null) {
						mNotifyCallback.publishSuccess2RefreshMyBestLibs();
					}
				}
				break;
		}
	}
	
	/**
	 * 发布成功，重置图片
	 */
	private void resetImage(){
		// Clearing both image fields makes the next submit go out without a picture unless a new
		// one is chosen.
		imageFile = null;
		imagePath = null;
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			System.gc();
		}
	}
	
	/**
	 * With the yyyyMMddHHmmss pattern used by useCamera, this yields 14 digits: year, month, day,
	 * hour, minute and second. The caller appends .jpg, so two shots taken within the same second
	 * share a name.
	 */
	private String getFileName(long insertTime, DateFormat df) {
		Date date = new Date(insertTime);
		String dateStr = df.format(date);
		return dateStr;
	}

	private void useCamera() {
		pic = PIC_Camera; 

		// The camera output goes to external storage, so without mounted media only a toast is
		// shown.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File caramaFile = ResourceManager.getInstance().getResourceDirectoryByType("beautiful_library_photo");

			String path = caramaFile.getPath();
			new File(path).getAbsoluteFile();
			L.e("lxy", "path = " +path);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// mkdir creates only the last directory level, so the parent resource directory must
			// already exist.
			if (!caramaFile.exists()) {
				caramaFile.mkdir();
			}

			ContentValues values = new ContentValues();

			long currTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			filename = getFileName(currTime, sdf) + ".jpg";

			values.put(MediaStore.Audio.Media.TITLE, filename);
			photoFile = new File(caramaFile, filename);
			Uri mOutPutFileUri = Uri.fromFile(photoFile);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);

			Uri fileUri = Uri.fromFile(caramaFile);
			Intent scanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
			getActivity().sendBroadcast(scanIntent);
			// The capture is started from the activity with request code 2; onActivityResult
			// routes it by pic.
			getActivity().startActivityForResult(intent, 2);
		} else {
			showToast(R.string.msg_no_sdcard);
		}	
	}
	
	/**
	 * 弹出或关闭popup
	 * @param isShow
	 */
	private void showPopUp(boolean isShow) {
		// With false, this only hides the overlay; the popup itself is closed with dismiss
		// elsewhere.
		if (isShow) {
			popupMenu.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			viewBlur.setVisibility(View.VISIBLE);
			viewBlur.setClickable(true);
		} else {
			viewBlur.setVisibility(View.GONE);
			viewBlur.setClickable(false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//依value区分照相或从相片簿选择图片后所做处理
		popupMenu.dismiss();
		if (pic == PIC_Album) {
			if (data == null)
				return;
			Uri uri = data.getData();
			try {
				String path = Utils.getFilePath(mActivity, uri);
				if (path != null) {
					// The check is on the path's ending and is case-sensitive, so a path ending in
					// .jpeg or .JPG shows the not_pic toast.
					if (!path.endsWith("jpg") && !path.endsWith("png")) {
						if (onShowToast != null) {
							onShowToast.onshowToast(R.string.not_pic);
						}
					} else {
						fillImageView(path);
						imagePath = path;
					}
				}
			} catch (Exception e) {

			}
		} else if (pic == PIC_Camera) {
			// The file exists only if the camera saved a shot; after a cancelled capture nothing
			// changes.
			if (photoFile.exists()) {
				imagePath = photoFile.getPath();
				//将照片加入系统图库
				try{
					// A failed gallery insert is only logged; the thumbnail is still shown from
					// the local file.
					MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), imagePath, filename, "");
				}catch (Exception e){
					e.printStackTrace();
				}
				fillImageView(imagePath);
			}
		}
		// Resetting keeps a later result from being treated as a leftover album or camera pick.
		pic = INIT;
	}
	
	/**
	 * 首页和我的上传封面图片
	 * @param path imagePath
	 */
	private void fillImageView(String path) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;

			// The bitmap is scaled through BitmapUtil to an 80dp square in pixels. A Throwable,
			// OutOfMemoryError included, is caught, so a failed decode leaves the previous image
			// showing.
			int width = DisplayUtil.dp2px(mActivity, 80);
			viewStroke.setVisibility(View.VISIBLE);
			photo = BitmapUtil.getScaledLocalBitmap(path, width, width);
			ivUploadImg.setImageBitmap(photo);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For the host's back handling: returns true when the press was used to close the popup,
	 * otherwise false so the host can handle it.
	 */
	public boolean onback(){
		if(popupMenu.isShowing()){
			popupMenu.dismiss();
			return true;
		}
		return false;
	}
	
	/**
	 * Checks run in this order: department, name and phone must be non-blank; then there must be
	 * text or a picture; then a network must be present; then the text must fit the limit. For
	 * example, blank text with a chosen picture passes the second check.
	 */
	public void onSubmit() {
		if(isEmptyString(etSchool) || isEmptyString(etName) || isEmptyString(etTeleNo)){
			showToast(R.string.not_corrent);
		}else if(isEmptyString(etTalkMylib) && StringUtil.isEmpty(imagePath)){
			showToast(R.string.none_content);
		}else if(!NetUtil.checkNetwork(mActivity)) {
			showToast(R.string.message_no_network);
		} else if(isMoreLimit){
			// The literal 300 matches WEIBO_MAX_LENGTH used by ContentTextWatcher.
			ToastManager.showTextToast(mActivity, "输入文字超过"+ 300 + "字");
		} else {
			// Handled later by seqHandler, which writes the four contact fields to stored login
			// info.
			seqHandler.obtainMessage(SUBMITMODIFYINFO).sendToTarget();
			seqHandler.obtainMessage(ONPREPAREUPLOAD).sendToTarget();
			onPrepareUpLoad();
		}
		
	}

	/**
	 * Sends a profile update only when at least one of name, phone, department or email differs
	 * from the stored value. checkCode stays null until the check-code dialog has created
	 * etCheckCode.
	 */
	private void submitModifyInfo() {
		final String name = getEtStr(etName);
		final String phone = getEtStr(etTeleNo);
		final String department = getEtStr(etSchool);
		final String email = getEtStr(etEmail);
		
		String checkCode = null;
		if (etCheckCode != null)
			checkCode = etCheckCode.getText().toString();
		
		if (!SaveLoginInfo.getName(mActivity).equals(name)
				|| !String.valueOf(SaveLoginInfo.getPhoneNumber(mActivity))
						.equals(phone)
				|| !SaveLoginInfo.getDepartment(mActivity)
						.equals(department)
				|| !SaveLoginInfo.getEmail(mActivity).equals(
						email)) {
			PersonalInfoSubmitTask submitTask = new PersonalInfoSubmitTask();
			submitTask
					.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						@Override
						public void onPostExecute(Object obj) {
							if (obj != null) {
								PersonalInfoModifyResult result = (PersonalInfoModifyResult) obj;
								// Result 1 stores the new values and broadcasts
								// email_modify_success; result 3 asks for a check code; a null
								// result shows a failure toast.
								if (result.getResult() == 1) {
									StatWrapper
											.onChangeAccountInfo(getActivity());
									SaveLoginInfo.saveDepartment(
											getActivity(), department);
									SaveLoginInfo.saveName(
											getActivity(), name);
									SaveLoginInfo.saveEmail(
											getActivity(), email);
									long lPhone = 0;
									// An empty phone is stored as 0.
									if (phone != null && !"".equals(phone))
										lPhone = Long.valueOf(phone);
									SaveLoginInfo.savePhoneNum(
											getActivity(), lPhone);
									getActivity().sendBroadcast(
											new Intent(
													"email_modify_success"));
								} else if (result.getResult() == 3) {
									showInputCheckCodeDlg();
								}
							} else {
								ToastManager.showTextToast(
										getActivity(), "修改失败");
							}
						}
					});
			submitTask
					.execute(name, phone, department, email, checkCode);
		}
	}
	
	/**
	 * Reassigns etCheckCode, so the next submitModifyInfo sends the entered code. Submit calls
	 * submitModifyInfo again, which compares with stored values again before sending. Dismiss sets
	 * the countdown to 0, so its next tick shows the send button and stops reposting.
	 */
	private void showInputCheckCodeDlg() {
		CustomerDialog dlg = new CustomerDialog(getActivity());
		View vInputCheck = LayoutInflater.from(getActivity()).inflate(R.layout.input_checkcode_dlg, null);
		final EditText etCheckPhone = (EditText) vInputCheck.findViewById(R.id.info_phone);
		etCheckCode = (EditText) vInputCheck.findViewById(R.id.info_checkcode);
		btnSendCheckCode = (Button) vInputCheck.findViewById(R.id.btnSendCheckCode);
		tvSendedCheckCode = (TextView) vInputCheck.findViewById(R.id.tvSendedText);
		etCheckPhone.setText(etTeleNo.getText());
		
		btnSendCheckCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the dialog's phone back into the form before sending, so the resubmitted
				// profile carries the number the code was sent to.
				etTeleNo.setText(etCheckPhone.getText());
				sendCheckCode(getActivity(), etCheckPhone.getText().toString());
			}
		});
		
		dlg.addContentView(vInputCheck);
		dlg.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				submitModifyInfo();
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (timerRunnable != null) {
					timerRunnable.setTime(0);
					timerRunnable = null;
				}
			}
		});
		
		dlg.show();
	}
	
	/**
	 * An empty number only shows a toast. Otherwise the request runs in RunInBackgroundTask; a
	 * connect timeout is logged and the 60-second countdown still starts. The countdown is posted
	 * to seqHandler because it changes views.
	 */
	private void sendCheckCode(Context context, final String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastManager.showTextToast(context, "请输入手机号");
			return;
		}
		
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			@Override
			public void run() {
				try {
					NetUtil.getStringAndCookie(String.format(WebInterfaces.SEND_CHECK_CODE, phone));
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}
				//填写验证码60S延时
				timerRunnable = new TimerRunnable(60);
				seqHandler.post(timerRunnable);
			}
		});
		
		task.execute();
	}
	
	/**
	 * 判断EditText是否有内容
	 * @param et
	 * @return
	 */
	private boolean isEmptyString(EditText et){
		// The text is trimmed, so text of only spaces counts as empty.
		boolean isEmpty = false;
		if("".equals(getEtStr(et).trim())){
			isEmpty = true;
		}
		return isEmpty;
	}
	/**
	 * 获取EditText的内容
	 * @param et
	 * @return
	 */
	private String getEtStr(EditText et){
		return et.getText().toString();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the thumbnail's pixels and stops listening for connectivity changes.
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
		}
		unRegisterNetworkReceiver();
	}
	
	/**
	 * Result of the latest permission check; each response resets it to false before parsing, so
	 * only an explicit can == 1 allows the upload.
	 */
	private AtomicBoolean isCanUpload = new AtomicBoolean(false);
	/**
	 * Message shown if the check fails. A response matching neither branch keeps the earlier
	 * message, or the default text is used if there is none.
	 */
	private String returnMsg = null;
	private CheckCanUpLoadThread mCanUpLoadThread = null;
	@SuppressLint("HandlerLeak")
	private void checkCanUpLoad(){
		cancelTask(mCanUpLoadThread);
		mCanUpLoadThread = new CheckCanUpLoadThread();
		String canUploadUrl = null;
		if ( !(imageFile == null || !imageFile.exists())) {
			long size = imageFile.length();
			canUploadUrl = String.format(WebInterfaces.BESTLIBS_CANUPLOAD_URL2, size + "");
		} else {
			canUploadUrl = WebInterfaces.BESTLIBS_CANUPLOAD_URL;
		}
		mCanUpLoadThread.execute(canUploadUrl);
	}
	
	/**
	 * Runs as an AsyncTask: it opens the dialog at 0%, fetches the URL in the background, and on
	 * the UI thread either starts onUpload or shows the failure panel.
	 */
	class CheckCanUpLoadThread extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			upLoadPd.show();
			showProgress(0);
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			return NetUtil.getString(url);
		}
		
		@Override
		protected void onPostExecute(String JsonStr) {
			isCanUpload.set(false);
			if(!StringUtil.isEmpty(JsonStr)){
				try{
					JSONObject rootJson = new JSONObject(JsonStr);
					int result = rootJson.optInt("result");
					JSONObject msgObj = rootJson.optJSONObject("msg");
					// Accepted shape: result 1 with a msg object whose can is 1 and whose info is
					// the message; result 0 supplies errorMsg instead.
					if(result == 1 && msgObj != null){
						int can = msgObj.optInt("can");
						String _returnMsg = msgObj.optString("info");
						isCanUpload.set(can == 1 ? true : false);
						returnMsg = _returnMsg;
					} else if (result == 0) {
						String _returnMsg = rootJson.optString("errorMsg");
						returnMsg = _returnMsg;
					}
				}catch(JSONException e){
					e.printStackTrace();
					showFailResult(returnMsg);
				}
			}
			if(isCanUpload.get()){
				onUpload();
			} else {
				showFailResult(returnMsg);
			}
		}
	}
	
	/**
	 * The server's number is inserted into the msg_success string, and the flag lets the cancel
	 * icon clear the form afterwards.
	 */
	private void showSuccessResult(String message) {
		llProgress.setVisibility(View.GONE);
		llResult.setVisibility(View.VISIBLE);
		ivTip.setImageResource(R.drawable.best_beautiful_libs_publish_result_success);
		String msg = mActivity.getString(R.string.msg_success,message);
		tvResult.setText(msg);
		isPublishSuccess = true;
	}
	
	/**
	 * 上传完毕更新进度
	 * @param progress
	 */
	private void showProgress(int progress) {
		// Switches the dialog to the progress panel; the same dialog shows either progress or the
		// result, never both.
		llProgress.setVisibility(View.VISIBLE);
		llResult.setVisibility(View.GONE);
		sbProgress.setProgress(progress);
 		tvProgress.setText(progress + "%");
	}
	
	/**
	 * 显示上传失败，errorMsg为空时显示默认提示
	 * @param errorMsg
	 */
	private void showFailResult(String errorMsg) {
		// A null or empty message is replaced by the default network or form-error text.
		if(StringUtil.isEmpty(errorMsg)){
			errorMsg = "上传失败，请检查你的网络是否正确连接或填写信息是否正确！";
		}
		llProgress.setVisibility(View.GONE);
		llResult.setVisibility(View.VISIBLE);
		ivTip.setImageResource(R.drawable.best_beautiful_libs_publish_result_fail);
		tvResult.setText(errorMsg);
		isPublishSuccess = false;
	}
	
	private void onPrepareUpLoad(){
		//封面图片
		if (!StringUtil.isEmpty(imagePath)) {
			imageFile = new File(imagePath);
		}
		
		// One parameter object is reused; its fields are cleared first so nothing from a previous
		// upload leaks into this one. The file is set only when imageFile is not null.
		if (blUpParam == null) {
			blUpParam = new BestLibsUploadParam();
		} else {
			blUpParam.setDisplayName(null);
			blUpParam.setDepartment(null);
			blUpParam.setPhone(null);
			blUpParam.setEmail(null);
			blUpParam.setContent(null);
			blUpParam.setFile(null);
		}
		blUpParam.setContent(getEtStr(etTalkMylib));
		if (imageFile != null) {
			blUpParam.setFile(imagePath);
		}
		blUpParam.setDisplayName(getEtStr(etName));
		blUpParam.setDepartment(getEtStr(etSchool));
		blUpParam.setPhone(getEtStr(etTeleNo));
		blUpParam.setEmail(getEtStr(etEmail));
		
		checkCanUpLoad();
	}
	
	/**
	 * 开启上传线程
	 */
	@SuppressWarnings("unchecked")
	private void onUpload() {
		uploadTask = new BestLibsUpLoadTask();
		uploadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				upLoadPd.show();
				tvResult2.setText(mActivity.getString(R.string.msg_uploading));
				isPublishSuccess = false;
			}
			
			@Override
			public void onUpdateProgress(Object obj) {
				int progress = (Integer) obj;
				showProgress(progress);
				if(progress == 100){
					ivCancel2.setClickable(false);
				}
			}

			@Override
			public void onPostExecute(Object obj) {
				String result = (String) obj;
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject mesObj = jo.optJSONObject("msg");
						String messge = "";
						String imageUrl = "";
						if(mesObj != null){
							imageUrl = mesObj.optString("image");
							messge = mesObj.optString("number");
							if (!StringUtil.isEmpty(imageUrl)) {
								// Every "big" in the URL becomes "mid"; for example
								// ".../big/a.jpg" becomes ".../mid/a.jpg", and that URL is shared
								// to Weibo.
								imageUrl = imageUrl.replace("big", "mid");	
								L.e("lxy", imageUrl);
							}
						}
						String errorMsg = jo.optString("errorMsg");
						
						// Success depends on a non-empty msg.number, not on any result code. When
						// neither number nor errorMsg is present, the dialog keeps the progress
						// panel.
						if (!StringUtil.isEmpty(messge)) {
							showSuccessResult(messge);
							weiBoShareFragment.onShareToWeibo(getEtStr(etTalkMylib), imageUrl);
						} else if (!StringUtil.isEmpty(errorMsg)) {
							showFailResult(errorMsg);
						}
						
					} catch (JSONException e) {
						showFailResult("上传失败，请检查你的网络是否正确连接或填写信息是否正确！");
					}
				} else {
					// 没有结果
					showFailResult("上传失败，请检查你的网络是否正确连接或填写信息是否正确！");
				}
				// Runs after every result, re-enabling the cancel icon that was disabled at 100%.
				ivCancel2.setClickable(true);
			}

		});
		uploadTask.execute(blUpParam);
	}
	
	/**
	 * 创建progressBar
	 */
	private void createProgressBar(){
		// Builds the progress and result panels inside upLoadPd. Touches outside the dialog do not
		// close it, and the first back-key event is consumed, so ivCancel2 is the way to close it.
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.best_beautiful_libs_publish_result, null);
		llResult = view.findViewById(R.id.viewMessage);
		llProgress = view.findViewById(R.id.viewProgress);
		upLoadPd.setContentView(view);
		upLoadPd.setCanceledOnTouchOutside(false);
		ivCancel2 = (ImageView) view.findViewById(R.id.ivCancel2);
		sbProgress = (SeekBar) view.findViewById(R.id.sbDownload);
		tvProgress = (TextView) view.findViewById(R.id.tvProgress);
		tvResult2 = (TextView) view.findViewById(R.id.tvLoading);
		tvResult = (TextView) view.findViewById(R.id.tvResult);
		ivTip = (ImageView) view.findViewById(R.id.ivTip);
		ivTip = (ImageView) llResult.findViewById(R.id.ivTip);
		ivCancel2.setOnClickListener(this);
		upLoadPd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}
	
	public interface OnBackFragmentListener{
		public void onback();
	}
	
	/**
	 * Does nothing while either network is connected. When both mobile and Wi-Fi are reported and
	 * neither is connected, it closes the dialog, cancels the upload and shows the no-network
	 * toast. If either NetworkInfo is null, neither branch runs.
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((mobNetworkInfo != null && mobNetworkInfo.isConnected())
					|| (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())) {

			} else if ((mobNetworkInfo != null && !mobNetworkInfo.isConnected())
					&& (wifiNetworkInfo != null && !wifiNetworkInfo.isConnected())) {
				if (upLoadPd != null) {
					upLoadPd.dismiss();
				}
				cancelTask(uploadTask);
				showToast(R.string.message_no_network);
			}
		}
	}
	
	/**
	 * When no OnShowToast is set, nothing is shown.
	 */
	private void showToast(int strId){
		if (onShowToast != null) {
			onShowToast.onshowToast(strId);
		}
	}
	
	private OnShowToast onShowToast = null;
	
	public interface OnShowToast{
		void onshowToast(int msg);
	}
	
	/**
	 * Replaces the listener that onAttach took from the activity.
	 */
	public void setOnShowToast(OnShowToast onShowToast){
		this.onShowToast = onShowToast;
	}
	
	/**
	 * Notified only when the user closes the result dialog after a successful upload.
	 */
	public void setmNotifyCallback(
			BestBeautifulLibsNotifyCallback mNotifyCallback) {
		this.mNotifyCallback = mNotifyCallback;
	}
	class ContentTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter uses the field's UTF-16 length: 280 characters shows 20 left in the
			// normal color, while 305 shows an overflow of 5 in red and sets isMoreLimit.
			String mText = etTalkMylib.getText().toString();
			int len = mText.length();
			if (len <= WEIBO_MAX_LENGTH) {
				len = WEIBO_MAX_LENGTH - len;
				tvLimit.setTextColor(getResources().getColor(R.color.divider_line));
				tvLimit.setText(getString(R.string.weibo_word_limit, len));
				isMoreLimit = false;
			} else {
				len = len - WEIBO_MAX_LENGTH;
				tvLimit.setTextColor(Color.RED);
				tvLimit.setText(getString(R.string.weibo_word_overflow, len));
				isMoreLimit = true;
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	/**
	 * 倒计时线程
	 *
	 */
	private class TimerRunnable implements Runnable {
		private int time = 0;
		
		public TimerRunnable(int time) {
			this.time = time;
		}
		
		@Override
		public void run() {
			if (time > 0) {
				btnSendCheckCode.setVisibility(View.GONE);
				tvSendedCheckCode.setVisibility(View.VISIBLE);
				tvSendedCheckCode.setText(getString(R.string.check_code_sended, time--));
				seqHandler.postDelayed(this, 1000);
			} else {
				btnSendCheckCode.setVisibility(View.VISIBLE);
				tvSendedCheckCode.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Setting 0 makes the next tick restore the send button and stop reposting.
		 */
		public void setTime(int time) {
			this.time = time;
		}
	}
	
}
