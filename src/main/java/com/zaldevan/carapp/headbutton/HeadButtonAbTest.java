/*
 * An eagerly created singleton that answers whether the home page's head button sits at the top.
 * It does this by asking ABTestManager whether the variant assigned to the index head button
 * experiment equals the top variant key.
 */
package com.zaldevan.carapp.headbutton;

import com.zaldevan.carapp.data.abtest.ABTestManager;

/**
 * 首页head button的ABTest的对象
 *
 */
public class HeadButtonAbTest {

    private static final String INDEX_HEAD_BUTTON_KEY = "Android-index-head-button";

    private static final String HEAD_BUTTON_BOTTOM_KEY = "Android-head-head-button-bottom";

    private static final String INDEX_HEAD_BUTTON_TOP_KEY = "Android-index-head-button-top";

    private static final HeadButtonAbTest INSTANCE = new HeadButtonAbTest();

    public static HeadButtonAbTest getInstance() {
        return INSTANCE;
    }

    private HeadButtonAbTest() {
    }

    /**
     * @return 现在是否使用HeadButton组件在顶部
     */
    public boolean isHeadButtonTop() {
        return ABTestManager.getInstance().isVariantEqual(INDEX_HEAD_BUTTON_KEY, INDEX_HEAD_BUTTON_TOP_KEY);
    }

}
