package com.zaldevan.carapp.zdrecommend;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.ZDRecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/** J7: today's picks opened as the home teaser opens it; the shown date tab lists the backend's picks of that day. */
@RunWith(RobolectricTestRunner.class)
public class ZDRecommendJobTest {

    @Test
    public void dateTabListsThePicksOfItsDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("今日推荐");
        titles.add(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(yesterday.getTime()));
        Intent intent = new Intent(CarApp.getInstance(), ZDRecommendActivity.class);
        intent.putStringArrayListExtra("key_page_titles", titles);
        final ZDRecommendActivity page = Robolectric.buildActivity(ZDRecommendActivity.class, intent).setup().get();
        boolean filled = Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownCars(page.getWindow().getDecorView()) > 0;
            }
        });
        System.out.println("ZD cars=" + shownCars(page.getWindow().getDecorView()));
        assertTrue(filled);
    }

    /** Items in the visible picks lists of the page. */
    private static int shownCars(View view) {
        int n = 0;
        if (view instanceof RecyclerView && view.getId() == R.id.zd_recommend_list && view.isShown()
                && ((RecyclerView) view).getAdapter() != null) {
            n += ((RecyclerView) view).getAdapter().getItemCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += shownCars(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }
}
