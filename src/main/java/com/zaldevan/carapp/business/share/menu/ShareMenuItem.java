/*
 * Holds one menu entry: the share target it triggers, plus the drawable and string resource ids
 * the adapter uses to draw it. It has no setters, so the values are fixed at construction.
 */
package com.zaldevan.carapp.business.share.menu;

import com.zaldevan.carapp.business.share.shareService.ShareTarget;

public class ShareMenuItem {
    private ShareTarget target;
    private int iconRes;
    private int textRes;

    public ShareMenuItem(ShareTarget target, int iconRes, int textRes) {
        this.target = target;
        this.iconRes = iconRes;
        this.textRes = textRes;
    }

    public ShareTarget getTarget() {
        return target;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
