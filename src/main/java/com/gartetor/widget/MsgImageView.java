/*
 * Wraps a round image and a progress bar in one RelativeLayout inflated from a layout resource.
 * Image setters are forwarded to the image view, and the bar's visibility is set separately, so
 * callers can show loading over the picture.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belvoro.R;

public class MsgImageView extends RelativeLayout {

    private ProgressBar mpProgressBar;
    private CircleImageView mImageView;

    // 实例化

    public MsgImageView(Context context) {
        this(context, null);
    }

    // 重载构造方法

    public MsgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the children, and that must happen before the
        // findViewById lookups below or they would return null.
        inflater.inflate(R.layout.msg_imageview, this);

        // 获取ImageView

        mImageView = (CircleImageView) findViewById(R.id.imageView);

        // 获取ProgressBar

        mpProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Android's ImageView applies these limits only when adjustViewBounds is enabled.
     */
    public void setImageMaxSize(int maxWidth, int maxHeight) {
        mImageView.setMaxWidth(maxWidth);
        mImageView.setMaxHeight(maxHeight);
    }

    // 设置图片bitmap

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    // 设置图片resID

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    // 获取ImageView

    public ImageView getImageView() {
        return mImageView;
    }

    // 设置ProgressBar可见/不可见

    public void setProgressBarVisibility(int state) {
        // Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
        mpProgressBar.setVisibility(state);
    }
}
