/*
 * Draws one drawable near the bottom of a GuidePageContainer, centred at a fraction of the
 * container's width. The constructor resolves the drawable and every dimension once from an
 * ImageGuidePageConfig. Each draw recomputes the rectangle from the container's current size and
 * stores it in bounds, which getBounds returns. hide makes the container invisible and logs the
 * close key when one is set. The nested enum holds one configuration per guide page.
 */
package com.zaldevan.carapp.guidepage.image;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.guidepage.GuidePage;
import com.zaldevan.carapp.guidepage.GuidePageContainer;
import com.zaldevan.carapp.guidepage.GuidePageController.GuidePageType;
import com.zaldevan.carapp.util.StatisticUtils;

/**
 * 图片引导页面
 */
public class ImageGuidePage extends GuidePage {

    /**
     * The same instance is filled by every draw and returned by getBounds, so callers see later
     * updates; it stays all zeros until the first draw.
     */
    private final Rect bounds = new Rect(0, 0, 0, 0);

    private float positionRatio;

    private int bottomMargin;

    private Drawable drawable;

    private int width;

    private int height;

    private int offsetX;

    private final String shownKey;

    private final String closeKey;

    public ImageGuidePage(@NonNull final GuidePageContainer container, @NonNull final ImageGuidePageConfig config) {
        super(container);
        type = config.pageType;
        Resources resources = container.getResources();
        // Fixed gap in pixels between the image's bottom edge and the container's bottom edge.
        bottomMargin = resources.getDimensionPixelOffset(R.dimen.dimen_50dp);
        positionRatio = config.ratio;
        drawable = resources.getDrawable(config.imageRes);
        width = resources.getDimensionPixelOffset(config.widthRes);
        height = resources.getDimensionPixelOffset(config.heightRes);
        offsetX = resources.getDimensionPixelOffset(config.offsetXRes);
        shownKey = config.shownKey;
        closeKey = config.closeKey;
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: a container 1080 px wide with ratio 0.625 puts the centre at 675. An image 200
        // px wide with offsetX 20 then spans 675-100-20=555 to 675+100-20=755, with its bottom
        // bottomMargin above the container's bottom. Because width/2 is integer division, an odd
        // width such as 201 still spans only 200 px.
        int operationCenterX = (int) (container.getWidth() * positionRatio);
        int operationBottom = container.getHeight() - bottomMargin;
        bounds.set(operationCenterX - width / 2 - offsetX, operationBottom - height,
                operationCenterX + width / 2 - offsetX, operationBottom);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
    }

    @Override
    public void bind(Object params) {

    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void hide() {
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
            // MINE has an empty close key, so hiding that page logs nothing.
            if (!TextUtils.isEmpty(closeKey)) {
                StatisticUtils.logEvent(closeKey);
            }
        }
    }

    /**
     * Each constant gives the page type, the horizontal centre ratio, a drawable, dimension
     * resources for width, height and X offset, and statistic keys for show and close. An empty
     * key turns that log off.
     */
    public static enum ImageGuidePageConfig {

        /**
         * 卖车引导页面配置
         */
        SELL(
                GuidePageType.SELL_GUIDE_PAGE,
                0.625f,
                R.drawable.home_nav_sell_guide,
                R.dimen.home_nav_sell_guide_image_width,
                R.dimen.home_nav_sell_guide_image_height,
                R.dimen.home_nav_sell_guide_image_offsetX,
                "home_page_bottom_sell_guide_shown",
                "home_page_bottom_sell_guide_close"),

        /**
         * 我的未登录引导页配置
         */
        MINE(
                GuidePageType.MINE_LOGIN_GUIDE_PAGE,
                0.875f,
                R.drawable.home_nav_mine_login_guide,
                R.dimen.home_nav_mine_login_guide_image_width,
                R.dimen.home_nav_mine_login_guide_image_height,
                R.dimen.home_nav_mine_login_guide_image_offsetX,
                "home_page_bottom_mine_login_guide_shown",
                "")
        ;

        /**
         * 页面类型
         */
        public final GuidePageType pageType;

        /**
         * 位置的比例，确定其中心点
         */
        private final float ratio;

        /**
         * 图片id
         */
        private final int imageRes;

        /**
         * 图片宽度
         */
        private final int widthRes;

        /**
         * 图片高度
         */
        private final int heightRes;

        /**
         * 图片的X轴偏移
         */
        private final int offsetXRes;

        /**
         * 展示统计
         */
        public final String shownKey;

        /**
         * 关闭统计
         */
        public final String closeKey;

        ImageGuidePageConfig(GuidePageType pageType,
                             float ratio,
                             int imageRes,
                             int widthRes,
                             int heightRes,
                             int offsetXRes,
                             String shownKey,
                             String closeKey) {
            this.pageType = pageType;
            this.ratio = ratio;
            this.imageRes = imageRes;
            this.widthRes = widthRes;
            this.heightRes = heightRes;
            this.offsetXRes = offsetXRes;
            this.shownKey = shownKey;
            this.closeKey = closeKey;
        }
    }
}
