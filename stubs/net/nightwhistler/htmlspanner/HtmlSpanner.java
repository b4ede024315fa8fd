package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Stand-in for HtmlSpanner's {@code HtmlSpanner} (not served by any registry): renders HTML into
 * a Spannable through {@link android.text.Html}.
 */
public class HtmlSpanner {

    public HtmlSpanner() {
    }

    @SuppressWarnings("deprecation")
    public Spannable fromHtml(String html) {
        return new SpannableStringBuilder(Html.fromHtml(html));
    }
}
