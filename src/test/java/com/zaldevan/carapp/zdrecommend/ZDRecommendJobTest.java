package com.zaldevan.carapp.zdrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.zdrecommend.ZDRecommendItem;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.ZDRecommendActivity;
import com.zaldevan.carapp.zdrecommend.adapter.RecommendListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** J7: today's picks opened as the home teaser opens it; the chosen date tab lists the backend's picks of that day. */
@RunWith(RobolectricTestRunner.class)
public class ZDRecommendJobTest {

    @Test
    public void dateTabListsThePicksOfItsDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(yesterday.getTime());
        ArrayList<String> titles = new ArrayList<>();
        titles.add("今日推荐");
        titles.add(date);
        Intent intent = new Intent(CarApp.getInstance(), ZDRecommendActivity.class);
        intent.putStringArrayListExtra("key_page_titles", titles);
        final ZDRecommendActivity page = Robolectric.buildActivity(ZDRecommendActivity.class, intent).setup().get();

        // the user taps yesterday's tab
        OtherTabView tab = find(page.getWindow().getDecorView(), OtherTabView.class);
        assertNotNull("date tab shown", tab);
        tab.performClick();
        ViewPager pager = (ViewPager) page.findViewById(R.id.vp_wholepointrecommend);
        assertEquals("the date's page is the last one", pager.getAdapter().getCount() - 1, pager.getCurrentItem());

        // the backend's picks of that day in every city (the default): the cars published then,
        // most watched first
        final List<String> picks = Arrays.asList("10029", "10020", "10011", "10002");
        final List<String>[] shown = new List[1];
        boolean listed = Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shown[0] = shownIds(page, date);
                return picks.equals(shown[0]);
            }
        });
        assertTrue(String.valueOf(shown[0]), listed);
    }

    /** The cars the page of the date lists, in list order. */
    private static List<String> shownIds(ZDRecommendActivity page, String date) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZDRecommendFragment && date.equals(f.getArguments().getString(ZDRecommendFragment.KEY_DATE))
                    && f.getView() != null) {
                RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.zd_recommend_list);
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
            return new ArrayList<>((List<ZDRecommendItem>) f.get(adapter));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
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
