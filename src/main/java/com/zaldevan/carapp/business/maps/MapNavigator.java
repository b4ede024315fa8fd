/*
 * Shared entry point for handing a destination to an installed map app. MapApp implementations are
 * created lazily per MapType and cached in an ArrayMap, and both availability checks and
 * navigation go through that cache, so isSupported, isAnyMapAvailable and showMapChooser agree on
 * which apps are usable. showMapChooser lists the installed apps and reports the chosen MapType to
 * a listener, which can pass it on to navigate.
 */
package com.zaldevan.carapp.business.maps;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.util.ArrayMap;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.maps.app.BaiduNavigator;
import com.zaldevan.carapp.business.maps.app.GaodeNavigator;
import com.zaldevan.carapp.business.maps.app.MapApp;
import com.zaldevan.carapp.util.DisplayUtils;
import com.zaldevan.carapp.util.LogUtil;
import com.zaldevan.carapp.view.dialog.CommonDialog;
import com.zaldevan.carapp.view.dialog.SingleChoiceDialogContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapNavigator {
    public static final String LOG_TAG = "ZaldevanLog_map";
    public static final String CATEGORY = "map";
    /**
     * volatile makes the fully constructed instance visible to other threads under the
     * double-checked locking in getInstance.
     */
    private static volatile MapNavigator sInstance;
    @NonNull
    private Map<MapApp.MapType, MapApp> navigators;

    private MapNavigator() {
        navigators = new ArrayMap<>();
    }

    public static MapNavigator getInstance() {
        if (sInstance == null) {
            // 使用双重检验锁，保证只有在null时才枷锁
            synchronized (MapNavigator.class) {
                // 有可能两个线程都进入了第一个if条件里，这时候一个线程进入第二个检验
                if (sInstance == null) {
                    sInstance = new MapNavigator();
                }
            }
        }
        return sInstance;
    }

    @UiThread
    public void navigate(@NonNull Activity activity, float lat, float lng,
                         String name, @NonNull MapApp.MapType mapType) {
        // Wraps the raw coordinates and name in a Destination and delegates to the overload below.
        MapApp.Destination destination = new MapApp.Destination(lat, lng, name);
        navigate(activity, destination, mapType);
    }

    @Nullable
    private MapApp getNavigator(@NonNull MapApp.MapType mapType) {
        MapApp navigator = navigators.get(mapType);
        // The first lookup for a type builds and caches its navigator, so later isInstalled checks
        // reuse the same object.
        if (navigator == null) {
            switch (mapType) {
                case BAIDU:
                    navigator = new BaiduNavigator();
                    break;
                case GAODE:
                    navigator = new GaodeNavigator();
                    break;
            }
            navigators.put(mapType, navigator);
        }
        return navigator;
    }

    public void navigate(@NonNull Activity activity,
                         @NonNull MapApp.Destination destination,
                         @NonNull MapApp.MapType mapType) {

        MapApp navigator = getNavigator(mapType);
        // An unsupported or uninstalled type is only logged and the call returns quietly, so a
        // caller learns of it only through isSupported.
        if ((navigator != null) && navigator.isInstalled()) {
            navigator.navigate(activity, destination);
        } else {
            LogUtil.logValue(LOG_TAG, "Navigate map's type is not supported.... " +
                    mapType);
        }
    }

    @UiThread
    public boolean isSupported(@NonNull MapApp.MapType mapType) {
        MapApp navigator = getNavigator(mapType);
        // Installation is queried on every call rather than cached, so an app installed or removed
        // while running is reflected.
        return (navigator != null) && navigator.isInstalled();
    }

    @UiThread
    public boolean isAnyMapAvailable() {
        boolean available = false;
        // Stops at the first installed app; with none installed the loop runs out and false is
        // returned.
        for (MapApp.MapType mapType : MapApp.MapType.values()) {
            if (isSupported(mapType)) {
                available = true;
                break;
            }
        }
        return available;
    }

    public interface OnMapSelectedListener {
        /**
         * 选择的地图类型
         */
        void onMapSelected(MapApp.MapType mapType);
    }

    /**
     * 自定义的Dialog
     */
    @UiThread
    public void showMapChooser(@NonNull final Activity activity,
                               @NonNull final OnMapSelectedListener listener) {
        // A finishing activity cannot host a dialog, so nothing is shown and the listener is never
        // called.
        if (activity.isFinishing()) {
            return;
        }
        final List<String> labels = new ArrayList<String>();
        final Map<String, MapApp.MapType> labelToType = new HashMap<String, MapApp.MapType>();

        // Each label is the map's localized name inserted into the navigation_item_pattern format
        // string, and that formatted text is also the key back to its MapType.
        String pattern = DisplayUtils.getString(R.string.navigation_item_pattern);
        for (MapApp.MapType mapType : MapApp.MapType.values()) {
            if (isSupported(mapType)) {
                String label = DisplayUtils.getString(mapType.getLabelRes());
                label = String.format(pattern, label);
                labels.add(label);
                labelToType.put(label, mapType);
            }
        }

        // With no installed map no dialog appears and the listener is not called.
        if (!labels.isEmpty()) {
            // 显示单选列表,选择地图
            new CommonDialog(
                    activity,
                    R.style.common_dialog,
                    new SingleChoiceDialogContent()
                            .setTitle(DisplayUtils.getString(R.string.navigation_choose_title))
                            .setItems(labels)
                            .setListener(new SingleChoiceDialogContent.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int position) {
                                    // position indexes labels, which were filled in MapType order,
                                    // and the label text maps back to its type.
                                    String mapName = labels.get(position);

                                    MapApp.MapType mapType = labelToType.get(mapName);

                                    listener.onMapSelected(labelToType.get(mapName));

                                    LogUtil.logValue(LOG_TAG, "Choose map: " + mapType);
                                }
                            })
            ).show();
        }

    }
}
