/*
 * Supplies the content of a year-and-month dialog: isReady names the layout, and bindDialog fills
 * that layout once the dialog exists. It wires up two WheelSelector wheels, with years running
 * downward from the current year to MIN_YEAR and months running 1 to 12 upward, and each wheel
 * echoes its choice into a TextView. Confirm reads both wheels, hands the texts to the listener,
 * stores them back through setYear and setMonth so the next bind starts there, and dismisses the
 * dialog. The setters return this, so calls can be chained before the dialog is shown.
 */
package com.zaldevan.carapp.picker;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.view.WheelSelector;
import com.zaldevan.carapp.view.dialog.DialogContentProvider;

import java.util.Calendar;

/**
 * 年月选择
 */
public class YearMonthPicker implements DialogContentProvider {

    private static final int MIN_YEAR = 2000;

    private static final int MIN_MONTH = 1;
    private static final int MAX_MONTH = 12;
    /**
     * The number of items a wheel shows; each of the arrays below has one entry per visible item,
     * four in all, and the first entry differs from the rest.
     */
    private static final int VISIBLE_ITEMS = 4;

    private static final float[] SCALE_ARRAY = new float[]{1.0f, 0.7f, 0.7f, 0.7f};
    // 透明度 0-1
    private static final float[] ALPHA_ARRAY = new float[]{1.0f, 0.87f, 0.54f, 0.36f};
    // 颜色 透明度+ARGB颜色值
    private static final int[] COLOR_ARRAY = new int[]{0xffff0000, 0xff000000, 0xff000000, 0xff000000};

    /**
     * -1 means not set; bindDialog replaces it with the current year.
     */
    private int selectedYear = -1; // year
    private int selectedMonth = 1; // 1-12
    private CharSequence title;
    @Nullable
    private OnDateSelectedListener listener; // 最终内容确认生效

    public YearMonthPicker() {
    }

    @Override
    public int isReady() {
        return R.layout.duplex_wheel_selector;
    }

    public YearMonthPicker setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public YearMonthPicker setYear(String year) {
        // Text that is not an integer, including an empty string, leaves the previous value in
        // place.
        try {
            this.selectedYear = Integer.valueOf(year);
        } catch (NumberFormatException ignored) {

        }
        return this;
    }

    public YearMonthPicker setMonth(String month) {
        try {
            this.selectedMonth = Integer.valueOf(month);
        } catch (NumberFormatException ignored) {

        }
        return this;
    }

