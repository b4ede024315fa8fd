/*
 * Builds the tab bar skin's drawables and colors, with the activated state as the selected one.
 * Each builder pairs an activated entry with a default entry and puts the activated one first.
 * File images are decoded into BitmapDrawables through ImageLoadHelper.
 */
package com.zaldevan.carapp.util;

import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.zaldevan.carapp.ui.CarApp;
import com.zaldevan.carapp.util.image.ImageLoadHelper;

/**
 * 底栏皮肤用到的 Drawable 和颜色: 选中状态即 activated
 */
public class DrawableUtil {

    private static final int[] STATE_ACTIVATED = new int[]{android.R.attr.state_activated};
    /**
     * An empty state set matches any state, so it must be listed after STATE_ACTIVATED; otherwise
     * the activated entry would never be chosen.
     */
    private static final int[] STATE_DEFAULT = new int[]{};

    public static ColorStateList createColorStateList(int normalColor, int activatedColor) {
        // Activated is listed first because the first matching state set wins. An activated view
        // gets activatedColor, and every other view gets normalColor.
        return new ColorStateList(new int[][]{STATE_ACTIVATED, STATE_DEFAULT},
                new int[]{activatedColor, normalColor});
    }

    /**
     * Colors are "#RRGGBB" or "#AARRGGBB" strings, the default one first.
     */
    public static ColorStateList createTextColorStateList(String normalColor, String activatedColor) {
        return createColorStateList(FormatUtils.parseColor(normalColor),
                FormatUtils.parseColor(activatedColor));
    }

    /**
     * Both images are files, the activated one first.
     */
    public static Drawable createStateDrawable(String activatedPath, String normalPath) {
        StateListDrawable drawable = new StateListDrawable();
        // Added before the default entry for the same first-match reason, even though the
        // activated path is also the first parameter.
        drawable.addState(STATE_ACTIVATED, loadFileDrawable(activatedPath));
        drawable.addState(STATE_DEFAULT, loadFileDrawable(normalPath));
        return drawable;
    }

    /**
     * The image file is repeated across the width instead of stretched.
     */
    public static Drawable loadBitmapDrawable(String path) {
        BitmapDrawable drawable = loadFileDrawable(path);
        // Only the horizontal tile mode is set here.
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        return drawable;
    }

    /**
     * Decodes the file through ImageLoadHelper and wraps it with the app's resources, so it is
     * scaled for the screen density.
     */
    private static BitmapDrawable loadFileDrawable(String path) {
        return new BitmapDrawable(CarApp.getInstance().getResources(),
                ImageLoadHelper.loadFileBitmap(path));
    }
}
