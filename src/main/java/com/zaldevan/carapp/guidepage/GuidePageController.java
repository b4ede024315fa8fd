/*
 * Shows and hides one image guide page in response to GuidePageEvent messages. The constructor
 * finds the container's ViewStub and registers a listener with EventDispatcher. The first show
 * event inflates the stub into a GuidePageContainer, and later events reuse it. A show builds a
 * new ImageGuidePage from the event's config, installs it and logs its shown key. A hide only
 * takes effect when the visible page has the event's type, and it logs the close key.
 */
package com.zaldevan.carapp.guidepage;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.guidepage.image.GuidePageEvent;
import com.zaldevan.carapp.guidepage.image.ImageGuidePage;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;

/**
 * 引导页面控制器
 */
public class GuidePageController {

    private Activity activity;

    private ViewStub containerStub;

    private GuidePageContainer container;

    private GuidePageEventListener listener;

    /**
     * 当前页面
     */
    @Nullable
    private GuidePage currentPage;

    public GuidePageController(@NonNull Activity activity) {
        this.activity = activity;
        // The stub must be in the activity's layout; it is inflated only when a show event first
        // arrives.
        containerStub = (ViewStub)this.activity.findViewById(R.id.guide_page_container_stub);
        listener = new GuidePageEventListener();
        // The listener stays registered until unregister or destroy is called.
        EventDispatcher.register(listener);
    }

    public void unregister() {
        EventDispatcher.unregister(listener);
    }

    public void destroy() {
        EventDispatcher.unregister(listener);
    }

    /**
     * 页面事件监听
     */
    private class GuidePageEventListener {
        public void onEventMainThread(GuidePageEvent event) {
            // 隐藏页面
            if (!event.show) {
                // A hide is dropped unless the container exists, is visible and shows a page of
                // the event's type, so a hide for one page cannot close another.
                if (container == null || container.getVisibility() != View.VISIBLE
                        || currentPage == null || currentPage.getType() != event.page.pageType) {
                    return;
                }
                // INVISIBLE rather than GONE, so the container keeps its layout space.
                container.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(event.page.closeKey)) {
                    StatisticUtils.logEvent(event.page.closeKey);
                }
                return;
            }
            // 展示页面
            if (container == null) {
                container = (GuidePageContainer)containerStub.inflate();
            }
            // Showing the type that is already current does nothing while the container is still
            // visible; after a hide the page is shown again.
            if (currentPage == null || currentPage.getType() != event.page.pageType
                    || container.getVisibility() != View.VISIBLE) {
                // A fresh page is built on each show, resolving the image and sizes again from the
                // config.
                currentPage = new ImageGuidePage(container, event.page);
                container.setCurrentGuidePage(currentPage);
                container.setVisibility(View.VISIBLE);
                // Forces a redraw so the new page appears even when the container was already
                // visible.
                container.invalidate();
                if (!TextUtils.isEmpty(event.page.shownKey)) {
                    StatisticUtils.logEvent(event.page.shownKey);
                }
            }
        }
    }

    public enum GuidePageType {
        /**
         * 卖车引导页
         */
        SELL_GUIDE_PAGE,
        /**
         * 我的登录页
         */
        MINE_LOGIN_GUIDE_PAGE;

        /**
         * Gives lower-case snake-case names; the default branch falls back to the constant name
         * for a constant without a case.
         */
        @Override
        public String toString() {
            String result;
            switch (this) {
                case SELL_GUIDE_PAGE:
                    result = "sell_guide_page";
                    break;
                case MINE_LOGIN_GUIDE_PAGE:
                    result = "mine_login_guide_page";
                    break;
                default:
                    result = super.toString();
                    break;
            }
            return result;
        }
    }
}
