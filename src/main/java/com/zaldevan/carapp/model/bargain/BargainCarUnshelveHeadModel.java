/*
 * Header row placed before sold cars in the bargain list.
 */
package com.zaldevan.carapp.model.bargain;

// 已下架标签项
public class BargainCarUnshelveHeadModel implements BargainListType {
    @Override
    public int getModelType() {
        return BargainListType.BARGAIN_LIST_TYPE_CAR_UNSHELVE_HEAD;
    }


}
