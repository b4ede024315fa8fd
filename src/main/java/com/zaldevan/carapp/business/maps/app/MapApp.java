/*
 * Contract shared by the map-app launchers: each reports whether it is installed and can open
 * navigation to a Destination. MapType lists the supported apps, pairing each with a string
 * resource for its chooser label and a string key that fromKey maps back to the constant.
 */
package com.zaldevan.carapp.business.maps.app;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.R;

public interface MapApp {

    String TYPE_BAIDU = "baidu";
    String TYPE_AMAP = "amap";

    void navigate(@NonNull Activity activity, @NonNull Destination destination);

    boolean isInstalled();

    /**
     * Mutable holder for coordinates and a display name; both launchers URI-encode the name, so it
     * may contain spaces or non-ASCII text.
     */
    public static class Destination {
        public float lat;
        public float lng;
        public String name;

        public Destination(float lat, float lng, String name) {
            this.lat = lat;
            this.lng = lng;
            this.name = name;
        }
    }

    enum MapType {
        BAIDU(R.string.baidu_map, TYPE_BAIDU),
        GAODE(R.string.gaode_map, TYPE_AMAP);

        private int labelRes;
        private String key;

        MapType(int labelRes, String key) {
            this.labelRes = labelRes;
            this.key = key;
        }

        @Nullable
        public static MapType fromKey(String key) {
            MapType mapType = null;
            // Keys other than TYPE_BAIDU and TYPE_AMAP fall through the switch and yield null.
            switch (key) {
                case TYPE_BAIDU:
                    mapType = BAIDU;
                    break;
                case TYPE_AMAP:
                    mapType = GAODE;
                    break;
            }
            return mapType;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public String getKey() {
            return key;
        }
    }
}
