/*
 * Shows an image loaded from a URL through ImageDisplayUtil, with a placeholder resource. Both
 * setters go through showDefault, so the placeholder shows whenever the URL is empty and until a
 * load replaces it.
 */
package com.zaldevan.carapp.view.imageView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaldevan.carapp.util.ImageDisplayUtil;

/**
 * 按 url 加载网络图片的 ImageView; url 为空时显示默认图
 */
public class UniversalImageView extends ImageView {

    /**
     * 0 means no placeholder, so the image is cleared instead.
     */
    private int defaultImageResId;
    private String imageUrl;

    public UniversalImageView(Context context) {
        super(context);
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UniversalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int resId) {
        this.defaultImageResId = resId;
        // Applies the new placeholder at once only when no URL is set, so a shown or pending URL
        // image is left alone.
        if (TextUtils.isEmpty(imageUrl)) {
            showDefault();
        }
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
        if (TextUtils.isEmpty(url)) {
            // Cancels any load still running for this view, so an earlier URL cannot overwrite the
            // placeholder.
            ImageDisplayUtil.cancelDisplay(this);
            showDefault();
            return;
        }
        // Shows the placeholder first, so the previous image does not stay visible while the new
        // URL loads.
        showDefault();
        ImageDisplayUtil.display(this, url);
    }

    private void showDefault() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageDrawable(null);
        }
    }
}
