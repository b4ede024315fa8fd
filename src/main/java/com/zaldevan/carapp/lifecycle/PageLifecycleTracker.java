/*
 * Tracks page containers by their level, records each page's lifecycle status and keeps one cached
 * foreground page, preferring fragments over activities. Hosts call onPageCreated, then the
 * started, resumed, paused and stopped callbacks, and finally onPageDetached. Each call updates
 * the shared level-keyed maps or the record's status and then informs the registered listeners.
 * The foreground cache is recomputed on every pause and on any resume that finds it empty, and it
 * is cleared when a page at its level stops or detaches. A resume after more than 1.5 seconds with
 * no foreground page counts as a return to foreground. One instance exists, reached through
 * getInstance.
 */
package com.zaldevan.carapp.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.zaldevan.carapp.model.pagetype.PageContainer;
import com.zaldevan.carapp.model.pagetype.PageId;
import com.zaldevan.carapp.model.pagetype.PageKind;
import com.zaldevan.carapp.data.banner.BannerRepository;
import com.zaldevan.carapp.util.LogUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PageLifecycleTracker {

    private static final String TAG = "_life_cycle";

    /**
     * onPageStarted sets ATTACHED, onPageResumed sets FOREGROUND, onPagePaused sets PAUSED and
     * onPageStopped sets STOPPED. A record keeps INITIAL until its first status call.
     */
    public static final int STATUS_INITIAL = 0;
    public static final int STATUS_ATTACHED = 1;
    public static final int STATUS_FOREGROUND = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_STOPPED = 4;

    /**
     * Gap in milliseconds, counted from the moment no page was foreground, that a resume must
     * exceed for notifyForegroundSwitch to fire.
     */
    private static final int FOREGROUND_DELAY_MS = 1500;
    /**
     * Static time of the last pause that left no foreground page. Starting at 0 makes the first
     * resume's gap equal the current epoch time, so that resume fires.
     */
    private static long lastNoForegroundTime = 0;

    private PageLifecycleTracker() {
        // Only fragment level 3 gets a map, so fragments whose PageId has another level are kept
        // in attachedPages alone.
        fragmentPages.put(3, new SparseArray<PageRecord>());
    }

    @NonNull
    private List<LifecycleListener> listeners = new LinkedList<>();

    public void addListener(@NonNull LifecycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Nullable
    private PageRecord foregroundRecord;
    @NonNull
    private final SparseArray<PageRecord> attachedPages = new SparseArray<>();
    @NonNull
    private final SparseArray<PageRecord> activityPages = new SparseArray<>();
    @NonNull
    private final Map<Integer, SparseArray<PageRecord>> fragmentPages = new ArrayMap<>();

    @Nullable
    private SparseArray<PageRecord> getFragmentPages(int level){
        return fragmentPages.get(level);
    }

    public void onPageCreated(@NonNull PageContainer page) {
        PageRecord pageRecord = new PageRecord(page);
        PageId pageId = page.getPageId();
        PageKind pageKind = pageId.pageKind;
        int level = page.getPageLevel();
        attachedPages.put(level, pageRecord);

        switch (pageKind) {
            case ACTIVITY:
                activityPages.put(level, pageRecord);
                break;
            case FRAGMENT:
                SparseArray<PageRecord> records = getFragmentPages(pageId.pageLevel);
                if (records != null) {
                    records.put(level, pageRecord);
                }
                break;
            default:
                break;
        }

        for (LifecycleListener listener : listeners) {
            listener.onPageCreatedEvent(page);
        }
    }

    public void onPageDetached(@NonNull PageContainer page) {
        PageId pageId = page.getPageId();
        PageKind pageKind = pageId.pageKind;

        int level = page.getPageLevel();
        attachedPages.remove(level);

        switch (pageKind) {
            case ACTIVITY:
                activityPages.remove(level);
                break;
            case FRAGMENT:
                SparseArray<PageRecord> records = getFragmentPages(pageId.pageLevel);
                if (records != null) {
                    records.remove(level);
                }
                break;
            default:
                break;
        }

        // The check compares levels, not objects, so a detach of any page at the cached page's
        // level clears the cache.
        if (foregroundRecord != null &&
                page.getPageLevel() == foregroundRecord.page.getPageLevel()) {
            LogUtil.logValue(TAG, "Foreground page is detached: " + page.getPageLevel() + ", " + page.getPageId().toString() + ", no foreground page now.......");
            foregroundRecord = null;
        }

        for (LifecycleListener listener : listeners) {
            listener.onPageDetachedEvent(page);
        }
    }

    public interface LifecycleListener {
        void onPageCreatedEvent(@NonNull PageContainer page);
        void onPageStatusChanged(@NonNull PageContainer page, int newStatus);
        void onForegroundSwitched(long noForegroundTimeMs);
        void onPageDetachedEvent(@NonNull PageContainer page);
    }

    public int getActivityCount() {
        return activityPages.size();
    }

    /**
     * The change is broadcast even when no record exists at this level, so listeners also hear
     * about pages that are not tracked.
     */
    private void setPageStatus(@NonNull PageContainer page, int status) {
        PageRecord pageRecord = attachedPages.get(page.getPageLevel());
        if (pageRecord != null) {
            pageRecord.status = status;
        }
        LogUtil.logValue(TAG, "Set Status: " + page.getPageId().pageTitle + "->" + status);

        for (LifecycleListener listener : listeners) {
            listener.onPageStatusChanged(page, status);
        }
    }

    /*
     * 查找规则：
     * 1 Fragment的优先级高于Activity
     * 2 查找的Fragment需要PageContainer.isPageVisible为true且处于前台状态
     * 3 找不到时查找可见的Activity的Page
     * */
    @Nullable
    private PageRecord findForegroundFragment() {
        // Only level 3 is scanned, the one level the constructor registers; the first visible
        // foreground record in ascending key order wins.
        for (int i = 3; i >= 3; i--) {
            SparseArray<PageRecord> records = getFragmentPages(i);
            if (records == null) {
                continue;
            }
            for (int j = 0, count = records.size(); j < count; j++) {
                PageRecord record = records.valueAt(j);
                PageContainer page = record.page;
                if (page.isPageVisible() && record.status == STATUS_FOREGROUND) {
                    LogUtil.logValue(TAG, "Find foreground fragment: " + page.getPageLevel() + ", " + page.getPageId().toString());
                    return record;
                }
            }
        }

        return null;
    }

    @Nullable
    private PageRecord findForegroundActivity() {
        PageRecord pageRecord;
        // Returns the first visible activity in ascending level order; unlike the fragment search,
        // status is not checked.
        for (int i = 0, count = activityPages.size(); i < count; i++) {
            pageRecord = activityPages.valueAt(i);
            PageContainer page = pageRecord.page;
            if (page.isPageVisible()) {
                LogUtil.logValue(TAG, "Find foreground activity: " + page.getPageLevel() + ", " + page.getPageId().toString());
                return pageRecord;
            }
        }
        return null;
    }

    @Nullable
    private PageRecord findForegroundPage() {
        LogUtil.logValue(TAG, "Try to find foreground page");
        PageRecord record;
        record = findForegroundFragment();
        if (record != null) {
            return record;
        }

        record = findForegroundActivity();
        if (record != null) {
            return record;
        }

        LogUtil.logValue(TAG, "No foreground page yet");
        return null;
    }

    public void onPageStarted(@NonNull PageContainer page) {
        setPageStatus(page, STATUS_ATTACHED);
    }

    public void onPageResumed(@NonNull PageContainer page) {
        setPageStatus(page, STATUS_FOREGROUND);
        // Only a resume with an empty cache recomputes the foreground page and may signal a
        // switch; a resume while a page is cached changes that page's status only.
        if (foregroundRecord == null) {
            updateForegroundPage();
            notifyForegroundSwitch();
        }
    }

    private void notifyForegroundSwitch() {
        // Example: a pause leaves no foreground page at 10000 ms. A resume at 11000 gives 1000,
        // which is not over 1500, so nothing fires; a resume at 12000 gives 2000, which fires.
        long noForegroundTimeMs = System.currentTimeMillis() - lastNoForegroundTime;
        if (noForegroundTimeMs > FOREGROUND_DELAY_MS) {
            LogUtil.logValue(TAG, "Switch to foreground");
            BannerRepository.getInstance().requestBanners();

            for (LifecycleListener listener : listeners) {
                listener.onForegroundSwitched(noForegroundTimeMs);
            }
        }
    }

    public void onPagePaused(@NonNull PageContainer page) {
        setPageStatus(page, STATUS_PAUSED);
        // If the search now finds nothing, this moment is stored as the start of the gap that the
        // next resume measures.
        updateForegroundPage();
        if (foregroundRecord == null) { // no foreground
            LogUtil.logValue(TAG, "All page is paused...., record sLastNoForegroundTime");
            lastNoForegroundTime = System.currentTimeMillis();
        }
    }

    public void onPageStopped(@NonNull PageContainer page) {
        setPageStatus(page, STATUS_STOPPED);

        if (foregroundRecord != null &&
                page.getPageLevel() == foregroundRecord.page.getPageLevel()) {
            LogUtil.logValue(TAG, "Foreground page is stopped: " + page.getPageLevel() + ", " + page.getPageId().toString() + ", no foreground page now.......");
            foregroundRecord = null;
        }
    }

    @Nullable
    public PageContainer getPageById(int pageId) {
        // The argument is used as a level key into attachedPages and is not matched against
        // PageId.
        PageRecord pageRecord = attachedPages.get(pageId);
        if (pageRecord != null) {
            return pageRecord.page;
        }
        return null;
    }

    public void updateForegroundPage() {
        foregroundRecord = findForegroundPage();
    }

    public boolean hasForegroundPage() {
        // Runs a fresh search and leaves the cached record unchanged.
        return findForegroundPage() != null;
    }

    @Nullable
    public PageRecord getForegroundRecord() {
        return foregroundRecord;
    }

    @Nullable
    public PageContainer getForegroundPage() {
        return foregroundRecord == null ? null : foregroundRecord.page;
    }

    public int getForegroundPageId() {
        PageRecord record = getForegroundRecord();
        // Returns the page level, or Integer.MIN_VALUE when nothing is cached.
        return record == null ? Integer.MIN_VALUE : record.page.getPageLevel();
    }

    @NonNull
    public String getForegroundPageName() {
        // Returns the PageId's pageTitle, or an empty string when nothing is cached.
        return foregroundRecord == null ? "" : foregroundRecord.page.getPageId().pageTitle;
    }

    @NonNull
    public String getForegroundPageTitle() {
        if (foregroundRecord == null) {
            return "";
        }
        // Both a missing record and a null page key give an empty string.
        String pageKey = foregroundRecord.page.getPageKey();
        return pageKey == null ? "" : pageKey;
    }

    @Nullable
    public PageId getForegroundPageInfo() {
        return foregroundRecord == null ? null : foregroundRecord.page.getPageId();
    }

    @Nullable
    public Activity getForegroundActivity() {
        PageContainer currentPage = PageLifecycleTracker.getInstance().getForegroundPage();
        if (null == currentPage) {
            return null;
        }
        // An activity that is finishing is treated as absent and gives null.
        Activity activity = currentPage.getActivity2();
        if (null != activity && !activity.isFinishing()) {
            return activity;
        }
        return null;
    }

    public static class PageRecord {
        public int status = STATUS_INITIAL;
        @NonNull
        public final PageContainer page;

        PageRecord(@NonNull PageContainer page) {
            this.page = page;
        }
    }

    public static PageLifecycleTracker getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        /**
         * The holder-class idiom creates the instance on the first getInstance call, and class
         * loading makes that creation thread-safe.
         */
        private static final PageLifecycleTracker INSTANCE = new PageLifecycleTracker();
    }
}
