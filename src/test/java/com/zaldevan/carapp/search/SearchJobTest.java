/*
 * Checks both ways into a search: a keyword typed into the dialog that SearchManager shows over
 * HomeActivity, and a hot word passed straight to SearchManager.doSearch. Each test then reads the
 * app's shared singletons to check the outcome: FilterManager's "wd" value, SearchManager's
 * history and, for the typed search, the car-list intent started on CarApp. These singletons live
 * for the whole process, so the hot-word test clears the history before it searches.
 */
package com.zaldevan.carapp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.FilterManager;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A typed keyword in the search dialog opens the car list filtered by it, and is kept in the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void typedKeywordOpensFilteredCarListAndIsRemembered() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SearchManager.getInstance().showSearchDialog(home, null);
        // Runs whatever showSearchDialog left queued on the main thread before
        // ShadowDialog.getLatestDialog reads the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView bar = (TextView) dialog.findViewById(R.id.search_bar);
        bar.setText("宝马");
        dialog.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The car list is looked for among the activities started on the CarApp instance, not on
        // home.
        Intent cars = shadowOf(CarApp.getInstance()).getNextStartedActivity();
        assertNotNull(cars);
        assertTrue(cars.getStringExtra("route_uri").startsWith("rrc://cars"));
        // The keyword is stored under "wd", the same key the hot-word test fills by hand.
        assertEquals("宝马", FilterManager.getInstance().getValueMap().get("wd"));
        // History is not cleared first, so this holds only if the history was empty or the newest
        // entry goes to index 0.
        assertEquals("宝马", SearchManager.getInstance().getHistory().get(0).name);
    }

    @Test
    public void hotWordSearchFiltersButIsNotKeptInHistory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without this, an entry left by the typed-keyword test would make the isEmpty check fail.
        SearchManager.getInstance().clearHistory();
        SearchInfo hot = new SearchInfo();
        hot.name = "SUV";
        hot.filter = new java.util.HashMap<>();
        hot.filter.put("wd", "SUV");
        // The HOTWORD source passes a ready filter map and skips the dialog.
        SearchManager.getInstance().doSearch(home, hot, SearchManager.SearchSource.HOTWORD);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SUV", FilterManager.getInstance().getValueMap().get("wd"));
        assertTrue(SearchManager.getInstance().getHistory().isEmpty());
    }
}
