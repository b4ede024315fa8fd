/*
 * Immutable description of one entrance on the mine page, set once in the constructor and read
 * through getters by whatever renders and handles it.
 */
package com.zaldevan.carapp.business.listing;

/**
 * 我的页面入口: 类型(决定点击统计事件), 跳转路由, 图标, 标题和附加文字.
 */
public class EntranceItem {

    private final int type;
    private final String route;
    /**
     * An int resource id rather than a loaded drawable.
     */
    private final int iconRes;
    private final String title;
    private final String extraText;

    public EntranceItem(int type, String route, int iconRes, String title, String extraText) {
        this.type = type;
        this.route = route;
        this.iconRes = iconRes;
        this.title = title;
        this.extraText = extraText;
    }

    public int getType() {
        return type;
    }

    public String getRoute() {
        return route;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getExtraText() {
        return extraText;
    }
}
