/*
 * Records the outcome of one page request: whether it succeeded and whether it reached the last
 * page. CarListPager creates these values and reads them back.
 */
package com.zaldevan.carapp.data.list;

/**
 * 分页结果数据
 */
public class PageResult {

    private final boolean success;
    // 已加载到最后一页
    private final boolean reachedEnd;

    public PageResult(boolean success, boolean reachedEnd) {
        this.success = success;
        this.reachedEnd = reachedEnd;
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean getReachedEnd() {
        return reachedEnd;
    }

}
