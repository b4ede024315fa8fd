package com.zaldevan.carapp.util;

import android.animation.ArgbEvaluator;

/**
 * 颜色工具
 */
public class ColorUtils {

    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    /**
     * Blends each ARGB channel linearly: fraction 0 gives startColor, 1 gives endColor.
     */
    public static int evaluate(float fraction, int startColor, int endColor) {
        return (Integer) EVALUATOR.evaluate(fraction, startColor, endColor);
    }
}
