package com.zaldevan.carapp.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.d.a.b.a.e;
import com.d.a.b.c_2;
import com.d.a.b.d_2;

/**
 * 图片加载 Helper。
 */
public class ImageLoadHelper {

    /**
     * Created once when the class loads and shared by every call.
     */
    private static final c_2 undiskOptions = ImageOptions.undiskOptions();
    private static final c_2 defaultOptions = ImageOptions.defaultOptions();

    public static Bitmap loadFileBitmap(String filePath) {
        String uri = "file://" + filePath;
        d_2 imageLoader = d_2.a();

        return imageLoader.a(uri, undiskOptions);
    }

    public static Bitmap loadDrawableBitmap(int drawableId) {
        String uri = "drawable://" + drawableId;
        d_2 imageLoader = d_2.a();

        return imageLoader.a(uri, undiskOptions);
    }

    public static void displayDrawable(int drawableId, ImageView imageView) {
        String uri = "drawable://" + drawableId;
        d_2 imageLoader = d_2.a();

        imageLoader.a(uri, imageView, undiskOptions);
    }

    /**
     * ImageOptions.cachedFilePath calls this and then looks in the disk cache again, so its result
     * depends on these options.
     */
    public static Bitmap loadUrlBitmap(String url) {
        d_2 imageLoader = d_2.a();

        return imageLoader.a(url, defaultOptions);
    }

    public static Bitmap loadBitmap(String uri, e size) {
        d_2 imageLoader = d_2.a();

        return imageLoader.a(uri, size, defaultOptions);
    }
}
