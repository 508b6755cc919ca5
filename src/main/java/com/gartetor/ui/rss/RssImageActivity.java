/*
 * Shows one image from the imgUrl extra full screen, first reading a cached local file whose path
 * is derived from the URL and otherwise downloading it with SSImageLoader. A downloaded bitmap is
 * saved as PNG to that same path, so the next open of the same URL loads locally.
 * setBitmapForImageView sets the PhotoView's minimum size from the screen and bitmap dimensions
 * before showing it.
 */
package com.gartetor.ui.rss;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.elnoren.core.DefaultActivity;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.Utils;
import com.gartetor.widget.PhotoView;
import com.belvoro.R;

public class RssImageActivity extends DefaultActivity {
    private PhotoView imgView = null;
    private SSImageLoader mImageLoader = SSImageLoader.getInstance();
    private String url;
    private ProgressBar loadPressBar;
    /**
     * Factor for both the small-image threshold (screen width divided by it) and the enlargement
     * of small images.
     */
    private final int ScaleValue = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_img);
        imgView = (PhotoView) findViewById(R.id.image);
        loadPressBar = (ProgressBar) findViewById(R.id.loadPressBar);
        url = getIntent().getStringExtra("imgUrl");
        loadImg();
    }

    private void loadImg() {
        // Computed once so the download callback saves to exactly the path the cache lookup read.
        String path = ResourcePathGenerator.getLocalImagePathByEncodeUrlMd5(url);
        Bitmap bmp = mImageLoader.loadLocalImageSync(path);
        if (bmp != null) {
            setBitmapForImageView(bmp);
            loadPressBar.setVisibility(View.GONE);
        } else {
            mImageLoader.loadImage(url, new SimpleOnLoadingListener() {
                @Override
                public void onStarted(String imageUri, View view) {
                    loadPressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadPressBar.setVisibility(View.GONE);
                    if (loadedImage != null) {
                        setBitmapForImageView(loadedImage);
                        // Saved only when a bitmap was actually returned; a failed load leaves the
                        // view empty with the progress bar hidden.
                        Utils.savePNG(loadedImage, path);
                    }
                }
            });
        }
    }

    private void setBitmapForImageView(Bitmap bitmap) {
        // 屏幕宽度 高度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // A fresh Rect has top 0, so screenHeight equals the full display height.
        Rect frame = new Rect();
        int screenWidth = dm.widthPixels;
        // 状态栏没有屏蔽掉的高度(目前没有屏蔽掉)
        int screenHeight = dm.heightPixels - frame.top;

        // 图像的原始宽度 高度
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // 显示的高度
        int showHeight = 0;
        // 小图放大再显示
        if (bmpWidth < screenWidth / ScaleValue) {
            showHeight = bmpHeight * ScaleValue;
        } else {
            showHeight = screenWidth * bmpHeight / bmpWidth;
        }
        // Minimum height becomes the larger of showHeight and screen height; minimum width is
        // always the screen width.
        if (showHeight > screenHeight) {
            imgView.setMinimumHeight(showHeight);
            imgView.setMinimumWidth(screenWidth);
        } else { // 高度小于屏幕高度 则需要增加上下边距
            imgView.setMinimumHeight(screenHeight);
            imgView.setMinimumWidth(screenWidth);
        }
        imgView.setImageBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.alpha_out);
        super.onBackPressed();
    }
}
