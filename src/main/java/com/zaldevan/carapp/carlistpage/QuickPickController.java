/*
 * Manages the list page's pull-down quick-pick panel. It binds a PullDownLayout and its content
 * container, and creates a business-layer QuickPickController, held as listHelper, over the same
 * view. scheduleQuickPick plays a timed open-then-close of the panel once, guarded by
 * quickPickRunning and the auto pull-down setting. A ChangedEvent with changed set calls
 * showPullDown, which animates the layout closed. dispatchTouch forwards touches into the content
 * container after shifting them vertically.
 */
package com.zaldevan.carapp.carlistpage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.carlistpage.event.ChangedEvent;
import com.zaldevan.carapp.settings.SettingsManager;
import com.zaldevan.carapp.util.EventDispatcher;
import com.zaldevan.carapp.util.StatisticUtils;
import com.zaldevan.carapp.util.ThreadUtil;
import com.zaldevan.carapp.view.design.PullDownLayout;
import com.zaldevan.carapp.view.pullDownView.PullDownBackgroundContainer;

/**
 * 帮帮选.
 */
public class QuickPickController {
    private PullDownLayout pullDownLayout;
    private PullDownBackgroundContainer contentContainer;

    @Nullable
    private com.zaldevan.carapp.business.quickpick.QuickPickController listHelper;
    private QuickPickEventListener quickPickListener = new QuickPickEventListener();

    /**
     * 标记自动展开流程是否在进行.
     */
    private boolean quickPickRunning = false;

    /**
     * 加载初始化.
     *
     * @param savedInstanceState Bundle
     */
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in both onPause and onDestroy.
        EventDispatcher.register(quickPickListener);
    }

    /**
     * 释放资源.
     */
    public void onPause() {
        // 移除监听器
        EventDispatcher.unregister(quickPickListener);
        // 释放listHelper
        if (listHelper != null) {
            listHelper.release();
        }
    }

    /**
     * 释放资源.
     */
    public void onDestroy() {
        // 移除监听器
        EventDispatcher.unregister(quickPickListener);
        // 释放listHelper
        if (listHelper != null) {
            listHelper.release();
        }
    }

    public void bindViews(@NonNull View view) {
        contentContainer = (PullDownBackgroundContainer) view.findViewById(R.id.pull_down_content);
        pullDownLayout = (PullDownLayout) view.findViewById(R.id.pull_down_layout);
        // The helper is created with the "list" argument and bound to the whole view passed in.
        listHelper = new com.zaldevan.carapp.business.quickpick.QuickPickController("list");
        listHelper.bindView((ViewGroup) view);
    }

    /**
     * 显示帮帮选.
     */
    public void showPullDown() {
        pullDownLayout.animateClose();
    }

    /**
     * 判断帮帮选是否显示.
     *
     * @return true: 帮帮选表单显示 false: 帮帮选表单未显示
     */
    public boolean isListHelperShowing() {
        // True only after bindViews and only while the helper reports that it holds filters.
        return listHelper != null && listHelper.hasFilters();
    }

    /**
     * 按设置自动展开帮帮选, 随后再收起.
     */
    public void scheduleQuickPick() {
        // Runs only when no sequence is already in progress and the setting allows it;
        // quickPickRunning blocks a second schedule until the sequence ends.
        if (!quickPickRunning && SettingsManager.getInstance().isAutoPullDown()) {
            quickPickRunning = true;
            // Timeline from the call: the panel opens at 1500 ms, closes at 2800 ms, the setting
            // is switched off at 4100 ms and quickPickRunning is cleared at 5100 ms.
            ThreadUtil.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // When bindViews has not run, nothing opens, closes or changes the setting.
                    if (pullDownLayout != null) {
                        pullDownLayout.animateOpen();
                        StatisticUtils.logEvent("buy_quick_pick_pv");
                        // 等待1.3s后折叠
                        ThreadUtil.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullDownLayout.animateClose();
                                ThreadUtil.postToMainThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ThreadUtil.postToMainThreadDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                quickPickRunning = false;
                                            }
                                        }, 1000);
                                        // Switching the setting off makes later scheduleQuickPick
                                        // calls do nothing, so this sequence plays once until the
                                        // setting is turned on again.
                                        SettingsManager.getInstance().setAutoPullDown(false);
                                    }
                                }, 1300);
                            }
                        }, 1300);
                    }
                }
            }, 1500);
        }
    }

    public void postQuickPickPv() {
        // Posting to the container runs the open on the UI thread after work already queued for
        // that view.
        contentContainer.post(new Runnable() {
            @Override
            public void run() {
                pullDownLayout.animateOpen();
                StatisticUtils.logEvent("buy_quick_pick_pv");
            }
        });
    }

    public boolean dispatchTouch(MotionEvent event, int[] contentSize) {
        // Returns false for missing views or a contentSize with fewer than two entries, so the
        // caller keeps handling the event.
        if (contentContainer == null || contentSize == null || contentSize.length < 2) {
            return false;
        } else {
            int[] location = new int[2];
            contentContainer.getLocationInWindow(location);
            // Shifts the event vertically by contentSize[1] minus the container's window y; with
            // 300 and 500 it moves up by 200 px. The passed MotionEvent itself is changed.
            event.offsetLocation(0, contentSize[1] - location[1]);
            contentContainer.dispatchTouchEvent(event);
            return true;
        }
    }

    public boolean isQuickPickRunning() {
        return quickPickRunning;
    }

    /**
     * 监听QuickPick过滤条件是否发生变化.
     */
    private class QuickPickEventListener {
        public void onEventMainThread(ChangedEvent event) {
            // Only an actual change triggers showPullDown.
            if (event.changed) {
                showPullDown();
            }
        }
    }
}
