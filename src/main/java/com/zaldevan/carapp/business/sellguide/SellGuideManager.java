/*
 * Stores two sell-flow flags in ConfPrefs: whether the extra entry is hidden and whether the guide
 * page has been shown. Changing the extra-entry flag also posts a SellGuideChangedEvent on the
 * main thread so listeners can refresh. The guide-page flag changes without any event.
 */
package com.zaldevan.carapp.business.sellguide;

import com.zaldevan.carapp.storage.ConfPrefs;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.ThreadUtil;

/**
 * 卖车流程GuideManager
 */
public class SellGuideManager {
    private SellGuideManager() {
    }

    public static SellGuideManager getInstance() {
        return SellGuideManager.Holder.INSTANCE;
    }

    public boolean isExtraEntryDisabled() {
        return ConfPrefs.getBoolean(SellGuideKeys.EXTRA_ENTRY_DISABLED_KEY);
    }

    /**
     * 隐藏额外入口
     */
    public void hideExtraEntry() {
        ConfPrefs.putBoolean(CarApp.getInstance(), SellGuideKeys.EXTRA_ENTRY_DISABLED_KEY, true);
        postChangedEvent();
    }

    /**
     * 把SellGuideChangedEvent通知事件广播到主线程中{@link com.zaldevan.carapp.util.EventDispatcher}
     */
    private void postChangedEvent() {
        // Posting through ThreadUtil lets hide and show be called from any thread, while
        // subscribers still receive the event on the main thread.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                EventDispatcher.post(new SellGuideChangedEvent());
            }
        });
    }

    public void showExtraEntry() {
        ConfPrefs.putBoolean(CarApp.getInstance(), SellGuideKeys.EXTRA_ENTRY_DISABLED_KEY, false);
        postChangedEvent();
    }

    public boolean isGuidePageShown() {
        return ConfPrefs.getBoolean(SellGuideKeys.GUIDE_PAGE_SHOWN_KEY);
    }

    /**
     * Unlike the extra-entry setters, this posts no event, so code listening for
     * SellGuideChangedEvent is not told of the change.
     */
    public void setGuidePageShown(boolean shown) {
        ConfPrefs.putBoolean(CarApp.getInstance(), SellGuideKeys.GUIDE_PAGE_SHOWN_KEY, shown);
    }

    /**
     * 卖车向导相关的Key
     */
    private interface SellGuideKeys {
        String EXTRA_ENTRY_DISABLED_KEY = "sell_extra_entry_disabled";
        String GUIDE_PAGE_SHOWN_KEY = "sell_guide_page_shown";
    }

    private static final class Holder {
        private static final SellGuideManager INSTANCE = new SellGuideManager();
    }
}
