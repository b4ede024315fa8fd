package com.zaldevan.carapp.model;

import com.zaldevan.carapp.annoation.NoProguard;

/**
 * 车源标签: txt 显示文字, color 文字颜色, border_color 边框颜色 (颜色均为 "#RRGGBB" 形式).
 */
@NoProguard
public class CarTag {
    public String key;
    public String txt;
    public String color;
    public String border_color;

    public String getTxt() {
        return txt;
    }

    public String getColor() {
        return color;
    }

    public String getBorder_color() {
        return border_color;
    }
}
