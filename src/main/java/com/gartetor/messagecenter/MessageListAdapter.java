/*
 * Turns a list of MessageProfile items into list rows, drawing read items gray and unread ones
 * black, and showing a logo image when the item has one. getView reuses rows through a ViewHolder,
 * then hands the logo string to setLogimg. setLogimg first looks for a cached PNG in an "images"
 * resource directory, named by the absolute hash of the logo string. If no cached file is found,
 * it loads the string asynchronously. A finished load is shown only if the row still wants that
 * logo, then saved by savePNGToSD, which also asks the media scanner to index the file.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourceManager;
import com.belvoro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends ArrayAdapter<MessageProfile> {

	private static final int itemResId = R.layout.item_message;

	private LayoutInflater mInflater;
	private SSImageLoader mImageLoader;
	private Context mContext;

	/**
	 * Keeps the inflater and the shared image loader instance so every getView call reuses them.
	 */
	public MessageListAdapter(Context context, List<MessageProfile> messageList) {
		super(context, itemResId, messageList);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = SSImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// With no recycled row, inflate a new one and keep its child views in a ViewHolder tag so
		// reused rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(itemResId, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			viewHolder.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPublishTime);
			viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MessageProfile item = getItem(position);
		// An unread value of 0 draws all three texts gray, and any other value draws them black.
		// Both branches must set colors because a recycled row keeps the previous item's colors.
		if (item.getUnread() == 0) {
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
			viewHolder.tvAuthor.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
			viewHolder.tvPublishTime.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
		} else {
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.black));
			viewHolder.tvAuthor.setTextColor(mContext.getResources().getColor(android.R.color.black));
			viewHolder.tvPublishTime.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		// For example, typename "Notice" and title "Update" give "[Notice]  Update", with two
		// spaces.
		viewHolder.tvTitle.setText("[" + item.getTypename() + "]  " + item.getTitle());
		viewHolder.tvAuthor.setText(item.getSendername());
		// sendtime is read as epoch milliseconds, and the pattern puts a slash between hours and
		// minutes, so 14:05 prints as "14/05".
		viewHolder.tvPublishTime.setText(new SimpleDateFormat("yyyy/MM/dd HH/mm", Locale.getDefault()).format(new Date(item.getSendtime())));
		// Hide and clear the image before any load so a recycled row never shows the previous
		// item's logo. The tag records which logo string this row now wants.
		viewHolder.ivImg.setVisibility(ImageView.GONE);
		viewHolder.ivImg.setImageResource(android.R.color.transparent);
		viewHolder.ivImg.setTag(R.id.ivImg, item.getLogoimg());
		// A null, empty or whitespace-only logo string leaves the image hidden.
		if (item.getLogoimg() != null && !item.getLogoimg().trim().equals("")) {
			setLogimg(viewHolder.ivImg, item.getLogoimg());
		}

		return convertView;
	}

	private void setLogimg(final ImageView ivImg, final String logoimg) {
		// The cache is checked only while external storage is mounted; otherwise the image is
		// always loaded.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File imageHomePath = ResourceManager.getInstance().getResourceDirectoryByType("images");
			if(!imageHomePath.exists()){
				imageHomePath.mkdirs();
			}
			// The same logo string always maps to the same file name, so a later call finds the
			// file saved after an earlier load.
			File logoimgFile = new File(imageHomePath,Math.abs(logoimg.hashCode())+".png");
			if (logoimgFile.exists()) {
				ivImg.setVisibility(ImageView.VISIBLE);
				mImageLoader.displayImage(Uri.fromFile(logoimgFile).toString(),
						ivImg);
				return;
			}
		}
		mImageLoader.loadImage(logoimg,
				new SimpleOnLoadingListener() {
					@Override
					public void onComplete(String imageUri, View view,
							Bitmap bmp) {
						if (bmp != null) {
							// By the time the load completes, the row may have been recycled for
							// another item. Checking the tag prevents a wrong logo, but the bitmap
							// is still cached either way.
							if (ivImg != null && logoimg.equals(ivImg.getTag(R.id.ivImg))) {
								ivImg.setVisibility(ImageView.VISIBLE);
								ivImg.setImageBitmap(bmp);
							}
							if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

								File imageHomePath = ResourceManager.getInstance().getResourceDirectoryByType("images");
								if(!imageHomePath.exists()){
									imageHomePath.mkdirs();
								}
								File photoFile = new File(imageHomePath,Math.abs(logoimg.hashCode())+".png");
								savePNGToSD(bmp, photoFile);
							}
						}
					}

				});
	}

	/**
	 * Returns true only when writing, closing and the scan broadcast all finish without an
	 * exception. Null arguments or any exception give false.
	 */
	public boolean savePNGToSD(Bitmap bitmap, File saveFile) {
		boolean result = false;
		if (bitmap != null && saveFile != null) {
			try {
				FileOutputStream fos = new FileOutputStream(saveFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				refreshGallery(saveFile);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private void refreshGallery(File file) {
		if (file != null) {
			// 触发一个系统广播,刷新图库
			Uri fileUri = Uri.fromFile(file);
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
			mContext.sendBroadcast(scanIntent);
		}
	}

	/**
	 * Holds one row's child views, stored as that row's tag.
	 */
	static class ViewHolder {
		ImageView ivImg;
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvPublishTime;
	}

}