    public YearMonthPicker setOnDateSelectedListener(OnDateSelectedListener l) {
        this.listener = l;
        return this;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        // The current year is the top of the year wheel, so the range reaches whatever year the
        // device clock reports.
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        if (selectedYear == -1) { // 默认
            selectedYear = curYear;
        }
        // Passing false makes the year list descending, so index 0 holds the current year.
        final WheelAdapter adapterYear = new WheelAdapter(MIN_YEAR, curYear, false);
        final WheelAdapter adapterMonth = new WheelAdapter(MIN_MONTH, MAX_MONTH);
        final TextView year = (TextView) dialog.findViewById(R.id.year);
        final TextView month = (TextView) dialog.findViewById(R.id.month);

        final WheelSelector wsYear = (WheelSelector) dialog.findViewById(R.id.wheel_left);
        wsYear.setOnSelectListener(new WheelSelector.OnSelectListener() {
            @Override
            public void onSelect(int index, @NonNull WheelSelector.ItemInfo data) {
                year.setText(data.text);
            }
        });
        // indexOf clamps, so a stored year outside MIN_YEAR..curYear selects the nearest end of
        // the wheel.
        wsYear.setSelectedIndex(adapterYear.indexOf(selectedYear));
        wsYear.setTweak(new WheelSelector.Tweak(
                VISIBLE_ITEMS,
                SCALE_ARRAY,
                ALPHA_ARRAY,
                COLOR_ARRAY));
        wsYear.setAdapter(adapterYear);

        final WheelSelector wsMonth = (WheelSelector) dialog.findViewById(R.id.wheel_right);
        wsMonth.setOnSelectListener(new WheelSelector.OnSelectListener() {
            @Override
            public void onSelect(int index, @NonNull WheelSelector.ItemInfo data) {
                month.setText(data.text);
            }
        });
        wsMonth.setSelectedIndex(adapterMonth.indexOf(selectedMonth));
        wsMonth.setTweak(new WheelSelector.Tweak(
                VISIBLE_ITEMS,
                SCALE_ARRAY,
                ALPHA_ARRAY,
                COLOR_ARRAY));
        wsMonth.setAdapter(adapterMonth);

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm does nothing and the dialog stays open.
                if (listener != null) {
                    WheelSelector.ItemInfo item1 = wsYear.getSelectItemInfo();
                    WheelSelector.ItemInfo item2 = wsMonth.getSelectItemInfo();
                    // A missing selection yields "", which the listener receives as is; setYear
                    // and setMonth then ignore it and keep the previous values.
                    String y = item1 == null ? "" : item1.text;
                    String m = item2 == null ? "" : item2.text;
                    listener.onDateSelected(y, m);
                    setYear(y);
                    setMonth(m);
                    dialog.dismiss();
                }
            }
        });
    }

    private class WheelAdapter implements WheelSelector.Adapter {
        // 正序，还是逆序

        private boolean ascending = true;
        private int minValue;
        private int maxValue;

        @Nullable
        private WheelSelector.ItemInfo[] items;

        public WheelAdapter(int minValue, int maxValue) {
            this(minValue, maxValue, true);
        }

        public WheelAdapter(int minValue, int maxValue, boolean ascending) {
            // ascending must be assigned before buildItems runs, because buildItems reads it to
            // decide where each item goes.
            this.ascending = ascending;
            this.items = buildItems(minValue, maxValue);
        }

        /**
         * Maps a value to its position: out-of-range values are clamped to the first or last
         * value, then mirrored for a descending list. For example, with minValue 5, maxValue 9 and
         * descending order, indexOf(6) first gives 1, then 4 - 1 = 3, and items[3] is "6".
         */
        public int indexOf(int value) {
            int indexFind;

            if (value < minValue) {
                indexFind = 0;
            } else if (value > maxValue) {
                indexFind = maxValue - minValue;
            } else {
                indexFind = value - minValue;
            }

            if (!ascending) {
                indexFind = maxValue - minValue - indexFind;
            }

            return indexFind;
        }

        private WheelSelector.ItemInfo[] buildItems(int minValue, int maxValue) {
            // 检查参数
            if (minValue > maxValue) {
                minValue = maxValue;
            }

            this.minValue = minValue;
            this.maxValue = maxValue;

            int size = maxValue - minValue + 1;
            WheelSelector.ItemInfo[] result = new WheelSelector.ItemInfo[size];
            WheelSelector.ItemInfo item;
            for (int i = 0; i < size; i++) {
                item = new WheelSelector.ItemInfo(String.valueOf(minValue + i));
                // A descending list is filled from the end: with 5..9, i = 0 ("5") goes to index 4
                // and i = 4 ("9") goes to index 0.
                int index = ascending ? i : (size - i - 1);
                result[index] = item;
            }

            return result;
        }

        @NonNull
        @Override
        public WheelSelector.ItemInfo getItem(int position) {
            // A position outside 0..getItemCount()-1 gives an item with empty text instead of
            // null, as @NonNull requires.
            WheelSelector.ItemInfo result = items == null ? null :
                    (((position >= 0) && (position <= getItemCount() - 1))
                            ? items[position] : null);
            if (result == null) {
                // 返回空结果
                result = new WheelSelector.ItemInfo("");
            }
            return result;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.length;
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(@NonNull String year, @NonNull String month);
    }

}
