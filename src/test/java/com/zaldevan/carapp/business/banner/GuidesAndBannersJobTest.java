package com.zaldevan.carapp.business.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.datacache.DataEntry;
import com.zaldevan.carapp.business.datacache.DataManager;
import com.zaldevan.carapp.business.novice.NoviceGuideController;
import com.zaldevan.carapp.data.user.UserSession;
import com.zaldevan.carapp.guidepage.GuidePageContainer;
import com.zaldevan.carapp.lifecycle.PageLifecycleTracker;
import com.zaldevan.carapp.skin.SkinManager;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.activity.HomeActivity;
import com.zaldevan.carapp.ui.activity.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Guides and banners on the home page of a first launch: the sell guide overlays the bottom
 * bar, the novice login guide comes up a
 * second after the home page, and the global banner the server serves for the home page pops up
 * when the home page comes to the front again, opens its link and counts its show.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidesAndBannersJobTest {

    /**
     * Starts the test as a first start of the app: tests share one process, but the novice guide
     * and each page's banner come once per process, and an earlier test's login lives on.
     */
    @Before
    public void freshProcess() throws Exception {
        field(NoviceGuideController.class, "scheduled").set(NoviceGuideController.getInstance(), false);
        ((List<?>) field(BannerStrategy.class, "shownBanners").get(null)).clear();
        // Pages of earlier tests that were never closed are no longer in front.
        PageLifecycleTracker tracker = PageLifecycleTracker.getInstance();
        for (String name : new String[]{"attachedPages", "activityPages"}) {
            ((SparseArray<?>) field(PageLifecycleTracker.class, name).get(tracker)).clear();
        }
        for (Object pages : ((Map<?, ?>) field(PageLifecycleTracker.class, "fragmentPages").get(tracker)).values()) {
            ((SparseArray<?>) pages).clear();
        }
        field(PageLifecycleTracker.class, "foregroundRecord").set(tracker, null);
        field(PageLifecycleTracker.class, "lastNoForegroundTime").set(null, 0L);
        if (UserSession.getInstance().isLogin()) {
            // Let the auto login of the earlier session land, then log out as the app does.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            UserSession.getInstance().clearUserData();
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static GuidePageContainer guideContainer(View view) {
        if (view instanceof GuidePageContainer) {
            return (GuidePageContainer) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GuidePageContainer found = guideContainer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog showingWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void firstLaunchHomeShowsNoviceGuideThenGlobalBanner() {
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        // The sell guide points at the bottom bar's sell tab.
        GuidePageContainer guide = guideContainer(home.get().getWindow().getDecorView());
        assertNotNull("sell guide shown", guide);
        assertEquals(View.VISIBLE, guide.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        Dialog novice = showingWith(R.id.login_title_novice_tip);
        assertNotNull("novice login guide shown", novice);
        novice.dismiss();

        // The banners arrive on the first foreground; the pop-up waits for the home page's next.
        assertTrue("global banner shown", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home.pause().resume();
                return showingWith(R.id.banner_img) != null;
            }
        }));
        showingWith(R.id.banner_img).findViewById(R.id.banner_img).performClick();
        Intent started = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        // The page's own query params travel as extras.
        assertEquals(TestCarApp.backend().getBaseUrl() + "/pages/coupons.html", started.getStringExtra("url"));

        // The show is counted in the file cache: the daily limit of 1 is used up, the total of 3 not.
        final List<DataEntry<BannerData>> entries = new ArrayList<>();
        DataManager.getInstance().<BannerData>get("bannerstrategy_home", BannerData.class)
                .subscribe(new rx.functions.Action1<DataEntry<BannerData>>() {
                    @Override
                    public void call(DataEntry<BannerData> entry) {
                        entries.add(entry);
                    }
                });
        assertTrue(Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return entries.size() == 2;
            }
        }));
        BannerData.ShowLimit limit = entries.get(1).content.getBannerController();
        assertFalse(limit.hasExtraTodayShowCount());
        assertTrue(limit.hasExtraTotalShowCount());
    }

    /** The home page fetches the served skin, downloads its images and applies it to the tab bar. */
    @Test
    public void homeDownloadsAndAppliesTheServedSkin() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue("skin applied", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CarApp.getInstance().getSkinResponse() != null;
            }
        }));
        assertEquals(3, CarApp.getInstance().getSkinResponse().getId());
        java.util.Map<String, String[]> resources = SkinManager.buildSkinResourceMap();
        for (String tab : new String[]{"home", "buy", "sold", "mine"}) {
            for (String path : resources.get(tab)) {
                assertTrue(path, new java.io.File(path).isFile());
            }
        }
        assertEquals("#ff552e", resources.get("words")[2]);
        // The next start takes the skin from the saved file.
        assertEquals(3, SkinManager.loadSavedSkin().getId());
    }
}
