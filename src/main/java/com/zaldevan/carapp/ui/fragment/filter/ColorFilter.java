/*
 * Builds a fixed lookup of colour filter options keyed by view id, so a colour chooser can map a
 * tapped view to its filter type, label and value. The static block reads eleven localized colour
 * names and registers them all under FILTER_COLOR, which is the only type put in the type map.
 * getColorFilters returns that shared array for FILTER_COLOR and a new empty array for any other
 * type.
 */
package com.zaldevan.carapp.ui.fragment.filter;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.filter.Filter;
import com.zaldevan.carapp.util.DisplayUtils;

import java.util.HashMap;

public class ColorFilter {
    /**
     * Maps a filter type to its id-keyed options; filled once in the static block and not changed
     * afterwards within this class.
     */
    private static final HashMap<Filter.FilterType, SparseArray<ColorFilter>> COLOR_FILTERS_BY_TYPE =
            new HashMap<>();
    private static final SparseArray<ColorFilter> COLOR_FILTERS =
            new SparseArray<>();

    static {
        // Resources are read when the class first loads, so DisplayUtils must be able to resolve
        // strings by then.
        String black = DisplayUtils.getString(R.string.black_color);
        String white = DisplayUtils.getString(R.string.white_color);
        String silver = DisplayUtils.getString(R.string.silver_color);
        String red = DisplayUtils.getString(R.string.red_color);
        String blue = DisplayUtils.getString(R.string.blue_color);
        String sepia = DisplayUtils.getString(R.string.sepia_color);
        String golden = DisplayUtils.getString(R.string.golden_color);
        String orange = DisplayUtils.getString(R.string.orange_color);
        String yellow = DisplayUtils.getString(R.string.yellow_color);
        String purple = DisplayUtils.getString(R.string.purple_color);
        String green = DisplayUtils.getString(R.string.green_color);
        // Label and value are the same localized string, so the value sent as a filter follows the
        // device language.
        COLOR_FILTERS.put(R.id.filter_black_color, new ColorFilter(Filter.FilterType.FILTER_COLOR,
                black, black));
        COLOR_FILTERS.put(R.id.filter_white_color, new ColorFilter(Filter.FilterType.FILTER_COLOR,
                white, white));
        COLOR_FILTERS.put(R.id.filter_silver_color,
                new ColorFilter(Filter.FilterType.FILTER_COLOR, silver, silver));
        COLOR_FILTERS.put(R.id.filter_red_color, new ColorFilter(Filter.FilterType.FILTER_COLOR,
                red, red));
        COLOR_FILTERS.put(R.id.filter_blue_color, new ColorFilter(Filter.FilterType.FILTER_COLOR,
                blue, blue));
        COLOR_FILTERS.put(R.id.filter_sepia_color, new ColorFilter(Filter.FilterType.FILTER_COLOR,
                sepia, sepia));
        COLOR_FILTERS.put(R.id.filter_golden_color,
                new ColorFilter(Filter.FilterType.FILTER_COLOR, golden, golden));
        COLOR_FILTERS.put(R.id.filter_orange_color,
                new ColorFilter(Filter.FilterType.FILTER_COLOR, orange, orange));
        COLOR_FILTERS.put(R.id.filter_yellow_color,
                new ColorFilter(Filter.FilterType.FILTER_COLOR, yellow, yellow));
        COLOR_FILTERS.put(R.id.filter_purple_color,
                new ColorFilter(Filter.FilterType.FILTER_COLOR, purple, purple));
        COLOR_FILTERS.put(R.id.filter_green_color,
                new ColorFilter(Filter.FilterType.FILTER_COLOR, green, green));
        COLOR_FILTERS_BY_TYPE.put(Filter.FilterType.FILTER_COLOR, COLOR_FILTERS);
    }

    private final Filter.FilterType type;
    private final String label;
    private final String value;

    public ColorFilter(Filter.FilterType type, String label, String value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public Filter.FilterType getType() {
        return type;
    }

    /**
     * For FILTER_COLOR the static array itself is returned, so a caller that edits it changes it
     * for all later callers; other types get a fresh empty array, never null.
     */
    @NonNull
    public static SparseArray<ColorFilter> getColorFilters(Filter.FilterType type) {
        SparseArray<ColorFilter> colorFilters = COLOR_FILTERS_BY_TYPE.get(type);
        // types without registered filters get an empty array
        return colorFilters == null ? new SparseArray<ColorFilter>() : colorFilters;
    }
}
