/*
 * Shows the signed-in user's header (avatar and names) from SaveLoginInfo, sends taps on its rows
 * to other screens, and clears the cache through a bound ClearCacheService. The header is rebuilt
 * in onActivityCreated and again on each onResume, so a login made on another screen shows up on
 * return. The service is bound in onResume and unbound in onPause. The binder arrives in
 * onServiceConnected, which registers this fragment as the cache listener and starts the size
 * calculation. The later clear-cache callbacks drive the tvClearCacheProgress text. The avatar is
 * looked up in order: a local file, then a remote URL whose download is written back to the mini
 * avatar path.
 */
package com.belvoro.zhangshangyutu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.ApplicationConfig;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.settings.AboutBelvoroActivity;
import com.gartetor.ui.settings.ClearCacheService;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.LoginInfoActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.ui.settings.ScannedRecordsActivity;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;

public class PersonCenterFragment extends Fragment implements View.OnClickListener ,ServiceConnection,ClearCacheService.ClearCacheListener {
	private View ll_userInfo;
	private CircleImageView mIvAvatar;
	private TextView dianjidenglu;
	private TextView usernumber;
	private TextView username;
	private View ll_readerInfo;
	private TextView tvMyStore;
	private TextView tvScanhistory;
	private TextView tvAboutUs;
	private TextView tvCacheClear;
	/**
	 * Set in onAttach and used by every other method for context, preferences, navigation and
	 * binding, so those calls need the fragment to be attached.
	 */
	private Activity mActivity;
	private Bitmap mAvatarBitmap;
	protected SSImageLoader mImageLoader;
	/**
	 * Holds only the instance made by the most recent getInstance call.
	 */
	protected static PersonCenterFragment gzSubscriptionFragment;
	private TextView tvClearCacheProgress;
	/**
	 * Stays null until onServiceConnected runs, so a cache-clear tap before the connection only
	 * records the statistic.
	 */
	private ClearCacheService.ClearCacheBinder clearCacheBinder;
	private TextView tvfeedback;
	/**
	 * Creates a new fragment on every call and overwrites the static field, so earlier instances
	 * are no longer referenced there.
	 */
	public static PersonCenterFragment getInstance() {
		gzSubscriptionFragment = new PersonCenterFragment();
		return gzSubscriptionFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root and attachToRoot false, the inflated view is returned unattached and
		// the fragment manager adds it to the container.
		View view = inflater.inflate(R.layout.personcenter_fragment, null,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mIvAvatar = (CircleImageView) view.findViewById(R.id.mIvAvatar);
		dianjidenglu = (TextView) view.findViewById(R.id.dianjidenglu);
		ll_userInfo = view.findViewById(R.id.ll_userInfo);
		ll_readerInfo = view.findViewById(R.id.ll_readerInfo);
		username = (TextView) view.findViewById(R.id.username);
		usernumber = (TextView) view.findViewById(R.id.usernumber);
		tvMyStore = (TextView) view.findViewById(R.id.tvMyStore);
		tvScanhistory=(TextView)view.findViewById(R.id.tvScanhistory);
		tvAboutUs =(TextView)view.findViewById(R.id.tvAboutUs);
		tvfeedback = (TextView) view.findViewById(R.id.tvfeedback);
		tvCacheClear = (TextView) view.findViewById(R.id.tvCacheClear);
		tvClearCacheProgress = (TextView) view.findViewById(R.id.tvClearCacheProgress);
		ll_readerInfo.setOnClickListener(this);
		tvMyStore.setOnClickListener(this);
		tvScanhistory.setOnClickListener(this);
		tvAboutUs.setOnClickListener(this);
		tvfeedback.setOnClickListener(this);
		tvCacheClear.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the bindService call in onResume, so each resume and pause cycle holds
		// exactly one binding.
		mActivity.unbindService(this);
		StatWrapper.onPause(mActivity);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader must be set before initHeaderInfo, because setAvatar uses it whenever the
		// avatar path is a remote URL.
		mImageLoader = SSImageLoader.getInstance();
		initHeaderInfo();
	}
	/**
	 * The logged-out state shows the dianjidenglu prompt and hides ll_userInfo; otherwise the
	 * reverse, and username gets getUsername while usernumber gets getName.
	 */
	protected void initHeaderInfo() {
		setAvatar();
		if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
			dianjidenglu.setVisibility(View.VISIBLE);
			ll_userInfo.setVisibility(View.GONE);
		} else {
			dianjidenglu.setVisibility(View.GONE);
			ll_userInfo.setVisibility(View.VISIBLE);
			username.setText(SaveLoginInfo.getUsername(mActivity));
			usernumber.setText(SaveLoginInfo.getName(mActivity));
		}
	}

