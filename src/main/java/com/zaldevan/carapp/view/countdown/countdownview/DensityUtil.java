/*
 * Static helpers that turn dp and sp into pixels from the display metrics and pad time parts as
 * two-digit strings.
 */
package com.zaldevan.carapp.view.countdown.countdownview;

import android.content.Context;

final class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        if (dp <= 0) {
            return 0;
        }
        // Adding 0.5 before the cast rounds to the nearest pixel: density 2.75 and 10 dp give 27.5
        // + 0.5, so 28.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Sp converted to Px
     */
    public static float spToPx(Context context, float sp) {
        if (sp <= 0) {
            return 0;
        }
        // No rounding here; zero or negative sp returns 0 without reading the metrics.
        return context.getResources().getDisplayMetrics().scaledDensity * sp;
    }

    public static String padTwoDigits(int i) {
        // 7 gives "07", while 10 and above are returned unpadded.
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    /**
     * Gives the hundredths as two digits for 0 to 999: 987 gives "98", 50 gives "05" and 5 gives
     * "00".
     */
    public static String formatMillisecondTwoDigits(int millisecond) {
        if (millisecond > 99) {
            return String.valueOf(millisecond / 10);
        } else if (millisecond <= 9) {
            return "00";
        } else {
            return "0" + millisecond / 10;
        }
    }
}
