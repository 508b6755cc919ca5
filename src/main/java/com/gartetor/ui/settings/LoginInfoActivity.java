/*
 * Profile screen showing stored login fields and avatar, with logout and avatar change. Changing
 * the avatar runs an image picker, then ImagePreviewActivity, then an upload on a worker thread
 * that reports to a main-thread Handler. A successful upload saves the full and mini avatars
 * locally and redraws the image.
 */
package com.gartetor.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录信息：头像(可更换)、账号、姓名、单位、图书馆、手机、邮箱，以及退出登录
 */
public class LoginInfoActivity extends DefaultActivity implements View.OnClickListener {

	/**
	 * Request codes for the picker and preview steps; the worker-to-handler codes follow.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_PREVIEW_IMAGE = 2;
	private static final int WHAT_AVATAR_UPLOADED = 1;
	private static final int WHAT_AVATAR_FAILED = 2;

	private ImageView ivAvatar;
	private View pbAvatar;

	/**
	 * Every result hides the upload spinner; only success redraws the avatar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pbAvatar.setVisibility(View.GONE);
			if (msg.what == WHAT_AVATAR_UPLOADED) {
				showAvatar();
				ToastManager.showTextToast(LoginInfoActivity.this, R.string.login_info_avatar_uploaded);
			} else {
				ToastManager.showTextToast(LoginInfoActivity.this, msg.obj == null
						? getString(R.string.login_info_avatar_failed) : (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_info_activity);
		ivAvatar = (ImageView) findViewById(R.id.ivLoginInfoAvatar);
		pbAvatar = findViewById(R.id.pbLoginInfoAvatar);
		findViewById(R.id.btnLoginInfoBack).setOnClickListener(this);
		findViewById(R.id.btnLoginInfoLogout).setOnClickListener(this);
		ivAvatar.setOnClickListener(this);

		SchoolInfo schoolInfo = SqliteSchoolsDao.getInstance(this).get(SaveLoginInfo.getSchoolId(this));
		// A phone number of zero or less is shown as blank.
		long phone = SaveLoginInfo.getPhoneNumber(this);
		((TextView) findViewById(R.id.tvLoginInfoUsername)).setText(SaveLoginInfo.getUsername(this));
		((TextView) findViewById(R.id.tvLoginInfoName)).setText(SaveLoginInfo.getName(this));
		((TextView) findViewById(R.id.tvLoginInfoDepartment)).setText(SaveLoginInfo.getDepartment(this));
		((TextView) findViewById(R.id.tvLoginInfoSchool)).setText(schoolInfo == null ? "" : schoolInfo.getName());
		((TextView) findViewById(R.id.tvLoginInfoPhone)).setText(phone > 0 ? String.valueOf(phone) : "");
		((TextView) findViewById(R.id.tvLoginInfoEmail)).setText(SaveLoginInfo.getEmail(this));
		showAvatar();
	}

	private void showAvatar() {
		// Uses the full avatar, then the mini one, then the default image when neither file
		// decodes.
		File file = new File(SaveLoginInfo.getAvatarPathUTF8Encode(this));
		if (!file.exists()) {
			file = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(this));
		}
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap != null) {
			ivAvatar.setImageBitmap(bitmap);
		} else {
			ivAvatar.setImageResource(R.drawable.head);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLoginInfoBack) {
			onBackPressed();
		} else if (id == R.id.btnLoginInfoLogout) {
			logout();
		} else if (id == R.id.ivLoginInfoAvatar) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}
	}

	/**
	 * 退出登录：注销推送账号，清除登录信息
	 */
	private void logout() {
		// Clears login state: reports the logout, cancels the push client, sets the mode to not
		// logged in and replaces the user info with a guest record and a null uid. RESULT_OK tells
		// the caller the login changed.
		StatWrapper.onUserLogout(this);
		PushProxy.getInstance().cancelClient(getApplicationContext());
		SaveLoginInfo.saveMode(this, SaveLoginInfo.UNLOGIN);
		SaveLoginInfo.saveUserInfo(this, "guest", "", -1L, "");
		SaveLoginInfo.saveUid(this, null);
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a URI are ignored for both requests.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		if (requestCode == REQUEST_PICK_IMAGE) {
			Intent preview = new Intent(this, ImagePreviewActivity.class);
			// The picked URI goes to the preview screen; the URI that screen returns is what gets
			// uploaded.
			preview.setData(data.getData());
			startActivityForResult(preview, REQUEST_PREVIEW_IMAGE);
		} else if (requestCode == REQUEST_PREVIEW_IMAGE) {
			uploadAvatar(data.getData());
		}
	}

	/**
	 * 上传选定的图片作为头像，成功后保存到本地
	 */
	private void uploadAvatar(final Uri uri) {
		pbAvatar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				String error = null;
				try {
					InputStream in = getContentResolver().openInputStream(uri);
					// An undecodable image fails at once without any network call.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						handler.obtainMessage(WHAT_AVATAR_FAILED).sendToTarget();
						return;
					}
					// Recompressed as JPEG at quality 90 into one fixed cache file, overwritten on
					// each upload.
					File file = new File(getCacheDir(), "avatar_upload.jpg");
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();

					String url = WebInterfaces.UPLOAD_AVATAR;
					HttpPost post = new HttpPost(url);
					// Uses the WebView cookie store so the request carries the current login
					// session.
					String cookie = CookieManager.getInstance().getCookie(url);
					if (cookie != null) {
						post.addHeader("Cookie", cookie);
					}
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("file", new FileBody(file));
					post.setEntity(entity);
					HttpResponse response = new DefaultHttpClient().execute(post);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						JSONObject jo = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
						JSONObject msg = jo.optJSONObject("msg");
						// Success needs result 1 and a msg object; the headpic and minheadpic
						// values are passed with the decoded bitmap to the avatar savers.
						if (jo.optInt("result") == 1 && msg != null) {
							LoginHelper helper = LoginHelper.getInstance();
							helper.saveAvatar(getApplicationContext(), msg.optString("headpic"), bitmap);
							helper.saveMiniAvatar(getApplicationContext(), msg.optString("minheadpic"), bitmap);
							handler.obtainMessage(WHAT_AVATAR_UPLOADED).sendToTarget();
							return;
						}
						// A non-200 status leaves error null, so the handler shows the default
						// failure text.
						error = jo.optString("errorMsg", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every failure path after the early decode check, including
				// exceptions.
				handler.obtainMessage(WHAT_AVATAR_FAILED, error).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
