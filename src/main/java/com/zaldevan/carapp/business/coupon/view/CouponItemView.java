/*
 * Coupon card that paints its ticket shape behind the child views. The header gets a
 * state-coloured rounded block with a dotted edge. The brief panel gets a white rounded block with
 * a grid above its divider and a dotted edge. The page background colour is drawn over both so
 * half-circle notches appear where the header's right edge meets the top and bottom. bind picks a
 * CouponState from the coupon's flags, then fills the value, countdown notice, title, due date and
 * stamp using that state's colours. The child views are found in onFinishInflate, so the view must
 * be inflated from a layout that contains those ids before it is bound or drawn.
 */
package com.zaldevan.carapp.business.coupon.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.coupon.CouponHelper;
import com.zaldevan.carapp.detailpage.html.TextSizeTagHandler;
import com.zaldevan.carapp.model.mine.Coupon;
import com.zaldevan.carapp.util.LogUtil;

import java.util.concurrent.TimeUnit;

public class CouponItemView extends LinearLayout {

    private static final String TAG = "CouponItemView";

    /**
     * A countdown notice appears only when at most this many whole days remain.
     */
    private static final int MAX_DUE_SOON_DAYS = 7;

    private Paint paint;
    private RectF rect;
    private int cornerRadius;
    private int dotSize;
    private int backgroundColor;
    private int cardColor;
    private int gridColor;
    private String headerTitlePattern;
    private String headerNoticePattern;
    private String dueDatePattern;

    private View headerView;
    private TextView headerValue;
    private TextView headerNotice;

    private View briefView;
    private TextView briefTitle;
    private View briefDivider;
    private TextView briefDueDate;
    private ImageView stampView;

    /**
     * Until bind runs, the card is drawn with the usable colours.
     */
    private CouponState state = CouponState.USABLE;

