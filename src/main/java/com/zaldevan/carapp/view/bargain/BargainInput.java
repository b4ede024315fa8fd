/*
 * Numeric EditText for bargain prices. An InputFilter checks each single-character insertion first
 * against the BargainHelper patterns, then against an optional TextChecker. A rejected character
 * is dropped, and an accepted one is kept unchanged.
 */
package com.zaldevan.carapp.view.bargain;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.analytics.tracker.Analytics;
import com.zaldevan.carapp.view.textview.ImeEditText;

/**
 * 议价输入框
 */
public class BargainInput extends ImeEditText {

    /**
     * May be null, in which case only the pattern check applies. The filter reads this field on
     * every keystroke, so it can be set at any time.
     */
    private TextChecker checker;

    /**
     * 设置文本检测器
     *
     * @param checker 文本检测器，需要通过该检测器判断文本是否合法
     */
    public void setTextChecker(TextChecker checker) {
        this.checker = checker;
    }

    public BargainInput(Context context) {
        super(context);
        init();
    }

    public BargainInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BargainInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the input type, filter and long-click setting apply
     * whichever constructor is used.
     */
    private void init() {
        // 只能输入数字（0-9）和小数点(.)
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // 配置数据过滤器
        initFilters();
        // 禁用长按功能
        setLongClickable(false);
    }

    /**
     * 配置数据过滤器
     */
    private void initFilters() {
        setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                // Logged on every filter call, including deletions, before any check, using the
                // view's tag plus "_input".
                Analytics.onEvent(getContext(), (String) getTag() + "_input");
                // Only an insertion of exactly one character is checked. Deletions, replacements
                // and pastes return null and keep the change unchecked.
                if (dstart == dend && end == start + 1) {
                    // dstart == dend表示是输入
                    // end == start + 1表示输入一个字符
                } else {
                    // 非单字符输入事件，例如删除、粘贴等操作
                    return null;
                }
                // 输入内容为空，不做处理
                if (TextUtils.isEmpty(source)) {
                    return null;
                }
                // 验证文本内容是否合法
                String oldText = dest.toString();
                // Builds the text as it would read after insertion. For example, dest "12.3" with
                // "4" typed at position 4 gives "12.34".
                String newText = (dstart <= 0 ? "" : oldText.substring(0, dstart)) +
                        source.subSequence(start, end) +
                        (dend >= oldText.length() ? "" : oldText.substring(dend));
                // "12.34" matches DECIMAL and "1234." matches TRAILING_DOT, but "12.345" and
                // "12341" match neither. Returning "" drops the typed character.
                if (!BargainHelper.DECIMAL_PATTERN.matcher(newText).matches() &&
                        !BargainHelper.TRAILING_DOT_PATTERN.matcher(newText).matches()) {
                    // 输入内容不合法
                    return "";
                }
                // 如果文本检测器存在，需要测试文本是否合法
                if (checker != null && !checker.isValid(newText)) {
                    return "";
                }
                // 输入的内容合法
                return null;
            }
        }});
    }

    /**
     * 文本检测接口
     */
    public interface TextChecker {

        /**
         * 检测文本是否合法
         *
         * @param text 文本内容
         * @return {@code true} 文本合法；{@code false} 文本不合法
         */
        boolean isValid(String text);
    }
}
