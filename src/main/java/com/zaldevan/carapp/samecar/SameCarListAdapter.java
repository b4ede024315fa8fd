/*
 * Lays out one list from a SameCarInfo: a title row at position 0, then an optional header plus
 * rows for rrc_samecar, then an optional header plus rows for online_samecar. recalculateCounts
 * reduces the data to two counts and two header positions. getCount, getItem, getItemViewType and
 * bindView all derive their answers from those four fields, so data must arrive through setData,
 * which triggers the recalculation. getView creates a view for the position's type when none is
 * recycled and then fills it. Title and header rows keep whatever content they had at creation.
 */
package com.zaldevan.carapp.samecar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.data.device.DeviceInfo;
import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.FormatUtils;
import com.zaldevan.carapp.view.imageView.UniversalImageView;

/**
 * 同款车列表的Adapter
 */
public class SameCarListAdapter extends BaseAdapter {
    // 内容: 标题文字内容
    public final static int TYPE_HEADER_TITLE = 0;
    // 内容: "人人车在售同款车"
    public final static int TYPE_RRC_HEADER = 1;
    // 内容: 人人车在售同款车
    public final static int TYPE_RRC_ITEM = 2;
    // 内容: "外网在售同款车"
    public final static int TYPE_ONLINE_HEADER = 3;
    // 内容: 外网在售同款车
    public final static int TYPE_ONLINE_ITEM = 4;

    public final static int TYPE_NONE = -1;

    /**
     * Null means no data: both counts are zero and only the title row exists.
     */
    private SameCarInfo info;
    private String title;

    /**
     * -1 marks a section without a header because its list is empty or null.
     */
    private int rrcHeaderPos = -1;
    private int onlineHeaderPos = -1;
    private int rrcCount;
    private int onlineCount;

