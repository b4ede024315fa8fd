/*
 * Ties a header's wrapping filter group to its expand button. The button's laid-out width becomes
 * the space the group reserves when collapsed, a tap turns collapsing off, and the group's
 * collapse callback shows or hides the button. bind must be called with a header containing both
 * views; the fields and listeners exist only after it runs.
 */
package com.zaldevan.carapp.view.common;

import android.support.annotation.NonNull;
import android.view.View;

import com.zaldevan.carapp.R;

/**
 * 筛选列表展开按钮控制器
 */
public class FilterExpandController {

    private AutoFeedLineViewGroup filterResultGroup;
    private View expandButton;

    public void bind(@NonNull View headerView) {
        filterResultGroup = (AutoFeedLineViewGroup) headerView
                .findViewById(R.id.list_filter_result_aflvg);
        expandButton = headerView.findViewById(R.id.expand_button);

        // 根据展开按钮的宽度设置容器折叠时的预留宽度
        expandButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Acts only when the width is positive and has changed, so a width going from 0 to
                // 120 reserves 120. A relayout that leaves the width the same does not request
                // another.
                if (right - left > 0 && (right - left) != (oldRight - oldLeft)) {
                    if (filterResultGroup.isCollapsible()) {
                        filterResultGroup.setCollapseReservedWidth(right - left);
                        filterResultGroup.requestLayout();
                    }
                }
            }
        });
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once tapped, collapsing is switched off; nothing in this class turns it back on.
                filterResultGroup.setCollapsible(false);
                filterResultGroup.requestLayout();
            }
        });
        filterResultGroup.setCollapseListener(new AutoFeedLineViewGroup.CollapseListener() {
            @Override
            public void onCollapse(boolean collapsed) {
                // The button is shown only while the group reports itself collapsed.
                expandButton.setVisibility(collapsed ? View.VISIBLE : View.GONE);
            }
        });
    }
}
