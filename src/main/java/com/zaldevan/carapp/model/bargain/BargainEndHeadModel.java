/*
 * Trailing row appended after all records in the bargain list.
 */
package com.zaldevan.carapp.model.bargain;

// 末尾条目模型
public class BargainEndHeadModel implements BargainListType {

    @Override
    public int getModelType() {
        return BargainListType.BARGAIN_LIST_TYPE_END_HEAD;
    }
}
