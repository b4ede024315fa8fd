/*
 * Drives the address suggestion dialog and the map app chooser through Robolectric as one user
 * flow, then checks the case with no map app. The first test types a district into the dialog,
 * waits for the list to fill, taps the first row and keeps the picked suggestion in a one-slot
 * array that the listener writes. That suggestion's fields then feed MapNavigator.navigate, once
 * the chooser has returned its map type with a single installed map package. The second test runs
 * in Robolectric's per-test environment, where this test installs no map package.
 */
package com.zaldevan.carapp.business.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.maps.app.MapApp;
import com.zaldevan.carapp.business.maps.suggestion.MapSuggestionData;
import com.zaldevan.carapp.business.maps.suggestion.SuggestionDialogs;
import com.zaldevan.carapp.testing.Waits;
import com.zaldevan.carapp.util.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Address suggestions as the user types, for the region that the supplement form passes to a
 * user who has chosen no city (全国), and navigation in a map app.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Test
    public void typedAddressSuggestsPlacesAndMapAppNavigatesThere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-slot array so the anonymous listener can hand the selection back; it stays null
        // unless a row click reaches the listener, which the assertNotNull below checks.
        final MapSuggestionData.Suggestion[] picked = new MapSuggestionData.Suggestion[1];
        // The region comes from LocationUtil.getCityOrDefault(); the assertions below expect
        // results in 上海 for the typed 闵行.
        SuggestionDialogs.show(activity, LocationUtil.getCityOrDefault(), new SuggestionDialogs.OnSuggestionSelectedListener() {
            @Override
            public void onSuggestionSelected(MapSuggestionData.Suggestion suggestion) {
                picked[0] = suggestion;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.map_suggestion_input)).setText("闵行");
        final ListView list = (ListView) dialog.findViewById(R.id.map_suggestion_list);
        // The suggestions are waited for with Waits.until rather than read right after setText,
        // since the row count is only checked once that wait reports it above zero.
        assertTrue("suggestions listed", Waits.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        }));
        // Row 0 is bound with a null convertView and the bound view is clicked; that click must
        // both reach the listener and close the dialog, as the last assertion checks.
        list.getAdapter().getView(0, null, list).performClick();
        assertNotNull(picked[0]);
        assertTrue(picked[0].a.contains("闵行"));
        assertEquals("上海", picked[0].d);
        // Each coordinate passes within 0.2 of its expected value, so b may be 31.0 to 31.4 and c
        // 121.3 to 121.7.
        assertEquals(31.2, picked[0].b, 0.2);
        assertEquals(121.5, picked[0].c, 0.2);
        assertTrue(!dialog.isShowing());

        // only the installed map app is offered, and choosing it starts its navigation
        PackageInfo gaode = new PackageInfo();
        // Only this package is installed, so the chooser's list must hold exactly one entry and
        // item 0 must report MapApp.MapType.GAODE.
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        final MapApp.MapType[] chosen = new MapApp.MapType[1];
        MapNavigator.getInstance().showMapChooser(activity, new MapNavigator.OnMapSelectedListener() {
            @Override
            public void onMapSelected(MapApp.MapType mapType) {
                chosen[0] = mapType;
            }
        });
        ListView maps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals(1, maps.getAdapter().getCount());
        shadowOf(maps).performItemClick(0);
        assertEquals(MapApp.MapType.GAODE, chosen[0]);
        // b and c are narrowed to float for navigate; the resulting data uri's lat= value must
        // then start with 31., in line with the range checked above.
        MapNavigator.getInstance().navigate(activity, (float) picked[0].b, (float) picked[0].c, picked[0].a, chosen[0]);
        // The navigation intent is read from the activity's started queue, so navigate has to
        // start it from the activity it was given.
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertNotNull(navigation);
        assertEquals("com.autonavi.minimap", navigation.getPackage());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("androidamap://navi?"));
        assertTrue(navigation.getDataString(), navigation.getDataString().contains("lat=31."));
    }

    /**
     * Only installed map apps are offered: with none there is no chooser (the trade schedule then
     * falls back to its static map page).
     */
    @Test
    public void noMapAppInstalledNoChooser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing is installed in this test's package manager, so no map app is available to
        // offer.
        assertTrue(!MapNavigator.getInstance().isAnyMapAvailable());
        MapNavigator.getInstance().showMapChooser(activity, new MapNavigator.OnMapSelectedListener() {
            @Override
            public void onMapSelected(MapApp.MapType mapType) {
                throw new AssertionError("no map app to choose");
            }
        });
        // getLatestDialog is null only when no dialog was shown at all, so showMapChooser must
        // return without showing one and without calling the listener.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