    public CouponItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors funnel into this one, so resources load once whichever is
        // used.
        initResources();
    }

    public CouponItemView(Context context) {
        this(context, null);
    }

    public CouponItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initResources() {
        // One Paint and one RectF are shared by every draw helper, and each helper sets the colour
        // before each shape.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF();

        Resources res = getResources();
        cornerRadius = res.getDimensionPixelSize(R.dimen.common_6dp);
        dotSize = res.getDimensionPixelSize(R.dimen.common_2dp);
        backgroundColor = res.getColor(R.color.grey_back);
        cardColor = res.getColor(R.color.white);
        gridColor = res.getColor(R.color.coupon_item_brief_grid);
        headerTitlePattern = res.getString(R.string.coupon_item_header_title_pattern);
        headerNoticePattern = res.getString(R.string.coupon_item_header_notice_pattern);
        dueDatePattern = res.getString(R.string.coupon_item_due_date_pattern);
    }

    @Override
    protected void onFinishInflate() {
        // Each id must exist in the inflated layout. Otherwise the field is null and the draw and
        // bind methods fail on it.
        headerView = findViewById(R.id.coupon_header);
        headerValue = (TextView) findViewById(R.id.coupon_header_value);
        headerNotice = (TextView) findViewById(R.id.coupon_header_notice);

        briefView = findViewById(R.id.coupon_brief);
        briefDivider = findViewById(R.id.coupon_brief_divider);
        briefTitle = (TextView) findViewById(R.id.coupon_brief_title);
        briefDueDate = (TextView) findViewById(R.id.coupon_brief_due_date);
        stampView = (ImageView) findViewById(R.id.coupon_brief_stamp);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The backgrounds are painted before super.dispatchDraw so that the children render on
        // top. The notches come after header and brief so that they cut into both.
        drawHeader(canvas);
        drawBrief(canvas);
        drawNotches(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawHeader(Canvas canvas) {
        // 头部背景
        canvas.save();
        // Translating lets the shapes use coordinates local to the header.
        canvas.translate(headerView.getLeft(), headerView.getTop());
        paint.setColor(state.backgroundColor);
        rect.set(0, 0, headerView.getWidth(), headerView.getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // 点刻线
        for (int y = cornerRadius + dotSize; y <= headerView.getHeight() - cornerRadius - dotSize;
             y += dotSize * 4) {
            canvas.drawCircle(0, y, dotSize, paint);
        }
        canvas.restore();
    }

    private void drawBrief(Canvas canvas) {
        canvas.save();
        canvas.translate(briefView.getLeft(), briefView.getTop());
        // 白色底
        int width = briefView.getWidth();
        int height = briefView.getHeight();
        paint.setColor(cardColor);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // 表格布局
        paint.setColor(gridColor);
        // Vertical grid lines are drawn every 2·dotSize from x = 2·dotSize to width − dotSize,
        // each ending at the divider's top. Near a corner, the start is lowered to the rounded
        // edge by offset = r − ⌊√(r² − d²)⌋. For example, with r = 6 and x = 4: d = 2, ⌊√32⌋ = 5,
        // so the offset is 1.
        for (int x = dotSize * 2, verticalEnd = briefDivider.getTop(); x <= width - dotSize;
             x += dotSize * 2) {
            int offset = 0;
            if (x < cornerRadius) {
                int dist = cornerRadius - x;
                int leg = (int) Math.sqrt(cornerRadius * cornerRadius - dist * dist);
                offset = cornerRadius - leg;
            } else if (x > width - cornerRadius) {
                // This mirrors the left-corner case. With r = 6 and x = width − 2: d = 4, ⌊√20⌋ =
                // 4, so the line starts at y = 2.
                int dist = x - (width - cornerRadius);
                int leg = (int) Math.sqrt(cornerRadius * cornerRadius - dist * dist);
                offset = cornerRadius - leg;
            }
            canvas.drawLine(x, offset, x, verticalEnd, paint);
        }
        for (int y = dotSize * 2; y < briefDivider.getTop();
             y += dotSize * 2) {
            // Horizontal lines in the top-corner band are shortened by the same offset at both
            // ends, so they stay inside the rounded corners.
            if (y < cornerRadius) {
                int dist = cornerRadius - y;
                int leg = (int) Math.sqrt(cornerRadius * cornerRadius - dist * dist);
                int offset = cornerRadius - leg;
                canvas.drawLine(offset, y, width - offset, y, paint);
            } else {
                canvas.drawLine(0, y, width, y, paint);
            }
        }
        // 点刻线
        paint.setColor(cardColor);
        int dotX = briefView.getWidth();
        for (int dotY = cornerRadius + dotSize;
             dotY <= briefView.getHeight() - cornerRadius - dotSize;
             dotY += dotSize * 4) {
            canvas.drawCircle(dotX, dotY, dotSize, paint);
        }
        canvas.restore();
    }

    private void drawNotches(Canvas canvas) {
        // 缺口
        paint.setColor(backgroundColor);
        canvas.save();
        canvas.translate(headerView.getRight(), headerView.getTop());
        canvas.drawCircle(0, 0, cornerRadius, paint);
        canvas.restore();
        canvas.save();
        canvas.translate(headerView.getRight(), headerView.getBottom());
        canvas.drawCircle(0, 0, cornerRadius, paint);
        canvas.restore();
    }

    public void bind(@NonNull Coupon coupon) {
        // An available coupon is USABLE, or INEFFECTIVE if it is not yet in effect. An unavailable
        // one is USED if used, otherwise EXPIRED. The state must be set first because every helper
        // below reads its colours.
        if (coupon.isAvailable()) {
            state = coupon.isEffective() ? CouponState.USABLE : CouponState.INEFFECTIVE;
        } else {
            state = coupon.isUsed() ? CouponState.USED : CouponState.EXPIRED;
        }
        bindValues(coupon);
        bindTitleAndDate(coupon);
        bindStamp();
    }

    private void bindValues(@NonNull Coupon coupon) {
        bindValue(coupon.value);
        bindEndTime(coupon.end_time);
    }

    private void bindValue(String value) {

        headerValue.setTextColor(state.textColor);
        // A value ending in 元 has that suffix dropped and the number inserted into the header
        // pattern, so "50元" passes "50". The result is rendered as HTML with TextSizeTagHandler.
        // Any other value is shown as it is.
        if (value != null && value.endsWith("元")) {
            String number = value.substring(0, value.length() - 1);
            headerValue.setText(Html.fromHtml(
                    String.format(headerTitlePattern, number),
                    null,
                    new TextSizeTagHandler()
            ));
        } else {
            headerValue.setText(value);
        }
        // A repeat limit of -1 makes the marquee loop forever. Selecting the view lets it scroll
        // without having focus.
        headerValue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        headerValue.setSingleLine(true);
        headerValue.setMarqueeRepeatLimit(-1);
        headerValue.setSelected(true);
    }

    private void bindEndTime(String value) {
        headerNotice.setTextColor(state.textColor);
        // The notice is cleared first, so USED and EXPIRED coupons show none.
        headerNotice.setText("");
        if (state == CouponState.INEFFECTIVE) {
            headerNotice.setText(R.string.coupon_no_effect);
        } else if (state == CouponState.USABLE) {
            long endTime;
            try {
                // end_time is in seconds. A null or non-numeric value is logged and the notice
                // stays empty.
                endTime = TimeUnit.SECONDS.toMillis(Long.valueOf(value));
            } catch (NumberFormatException e) {
                LogUtil.logError(TAG, "Coupon unavailable end_time: " + value);
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (endTime < currentTime) {
                LogUtil.logError(TAG, "Coupon available while expired.");
                return;
            }
            // toDays truncates: 7 days 23 hours gives 7 and is shown, 8 days is hidden, and
            // anything under a day shows 0.
            long daysLeft = TimeUnit.MILLISECONDS.toDays(endTime - currentTime);
            if (daysLeft <= MAX_DUE_SOON_DAYS) {
                headerNotice.setText(String.format(headerNoticePattern, daysLeft));
            }
        }
    }

    private void bindTitleAndDate(@NonNull Coupon coupon) {
        briefTitle.setTextColor(state.titleColor);
        briefTitle.setText(coupon.title);
        // An end_time that cannot be parsed yields an empty date inside the pattern.
        briefDueDate.setText(String.format(dueDatePattern, CouponHelper.formatTimestamp(coupon.end_time)));
    }

    private void bindStamp() {
        // A stamp id of 0 means no stamp. INVISIBLE keeps the stamp's layout space.
        if (state.stampResId > 0) {
            stampView.setVisibility(VISIBLE);
            stampView.setImageResource(state.stampResId);
        } else {
            stampView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Each state holds the header background colour, the header text colour, the title colour and
     * a stamp drawable, with 0 meaning no stamp.
     */
    private enum CouponState {
        USABLE(Color.parseColor("#fd521d"), Color.parseColor("#ffffff"),
                Color.parseColor("#de000000"), 0),
        INEFFECTIVE(Color.parseColor("#fead9d"), Color.parseColor("#f0f0f0"),
                Color.parseColor("#99303342"), 0),
        USED(Color.parseColor("#cccccc"), Color.parseColor("#f0f0f0"),
                Color.parseColor("#99404453"), R.drawable.coupon_item_stamp_used),
        EXPIRED(Color.parseColor("#cccccc"), Color.parseColor("#f0f0f0"),
                Color.parseColor("#99404453"), R.drawable.coupon_item_stamp_expired);

        final int backgroundColor;
        final int textColor;
        final int titleColor;
        final int stampResId;

        CouponState(int backgroundColor, int textColor, int titleColor, int stampResId) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
            this.titleColor = titleColor;
            this.stampResId = stampResId;
        }
    }
}
