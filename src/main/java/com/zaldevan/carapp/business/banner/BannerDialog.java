/*
 * Supplies the content of the global banner popup. It names the layout to use, sizes the window to
 * a fixed share of the screen, shows the already loaded bitmap, and wires two clicks. A tap on the
 * image routes to the in-app webview with the banner link and logs a click event tagged with the
 * page name. The close button dismisses the dialog.
 */
package com.zaldevan.carapp.business.banner;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.route.CustomURI;
import com.zaldevan.carapp.route.Router;
import com.zaldevan.carapp.route.engine.RoutingPolicy;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;
import com.zaldevan.carapp.view.imageView.ResizeImageView;

import java.util.Map;

/**
 * 全局banner弹框页面
 */
public class BannerDialog implements DialogContentProvider {

    /**
     * 图片宽度占屏幕宽度比例
     */
    private static final float WIDTH_RATIO = 0.84f;

    /**
     * 全局Banner
     */
    @NonNull
    private final BannerData.BannerInfo bannerInfo;

    /**
     * 图片文件
     */
    @NonNull
    private final Bitmap bitmap;

    /**
     * 所在页面
     */
    @NonNull
    private final String pageName;

    public BannerDialog(@NonNull final BannerData.BannerInfo bannerInfo, @NonNull final Bitmap bitmap, @NonNull String pageName) {
        this.bannerInfo = bannerInfo;
        this.bitmap = bitmap;
        this.pageName = pageName;
    }

    /**
     * Returns the banner_dialog layout id. bindDialog expects banner_img and banner_close to exist
     * inside that layout.
     */
    @Override
    public int isReady() {
        return R.layout.banner_dialog;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        // 调整弹框样式
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 84% of the shortest screen side, so it stays the same in portrait and
            // landscape. For example, a 1080-pixel short side gives (int)(907.2) = 907 pixels.
            lp.width = (int) (DisplayUtils.getShortestScreenSide() * WIDTH_RATIO);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // Touches outside the window do not dismiss it; the close button does.
        dialog.setCanceledOnTouchOutside(false);

        ResizeImageView imageView = (ResizeImageView) dialog.findViewById(R.id.banner_img);
        // Passes the bitmap's pixel width and height to the view, so the image is displayed
        // according to the loaded picture's own dimensions.
        imageView.setWidthScale(bitmap.getWidth());
        imageView.setHeightScale(bitmap.getHeight());

        imageView.setImageBitmap(bitmap);
        // Tapping the image routes to the webview and logs an event, but does not dismiss the
        // dialog.
        imageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // 跳转到webview页面
                Router.getInstance().routeUri(
                        new CustomURI("rrc://webview")
                                .addQueryParam("url", bannerInfo.getBannerLink()),
                        RoutingPolicy.OpenMode.INNER);

                // 打点
                Map<String, String> custom = new ArrayMap<>();
                // All values are sent as strings. The ad flag becomes "true" or "false", and the
                // frame number becomes its decimal text.
                custom.put("pic_src", bannerInfo.getImageUrl());
                custom.put("activity_id", bannerInfo.getMotionId());
                custom.put("url", bannerInfo.getBannerLink());
                custom.put("isAd", String.valueOf(bannerInfo.isAdvertising()));
                custom.put("title", bannerInfo.getTitle());
                custom.put("frame_seq", String.valueOf(bannerInfo.getFrameSeg()));
                // The event name is the page name followed by "_global_banner_click", so each
                // page's clicks are counted separately.
                StatisticUtils.logEventWithParams(pageName + "_global_banner_click", custom);
            }
        });

        dialog.findViewById(R.id.banner_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