    public void setData(SameCarInfo data) {
        info = data;
        notifyDataSetChanged();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Recounts before notifying so that the list's following getCount and getView calls see the
     * new layout.
     */
    @Override
    public void notifyDataSetChanged() {
        recalculateCounts();
        super.notifyDataSetChanged();
    }

    private boolean hasData() {
        return info != null;
    }

    /**
     * 重新计算两种数据的数量及其header的位置
     */
    private void recalculateCounts() {
        if (hasData()) {
            rrcCount = (info.rrc_samecar == null ? 0 : info.rrc_samecar.size());
            onlineCount = (info.online_samecar == null ? 0 : info.online_samecar.size());

            // A non-empty rrc section always puts its header at position 1, right after the title.
            rrcHeaderPos = rrcCount > 0 ? 1 : -1;

            if (onlineCount > 0) {
                // Example: 3 rrc items occupy positions 2 to 4, so the online header lands at
                // 2+3=5; with no rrc items it takes position 1.
                onlineHeaderPos = rrcCount > 0 ? 2 + rrcCount : 1;
            } else {
                onlineHeaderPos = -1;
            }
        } else {
            rrcHeaderPos = -1;
            onlineHeaderPos = -1;
            rrcCount = 0;
            onlineCount = 0;
        }
    }

    @Override
    public int getCount() {
        // The title row is always counted, and each non-empty section adds its items plus one
        // header; 3 rrc and 2 online items give 1+4+3=8 rows.
        int total = 1;
        if (rrcCount > 0) {
            total += (rrcCount + 1);
        }
        if (onlineCount > 0) {
            total += (onlineCount + 1);
        }
        return total;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        Object item = null;

        // TYPE_HEADER_TITLE's value 0 doubles as the title row's position.
        if (position == TYPE_HEADER_TITLE) {
            return null;
        }

        if (rrcCount > 0 && onlineCount > 0) {
            // rrc & online
            if (position == rrcHeaderPos || position == onlineHeaderPos) {
                return null;
            }

            // rrc items start at position 2, so their index is position-2; online items start one
            // past their header, so with 3 rrc items position 6 maps to 6-2-3-1=0.
            if (position > rrcHeaderPos && position < onlineHeaderPos) {
                item = info.rrc_samecar.get(position - 2);
            } else if (position > onlineHeaderPos) {
                item = info.online_samecar.get(position - 2 - rrcCount - 1);
            }
        } else if (rrcCount > 0 && onlineCount < 1) {
            // only rrc
            if (position == rrcHeaderPos) {
                return null;
            }

            if (position > rrcHeaderPos) {
                item = info.rrc_samecar.get(position - 2);
            }
        } else if (rrcCount < 1 && onlineCount > 0) {
            // only online
            if (position == onlineHeaderPos) {
                return null;
            }

            // With only online items the header sits at 1, so items start at 2 and the index is
            // position-2.
            if (position > onlineHeaderPos) {
                item = info.online_samecar.get(position - 2);
            }
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Must partition positions exactly as getItem and bindView do, since the activity opens a
        // car only for rows typed TYPE_RRC_ITEM and expects a SameCarItem there.
        if (position == TYPE_HEADER_TITLE) {
            return 0;
        }

        if (rrcCount > 0 && onlineCount > 0) {
            // rrc & online
            if (position == rrcHeaderPos) {
                return TYPE_RRC_HEADER;
            }

            if (position < onlineHeaderPos && position > rrcHeaderPos) {
                return TYPE_RRC_ITEM;
            }

            if (position == onlineHeaderPos) {
                return TYPE_ONLINE_HEADER;
            }

            // With both sections present, any position after the online header is typed as an
            // online item.
            return TYPE_ONLINE_ITEM;
        } else if (rrcCount > 0 && onlineCount < 1) {
            // only rrc
            if (position == rrcHeaderPos) {
                return TYPE_RRC_HEADER;
            }

            if (position > rrcHeaderPos) {
                return TYPE_RRC_ITEM;
            }
        } else if (rrcCount < 1 && onlineCount > 0) {
            // only online
            if (position == onlineHeaderPos) {
                return TYPE_ONLINE_HEADER;
            }

            if (position > onlineHeaderPos) {
                return TYPE_ONLINE_ITEM;
            }
        }

        // invalid position
        if (!DeviceInfo.getInstance().isSupported()) {
            // Reached for a position no section covers, such as 1 when both lists are empty; the
            // exception is thrown only when DeviceInfo reports the device unsupported, otherwise
            // the title type 0 is returned below.
            throw new RuntimeException(
                    "SameCarListAdapter getItemViewType() use an invalid pos: " + position
                            + " mRRCSameCarNum: " + rrcCount + " mOnlineSameCarNum: " + onlineCount
            );
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the five type constants 0 to 4, since ListView keeps a recycle pool per type and
        // needs every type below this count.
        return 5;
    }

    /**
     * The title row is built in code rather than inflated, and its text is taken from title only
     * here, at creation.
     */
    private View createTitleView(Context context) {
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.tv_18_sp));
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                CarApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.header_height_48dp)));
        return textView;
    }

    private View createView(int position, ViewGroup parent) {
        View result = null;
        int type = getItemViewType(position);
        Context context = parent.getContext();
        // An unexpected type matches no case and leaves result null, which getView returns without
        // binding.
        switch (type) {
            case TYPE_HEADER_TITLE:
                result = createTitleView(context);
                break;
            case TYPE_RRC_HEADER:
                result = View.inflate(context, R.layout.rrc_same_car_head, null);
                break;
            case TYPE_ONLINE_HEADER:
                result = View.inflate(context, R.layout.online_same_car_head, null);
                break;
            case TYPE_RRC_ITEM:
                result = createRrcItemView(parent);
                break;
            case TYPE_ONLINE_ITEM:
                result = createOnlineItemView(parent);
                break;
        }
        return result;
    }

    private View createRrcItemView(ViewGroup parent) {
        return View.inflate(parent.getContext(), R.layout.rrc_same_car_item, null);
    }

    private View createOnlineItemView(ViewGroup parent) {
        return View.inflate(parent.getContext(), R.layout.online_same_car_item, null);
    }

    /**
     * Skips a null item or a view that is not a ViewGroup, and otherwise fills the image, title,
     * price, licensed date, mileage and sold flag children of the inflated rrc row.
     */
    private void bindRrcItem(@Nullable SameCarInfo.SameCarItem data, @Nullable View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }

        if (data == null) {
            return;
        }

        ViewGroup group = (ViewGroup) view;
        UniversalImageView imageView = (UniversalImageView) group.findViewById(R.id.image);
        imageView.setImageUrl(data.image_url);

        TextView textView = (TextView) group.findViewById(R.id.title);
        textView.setText(data.title);

        textView = (TextView) group.findViewById(R.id.price);
        // Price and mileage are doubles turned into strings, formatted with the pattern "0.00" and
        // followed by their unit suffix.
        textView.setText(FormatUtils.formatFloatString(Double.toString(data.price), "0.00")
                + "万");

        textView = (TextView) group.findViewById(R.id.licensed);
        textView.setText(FormatUtils.formatDateChinese(data.licensed_date));

        textView = (TextView) group.findViewById(R.id.mileage);
        textView.setText(FormatUtils.formatFloatString(Double.toString(data.mileage), "0.00")
                + "万公里");

        // Both outcomes set the visibility because a recycled row may still carry the flag state
        // of an earlier item; INVISIBLE keeps the flag's space in the layout.
        group.findViewById(R.id.sold_flag).setVisibility(data.sold == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Uses the same guards as bindRrcItem; online rows show only licensed date, mileage and price,
     * with no image.
     */
    private void bindOnlineItem(@Nullable SameCarInfo.SameCarHistory data, @Nullable View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }

        if (data == null) {
            return;
        }

        ViewGroup group = (ViewGroup) view;
        TextView textView = (TextView) group.findViewById(R.id.licensed_date);
        textView.setText(FormatUtils.formatDateChinese(data.licensed_date));

        textView = (TextView) group.findViewById(R.id.mileage);
        textView.setText(FormatUtils.formatFloatString(Double.toString(data.mileage), "0.00")
                + "万公里");

        textView = (TextView) group.findViewById(R.id.price);
        textView.setText(FormatUtils.formatFloatString(Double.toString(data.price), "0.00") + "万");
    }

    private void bindView(int position, View view, ViewGroup parent) {
        // Title and header rows need no binding because createView fixes their content.
        if (position < 0 || position == TYPE_HEADER_TITLE) {
            return;
        }

        // Index arithmetic mirrors getItem; for example, with 3 rrc items position 3 reads
        // rrc_samecar.get(1).
        if (rrcCount > 0 && onlineCount > 0) {
            if (position == rrcHeaderPos || position == onlineHeaderPos) {
                return;
            }

            if (position > rrcHeaderPos && position < onlineHeaderPos) {
                SameCarInfo.SameCarItem item = info.rrc_samecar.get(position - 2);
                bindRrcItem(item, view);
            } else if (position > onlineHeaderPos) {
                SameCarInfo.SameCarHistory history = info.online_samecar.get(position - 2 - rrcCount - 1);
                bindOnlineItem(history, view);
            }
        } else if (rrcCount < 1 && onlineCount > 0) {
            if (position == onlineHeaderPos) {
                return;
            }

            if (position > onlineHeaderPos) {
                SameCarInfo.SameCarHistory history = info.online_samecar.get(position - 2);
                bindOnlineItem(history, view);
            }
        } else if (rrcCount > 0 && onlineCount < 1) {
            if (position == rrcHeaderPos) {
                return;
            }

            if (position > rrcHeaderPos) {
                SameCarInfo.SameCarItem item = info.rrc_samecar.get(position - 2);
                bindRrcItem(item, view);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is used without a type check because ListView only offers views
        // whose type matches getItemViewType for this position.
        View result = convertView;
        if (result == null) {
            result = createView(position, parent);
        }

        if (result != null) {
            bindView(position, result, parent);
        }

        return result;
    }
}
