/*
 * Binds a CloudFile describing a disk to a cover, name, description and owner line. changeOutInfo
 * may be called again for a new item. The cover loads asynchronously and is applied only if the
 * view still shows the item it was requested for.
 */
package com.gartetor.cloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.cloud.CloudFile;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;

/**
 * 网盘列表项(也用作网盘内容列表的表头)：封面、网盘名、简介、主人
 */
public class CloudDiskView extends LinearLayout {

	private ImageView ivCover;
	private TextView tvName;
	private TextView tvDescription;
	private TextView tvOwner;
	private CloudFile cloudFile;

	public CloudDiskView(Context context) {
		this(context, null);
	}

	public CloudDiskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (findViewById(R.id.store_tvDiskName) == null) {
			inflate(getContext(), R.layout.store_cloud_disk_view, this);
		}
		ivCover = (ImageView) findViewById(R.id.store_ivDiskCover);
		tvName = (TextView) findViewById(R.id.store_tvDiskName);
		tvDescription = (TextView) findViewById(R.id.store_tvDiskDescription);
		tvOwner = (TextView) findViewById(R.id.store_tvDiskOwner);
	}

	public void changeOutInfo(CloudFile cloudFile) {
		this.cloudFile = cloudFile;
		tvName.setText(cloudFile.getName());
		// An empty description or owner hides that line, so missing data leaves no blank row.
		setText(tvDescription, cloudFile.getDescription());
		setText(tvOwner, TextUtils.isEmpty(cloudFile.getOwner()) ? null
				: getContext().getString(R.string.store_disk_owner, cloudFile.getOwner()));
		// The default cover is set before each load so a reused view never shows the previous
		// disk's picture.
		ivCover.setImageResource(R.drawable.store_cloud_disk_cover);
		final String cover = cloudFile.getCover();
		// Only addresses starting with http are fetched; anything else keeps the default cover.
		if (!TextUtils.isEmpty(cover) && cover.startsWith("http")) {
			final CloudFile shown = cloudFile;
			SSImageLoader.getInstance().loadImage(cover, new SimpleOnLoadingListener() {
				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					// The identity check drops results for an item this view no longer shows, as
					// when a list reuses the view before the load ends.
					if (loadedImage != null && shown == CloudDiskView.this.cloudFile) {
						ivCover.setImageBitmap(loadedImage);
					}
				}
			});
		}
	}

	private static void setText(TextView tv, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}
}