	protected void setAvatar() {
		if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) { // 未登录
			mIvAvatar.setImageResource(R.drawable.head);
		} else { // 获取保存的头像
			// Fallback order is mini local file, full local file, mini URL, full URL. For example,
			// if neither local file exists and the mini URL is blank, the full avatar URL is used.
			String avatarPath;
			avatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mActivity); // 获取迷你图像路径
			File avatarFile = new File(avatarPath);
			if (!avatarFile.exists()) {
				avatarPath = SaveLoginInfo.getAvatarPathUTF8Encode(mActivity); // 获取标准图像路径
				File avatarFullFile = new File(avatarPath);
				if (!avatarFullFile.exists()) { // 本地路径不存在，则使用网络路径
					avatarPath = SaveLoginInfo.getMiniAvatarUrl(mActivity);
					if (avatarPath == null || avatarPath.trim().equals("")) {
						avatarPath = SaveLoginInfo.getAvatarUrl(mActivity);
					}
				}
			}
			// A null or whitespace-only result from every source falls through to the default head
			// drawable.
			if (avatarPath != null && !avatarPath.trim().equals("")) { // 路径不为空
				// Any path starting with "http", including "https", is treated as remote; anything
				// else is decoded as a local file.
				if (!avatarPath.startsWith("http")) { // 本地文件
					// decodeFile returns null for an unreadable or non-image file, and that case
					// falls back to the default drawable.
					mAvatarBitmap = BitmapFactory.decodeFile(avatarPath);
					if (mAvatarBitmap != null) {
						mIvAvatar.setImageBitmap(mAvatarBitmap);
					} else {
						mIvAvatar.setImageResource(R.drawable.head);
					}
				} 
				
				else {
					// The loader is told not to cache; instead onComplete writes its own copy to
					// the mini avatar path, so the next setAvatar finds a local file first.
					DisplayOptions options = new DisplayOptions.Builder()
							.cacheInMemory(false).cacheOnDisk(false).build();
					mImageLoader.loadImage(avatarPath, options,
							new SimpleOnLoadingListener() {

								@Override
								public void onFailed(String imageUri, View view,
										LoadingException failReason) {
									mIvAvatar
											.setImageResource(R.drawable.head);
								}

								@Override
								public void onComplete(String imageUri,
										View view, Bitmap bitmap) {
									if (bitmap != null) {
										mIvAvatar.setImageBitmap(bitmap);
										File miniAvatarFile = new File(
												SaveLoginInfo
														.getMiniAvatarPathUTF8Encode(mActivity));
										// An existing mini avatar file is never overwritten here.
										if (!miniAvatarFile.exists()) {
											savePNGToSD(bitmap, miniAvatarFile);
											refreshGallery(miniAvatarFile);
										}
									}
								}

							});
				}
			} else {
				mIvAvatar.setImageResource(R.drawable.head);
			}
		}
	}

	/**
	 * Returns true only when writing, flushing and closing all succeed. Null arguments return
	 * false without touching disk, and any exception is printed and also yields false. The bitmap
	 * is encoded as JPEG at quality 100.
	 */
	public boolean savePNGToSD(Bitmap bitmap, File saveFile) {
		boolean success = false;
		if (bitmap != null && saveFile != null) {
			try {

				FileOutputStream fos = new FileOutputStream(saveFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				refreshGallery(saveFile);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	/**
	 * Asks the media scanner to index the file so gallery apps can list it; a null file does
	 * nothing.
	 */
	protected void refreshGallery(File file) { // 刷新相册
		if (file != null) {
			Uri fileUri = Uri.fromFile(file);
			Intent scanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
			mActivity.sendBroadcast(scanIntent);
		}
	}

	/**
	 * Dispatches on view id; only the scan-history row is gated by pleaseLoginFirst.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_readerInfo) {
			headerViewOnClicked();
		} else if (id == R.id.tvMyStore) {
			Intent intent = new Intent(mActivity, RssFavoriteActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.hold);
			StatWrapper.onOpenRssFavorite(mActivity);
		} else if (id == R.id.tvScanhistory) {
			if(pleaseLoginFirst())
			{
				Intent intent = new Intent(mActivity, ScannedRecordsActivity.class);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.hold);
				StatWrapper.onOpenScanHistory(mActivity);
			}		
		} else if (id == R.id.tvfeedback) {
			mActivity.startActivity(new Intent(mActivity, FeedbackActivity.class));
			mActivity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.hold);
		} else if (id == R.id.tvAboutUs) {
			mActivity.startActivity(new Intent(mActivity, AboutBelvoroActivity.class));
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (id == R.id.tvCacheClear) {
    	 // The binder is null until the service connection arrives.
    	 if(clearCacheBinder!=null)
    	 {
    		 clearCacheBinder.clearCache();
    	 }
    	 StatWrapper.onClearCache(mActivity);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		initHeaderInfo();
		// BIND_AUTO_CREATE starts the service if needed; the size calculation itself begins in
		// onServiceConnected.
		mActivity.bindService(new Intent(mActivity, ClearCacheService.class),
				this, Context.BIND_AUTO_CREATE);// 计算缓存大小服务绑定
		StatWrapper.onResume(mActivity);
	}

	/**
	 * Returns true at once when logged in. Otherwise it shows a dialog and returns false
	 * immediately. Choosing "yes" later navigates on its own, so the caller never proceeds.
	 */
	public boolean pleaseLoginFirst() {
		if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
			new CustomerDialog(mActivity)
					.setMessage(R.string.please_login_msg)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent();

									int schoolId = SaveLoginInfo
											.getSchoolId(mActivity);
									// A school id of -1 means no school is chosen, so the user
									// goes to school selection first. A non-null configured action
									// overrides the built-in activity class in both branches.
									if (schoolId == -1) {
										if (ApplicationConfig.SelectSchoolAction != null) {
											intent.setAction(ApplicationConfig.SelectSchoolAction);
										} else {
											intent.setClass(mActivity,
													SchoolDistrictActivity.class);
										}
									} else {
										if (ApplicationConfig.LoginAction != null) {
											intent.setAction(ApplicationConfig.LoginAction);
										} else {
											intent.setClass(mActivity,
													LoginActivity.class);
										}
									}
									mActivity.startActivity(intent);
									mActivity.overridePendingTransition(
											R.anim.slide_in_bottom, R.anim.hold);

								}
							}).setNegativeButton(R.string.no, null).show();
			return false;
		}
		return true;
	}
	/**
	 * Logged-in users open their account details. Logged-out users go to school selection or
	 * login, like pleaseLoginFirst but without a dialog.
	 */
	protected void headerViewOnClicked() {
		if (SaveLoginInfo.getMode(mActivity) != SaveLoginInfo.UNLOGIN) { // 登录模式
			Intent intent = new Intent(mActivity, LoginInfoActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.hold);
		} else { // 未登录模式
			int schoolId = SaveLoginInfo.getSchoolId(mActivity);
			Intent intent = new Intent();
			SqliteSchoolsDao schoolDao = SqliteSchoolsDao.getInstance(mActivity);
			SchoolInfo schoolInfo = schoolDao.get(schoolId);
			// This also checks the database. For example, a stored id of 5 that the DAO cannot
			// find still leads to school selection rather than login.
			if (schoolId == -1 || schoolInfo == null) { // 未选择学校，进入选择学校界面
				if (ApplicationConfig.SelectSchoolAction != null) {
					intent.setAction(ApplicationConfig.SelectSchoolAction);
				} else {
					intent.setClass(mActivity, SchoolDistrictActivity.class);
				}
			} 
			else { // 已选择学校，进入登录界面
				if (ApplicationConfig.LoginAction != null) {
					intent.setAction(ApplicationConfig.LoginAction);
				} else {
					intent.setClass(mActivity, LoginActivity.class);
				}
			}
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.hold);
		}
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The listener is registered before calculateCacheSize so that result callbacks reach this
		// fragment.
		clearCacheBinder = (ClearCacheService.ClearCacheBinder)service;
		clearCacheBinder.setClearCacheListener(this);
		clearCacheBinder.calculateCacheSize();
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	@Override
	public void onCalcCacheNotFinished() {
		ToastManager.showTextToast(mActivity, R.string.message_remove_cache_not_finished);
	}
	/**
	 * The calculated size is received but not shown.
	 */
	@Override
	public void onCalcCacheFinished(long size) {
		
	}
	@Override
	public void onClearCacheStart() {
		// Makes the progress line visible before any progress text arrives.
		tvClearCacheProgress.setVisibility(View.VISIBLE);
		tvClearCacheProgress.setText(R.string.message_remove_cache_start);
	}
	@Override
	public void onClearCacheFinished() {
		tvClearCacheProgress.setText(R.string.message_remove_cache_complete);
		// The completion text stays visible while the view fades out with the alpha animation.
		AnimationHelper.viewOutWithAnimation(tvClearCacheProgress, R.anim.alpha_out);
	}
	@Override
	public void onClearCacheProgress(int progress) {
		// The integer progress is substituted into the formatted string resource.
		tvClearCacheProgress.setText(getString(R.string.message_remove_cache_progress, progress));
	}
}
