/*
 * Shows an image passed in through the launching Intent and lets the user accept it. onCreate
 * binds the views first, and then previewImage reads the Intent. A local file path from the
 * "imagePath" extra is decoded directly. If that path is blank or fails to decode, the data URI is
 * loaded through SSImageLoader. After a URI load, the bitmap is written as PNG to the path in the
 * "flag" extra when no file exists there yet, and the media scanner is told about the new file.
 */
package com.gartetor.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.ui.RightFlingFinishActivity;
import com.gartetor.util.TextUtils;
import com.belvoro.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImagePreviewActivity extends RightFlingFinishActivity {
	
	/**
	 * Holds the bitmap decoded from the local path; URI loads hand their bitmap straight to the
	 * image view instead.
	 */
	Bitmap bmp;
	private SSImageLoader mImageLoader;
	private ProgressBar mPbLoading;
	private ImageView mIvSeletedImage;
	private ImageButton mIbtnGoBack;
	private Button mBtnSubmit;
	private Intent mIntent;
	public static final String EXTRA_FLAG_SAVE_KEY = "flag";
	public static final String EXTRA_FLAG_IMAGE_PATH = "imagePath";
	public static final String ACTION_PREVIEW = "preview_image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		mImageLoader = SSImageLoader.getInstance();
		mIntent = getIntent();
		findViews();
		// Must come after findViews, since previewImage uses the progress bar, the image view and
		// the submit button.
		previewImage(mIntent);
	}

	private void findViews() {
		mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		mIvSeletedImage = (ImageView) findViewById(R.id.ivSeletedImage);
		mIbtnGoBack = (ImageButton) findViewById(R.id.ibtnGoBack);
		mIbtnGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				finish();
			}
		});
		mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller gets back the same Intent it sent, so it finds the image location in
				// its own extras or data.
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
		
	}

	private void previewImage(Intent intent) {
		Uri uri = intent.getData();
		final String savePath = intent.getStringExtra(EXTRA_FLAG_SAVE_KEY);
		String imagePath = intent.getStringExtra(EXTRA_FLAG_IMAGE_PATH);
		// With neither a URI nor a non-blank path, nothing is loaded and the screen stays as
		// inflated.
		if(uri != null || !TextUtils.isBlank(imagePath)){
			
			String action = intent.getAction();
			if(ACTION_PREVIEW.equals(action)){
				// The preview action is view-only, so the accept button is hidden.
				mBtnSubmit.setVisibility(View.GONE);
			}
			// 从本地获取
			if(!TextUtils.isBlank(imagePath)){
				bmp = BitmapFactory
						.decodeFile(imagePath);
				mPbLoading.setVisibility(View.GONE);
				if (null != bmp) {
					mIvSeletedImage.setImageBitmap(bmp);
				}else{
					// A failed local decode falls back to the URI; the failure is reported only
					// when there is no URI to try.
					if(uri == null){
						Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					preview(uri, savePath);
				}
			}else{
				preview(uri, savePath);
			}
			
		}
	}

	private void preview(Uri uri, final String savePath) {
		if(uri != null){
			// Both caches are off, so every preview fetches the URI afresh.
			DisplayOptions options = new DisplayOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
			mImageLoader.loadImage(uri.toString(), options, new SimpleOnLoadingListener() {
				@Override
				public void onFailed(String arg0, View arg1, LoadingException arg2) {
					mPbLoading.setVisibility(View.GONE);
					Toast.makeText(ImagePreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onComplete(String arg0, View arg1, Bitmap bitmap) {
					mPbLoading.setVisibility(View.GONE);
					mIvSeletedImage.setImageBitmap(bitmap);
					if(savePath != null){
						File imageFile = new File(savePath);
						// An existing file at the save path is never overwritten.
						if(!imageFile.exists()){
							savePNGToSD(bitmap, imageFile);
							refreshGallery(imageFile);
						}
					}
				}
			});
		}
	}
	
	private void refreshGallery(File file) {
		if (file != null) {
			Uri fileUri = Uri.fromFile(file);
			Intent scanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
			ImagePreviewActivity.this.sendBroadcast(scanIntent);
		}
	}
	
	public boolean savePNGToSD(Bitmap bitmap, File saveFile) {
		boolean result = false;
		if (bitmap != null && saveFile != null) {
			try {
				FileOutputStream out = new FileOutputStream(saveFile);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				refreshGallery(saveFile);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// False when either argument is null or when writing throws.
		return result;
	}
	
}
