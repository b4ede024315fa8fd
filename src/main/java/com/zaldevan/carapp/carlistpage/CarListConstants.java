package com.zaldevan.carapp.carlistpage;

/**
 * 买车列表页的常量
 */
public class CarListConstants {
    /**
     * 求购表单打开品牌列表(RubiconBrandListActivity)的请求码, 结果回到 BuyerFormController.handleBrandResult
     */
    public static final int REQUEST_CODE_BRAND = 1001;
}
