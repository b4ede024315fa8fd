/*
 * Drives ZDRecommendActivity through its views under Robolectric. Each test builds the activity
 * with openPicks, which passes two titles: today's label and yesterday as a yyyy-MM-dd date. The
 * tests then click tabs, switches and buttons, and poll with Waits.until until the UI or the
 * backend shows the result. The helpers firstShown and find walk the window's view tree depth
 * first. shownIds picks the ZDRecommendFragment whose KEY_DATE argument equals a date and reads
 * its adapter's private items list through items. The booking test checks its outcome in
 * TestCarApp.backend() rather than on screen.
 */
package com.zaldevan.carapp.zdrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.carlistpage.ScaleSwitch;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendItem;
import com.zaldevan.carapp.testing.Login;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.TestCarApp;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.ZDRecommendActivity;
import com.zaldevan.carapp.zdrecommend.adapter.RecommendListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Today's picks opened as the home teaser opens it; the chosen date tab lists the backend's picks of that day. */
@RunWith(RobolectricTestRunner.class)
public class ZDRecommendJobTest {

    @Test
    public void dateTabListsThePicksOfItsDay() {
        final ZDRecommendActivity page = openPicks();
        // The second title is yesterday's date string from openPicks; shownIds compares it with
        // each fragment's KEY_DATE using equals, so both strings must be exactly the same.
        final String date = page.getIntent().getStringArrayListExtra("key_page_titles").get(1);

        // the user taps yesterday's tab
        OtherTabView tab = find(page.getWindow().getDecorView(), OtherTabView.class);
        // find returns the first OtherTabView in depth-first child order, so this is whichever
        // such tab comes first in the tree.
        assertNotNull("date tab shown", tab);
        tab.performClick();
        ViewPager pager = (ViewPager) page.findViewById(R.id.vp_wholepointrecommend);
        // The date's page is expected to be the pager's last page; with the two titles from
        // openPicks that is index 1.
        assertEquals("the date's page is the last one", pager.getAdapter().getCount() - 1, pager.getCurrentItem());

        // the backend's picks of that day in every city (the default): the cars published then,
        // most watched first
        final List<String> picks = Arrays.asList("10029", "10020", "10011", "10002");
        // A one-element array lets the anonymous Callable, which can only capture effectively
        // final locals, hand back the last list it read, so a failed assertion prints what was
        // shown.
        final List<String>[] shown = new List[1];
        boolean listed = Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // shownIds gives null while no matching fragment has a view or an adapter, and
                // picks.equals(null) is false, so the wait goes on until the list is bound.
                shown[0] = shownIds(page, date);
                // List.equals compares element by element, so both the ids and their order must
                // match.
                return picks.equals(shown[0]);
            }
        });
        assertTrue(String.valueOf(shown[0]), listed);
    }

    /** A car row binds; its switch favourites the car and its button books a viewing that the backend records. */
    @Test
    public void aPickCanBeFavouritedAndBooked() {
        // The same phone number is typed into the booking form and used to look up the backend's
        // submissions.
        Login.logIn("13922220001");
        final ZDRecommendActivity page = openPicks();
        // yesterday's tab, which has picks at any hour (today's show only from the show time on)
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.indicator_wholepointrecommend)).getChildAt(0);
        // The indicator's first child holds the tabs; its last tab is yesterday's, given the two
        // titles from openPicks.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        final View[] row = new View[1];
        assertTrue("a car row is laid out", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // firstShown only accepts a view that is shown and has a width above zero, so this
                // waits until a row's button has been laid out.
                row[0] = firstShown(page.getWindow().getDecorView(), R.id.btn_buy_now);
                return row[0] != null;
            }
        }));
        // The button's grandparent is taken as the row, and the favourite switch is looked up
        // inside it; this depends on how the row layout nests.
        View item = (View) row[0].getParent().getParent();
        final ScaleSwitch fav = (ScaleSwitch) item.findViewById(R.id.list_tv_bottom_collect_icon);
        assertTrue(fav.isShown());
        fav.performClick();
        assertTrue("favourited", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fav.isChecked();
            }
        }));

        row[0].performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The main looper's clock is advanced by 600 ms so that delayed work posted by the dialog
        // runs before the form is looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        com.zaldevan.carapp.business.submit.view.CommonSubmitView form =
                (com.zaldevan.carapp.business.submit.view.CommonSubmitView) dialog.findViewById(R.id.common_submit);
        form.setPhone("13922220001");
        form.findViewById(R.id.common_submit_submit).performClick();
        assertTrue("booking recorded", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one "appointment" submission for this phone means the single booking was
                // recorded.
                return TestCarApp.backend().submissions("13922220001", "appointment").size() == 1;
            }
        }));
    }

    /** The price button in the title bar opens the price panel over the pages. */
    @Test
    public void priceButtonOpensThePricePanel() {
        ZDRecommendActivity page = openPicks();
        page.findViewById(R.id.title_bar_extend_title).performClick();
        android.support.v4.app.Fragment panel =
                page.getSupportFragmentManager().findFragmentByTag("zd_recommend_filter_price");
        assertNotNull(panel);
        assertTrue(panel.isVisible());
        // The panel's view must sit directly in the filter_price_container, so the test checks the
        // parent's id.
        assertEquals(R.id.filter_price_container, ((View) panel.getView().getParent()).getId());
    }

    /** Today's picks opened as the home teaser opens it, with today and yesterday as date tabs. */
    private static ZDRecommendActivity openPicks() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("今日推荐");
        // Locale.CHINA with yyyy-MM-dd gives yesterday as a four-digit year, month and day, such
        // as the form 2xxx-MM-dd.
        titles.add(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(yesterday.getTime()));
        Intent intent = new Intent(CarApp.getInstance(), ZDRecommendActivity.class);
        intent.putStringArrayListExtra("key_page_titles", titles);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the test clicks them.
        return Robolectric.buildActivity(ZDRecommendActivity.class, intent).setup().get();
    }

    /** The first shown view with this id, depth first. */
    private static View firstShown(View view, int id) {
        // The id alone is not enough: the view must also be shown and have a width above zero, so
        // a row that is not laid out or is hidden is skipped.
        if (view.getId() == id && view.isShown() && view.getWidth() > 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first match is returned, which makes the
            // search depth first and pre-order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Items in the visible picks lists of the page. */
    /** The cars the page of the date lists, in list order. */
    private static List<String> shownIds(ZDRecommendActivity page, String date) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZDRecommendFragment && date.equals(f.getArguments().getString(ZDRecommendFragment.KEY_DATE))
                    && f.getView() != null) {
                RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.zd_recommend_list);
                // A null here, like the null at the end, tells the polling caller to try again.
                if (list.getAdapter() == null) {
                    return null;
                }
                List<String> ids = new ArrayList<>();
                for (ZDRecommendItem item : items((RecommendListAdapter) list.getAdapter())) {
                    ids.add(item.getId());
                }
                return ids;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<ZDRecommendItem> items(RecommendListAdapter adapter) {
        try {
            Field f = RecommendListAdapter.class.getDeclaredField("items");
            f.setAccessible(true);
            // The list is copied, so later changes the adapter makes to its field don't alter the
            // list being compared.
            return new ArrayList<>((List<ZDRecommendItem>) f.get(adapter));
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of returning an empty
            // list.
            throw new AssertionError(e);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The root itself counts as a match, so passing an OtherTabView returns that same view.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
