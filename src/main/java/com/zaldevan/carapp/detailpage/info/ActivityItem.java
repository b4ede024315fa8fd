/*
 * Item that pairs a type code from BaseItem with a DetailPageActivity.ItemAction held in the
 * public target field.
 */
package com.zaldevan.carapp.detailpage.info;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.detailpage.DetailPageActivity;

public class ActivityItem extends BaseItem {

    public DetailPageActivity.ItemAction target;

    public ActivityItem(@NonNull DetailPageActivity.ItemAction target, int type) {
        super(type);
        this.target = target;
    }
}
