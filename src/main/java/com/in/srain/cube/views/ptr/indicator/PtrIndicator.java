/*
 * Tracks the vertical pull distance of a pull-to-refresh view and answers threshold questions
 * about it. Touch input arrives through onPressDown, onMove and onRelease. New positions arrive
 * through setCurrentPos, which keeps the previous one so the crossing checks can compare mLastPos
 * with mCurrentPos. The refresh line follows the header height through a ratio, so setting the
 * height, the ratio or the line itself keeps the other values consistent. Subclasses can override
 * processOnMove and onUpdatePos.
 */
package com.in.srain.cube.views.ptr.indicator;

import android.graphics.PointF;

/**
 * This class is used to switch the each status of  PTR.<br/>
 * It provides much useful APIs.
 */
public class PtrIndicator {

    public final static int POS_START = 0; //起始位置

    /**
     * Position the pull must reach to count as over the refresh line; it is derived from header
     * height times the ratio unless set directly.
     */
    protected int mOffsetToRefresh = 0;

    // vars
    private PointF mPtLastMove = new PointF(); //最后触摸位置
    private float mOffsetX; //最后一次移动的X偏移
    private float mOffsetY; //最后一次移动的Y偏移
    private int mCurrentPos = 0; //移动后的位置
    private int mLastPos = 0;   //移动前的位置
    private int mHeaderHeight;
    private int mPressedPos = 0;
    private float mRatioOfHeaderHeightToRefresh = 1.2f; //Header刷新高度比例,默认1.2倍
    private float mResistance = 1.7f; //拖动阻力
    private boolean mIsUnderTouch = false; //--是否触摸
    /**
     * Negative means getOffsetToKeepHeaderWhileLoading falls back to the header height.
     */
    private int mOffsetToKeepHeaderWhileLoading = -1;
    private int mMarkedPosition = 0;//(坐标标记位置)

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public float getResistance() {
        return mResistance;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    public void markPosition() {
        mMarkedPosition = mCurrentPos;
    }

    //当前位置 >= 标记位置
    public boolean isOverMarkedPosition() {
        return mCurrentPos >= mMarkedPosition;
    }

    //按阻力换算本次移动的偏移
    protected void processOnMove(float currentX, float currentY, float offsetX, float offsetY) {
        // Damps vertical motion only: with the default resistance of 1.7, a 17-unit finger move
        // gives an offsetY of 10, while offsetX passes through unchanged.
        setOffset(offsetX, offsetY / mResistance);
    }

    //设置以header高度为基准的刷新高度比例
    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
        // The cast truncates: a header of 101 with ratio 1.2 gives 121.2, stored as 121.
        mOffsetToRefresh = (int) (mHeaderHeight * ratio);
    }

    //以header高度为基准的刷新高度比例
    public float getRatioOfHeaderHeightToRefresh() {
        return mRatioOfHeaderHeightToRefresh;
    }

    //刷新距离
    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    //设置刷新距离
    public void setOffsetToRefresh(int offset) {
        // Back-computes the ratio so a later header height change scales the line: offset 150 on a
        // header of 100 gives ratio 1.5. With a header of 0 the old ratio is kept, avoiding a
        // division by zero.
        mRatioOfHeaderHeightToRefresh = mHeaderHeight == 0 ? mRatioOfHeaderHeightToRefresh : offset * 1f / mHeaderHeight;
        mOffsetToRefresh = offset;
    }

    //按下时记录当前位置和触摸点
    public void onPressDown(float x, float y) {
        mIsUnderTouch = true;
        mPressedPos = mCurrentPos;
        mPtLastMove.set(x, y);
    }

    //计算相对上次触摸点的偏移
    public final void onMove(float x, float y) {
        // The delta is taken before mPtLastMove is overwritten, so each call measures only the
        // motion since the previous event.
        float offsetX = x - mPtLastMove.x;
        float offsetY = y - mPtLastMove.y;

        processOnMove(x, y, offsetX, offsetY);
        mPtLastMove.set(x, y);
    }

    //赋值最后move的X和Y值
    protected void setOffset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    /**
     * 获取相对偏移距离
     *
     * @return offset x
     */
    public float getOffsetX() {
        return mOffsetX;
    }

    /*--获取Y方向的相对偏移--*/
    public float getOffsetY() {
        return mOffsetY;
    }

    /*--上一次的位置--*/
    public int getLastPosY() {
        return mLastPos;
    }

    /*--当前移动到了的位置--*/
    public int getCurrentPosY() {
        return mCurrentPos;
    }

    /*--更新当前位置并记录上一次的位置--*/
    public final void setCurrentPos(int current) {
        // The previous position is stored first so that onUpdatePos and the crossing checks see
        // both values.
        mLastPos = mCurrentPos;
        mCurrentPos = current;
        onUpdatePos(current, mLastPos);
    }

    //子类可重写以响应位置变化
    protected void onUpdatePos(int current, int last) {

    }

    /*--Header高度--*/
    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    /*--设置Header高度并更新刷新距离--*/
    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        updateHeight();
    }

    protected void updateHeight() {
        mOffsetToRefresh = (int) (mRatioOfHeaderHeightToRefresh * mHeaderHeight); //刷新高度比例 * 标题高度
    }

    /**
     * Copies both positions, the header height and the ratio from another indicator, reading its
     * private fields directly.
     */
    public void convertFrom(PtrIndicator ptrSlider) {
        mCurrentPos = ptrSlider.mCurrentPos;
        mLastPos = ptrSlider.mLastPos;
        mHeaderHeight = ptrSlider.mHeaderHeight;
        mRatioOfHeaderHeightToRefresh = ptrSlider.getRatioOfHeaderHeightToRefresh();
    }

    //当前位置 != 起始位置
    public boolean hasLeftStartPosition() {
        return mCurrentPos != POS_START;
    }

    //上一个位置 = 起始位置 && 移动了位置
    public boolean hasJustLeftStartPosition() {
        // True only on the first move away from the start, e.g. with last 0 and current 30.
        return mLastPos == POS_START && hasLeftStartPosition();
    }

    //上一个位置 != 起始位置 && 当前位置 = 起始位置
    public boolean hasJustBackToStartPosition() {
        return mLastPos != POS_START && isInStartPosition();
    }

    //当前位置 >= 刷新距离
    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= getOffsetToRefresh();
    }

    //当前位置 != 按下时记下的位置
    public boolean hasMovedAfterPressedDown() {
        return mCurrentPos != mPressedPos;
    }

    //当前移动到的位置 = 起始位置
    public boolean isInStartPosition() {
        return mCurrentPos == POS_START;
    }

    //上一次的坐标 < 刷新位置 && 移动到的位置 >= 刷新坐标
    public boolean crossRefreshLineFromTopToBottom() {
        // With a refresh line of 120, moving from 100 to 130 returns true, while moving from 130
        // to 140 returns false because the line was already passed.
        return mLastPos < getOffsetToRefresh() && mCurrentPos >= getOffsetToRefresh();
    }

    //上一次的坐标 < 标题的高度 && 当前位置 >= 标题的高度
    public boolean crossHeaderHeightFromTopToBottom() {
        return mLastPos < mHeaderHeight && mCurrentPos >= mHeaderHeight;
    }

    //当前位置 > 加载时保持Header的偏移
    public boolean isOverOffsetToKeepHeaderWhileLoading() {
        // The comparison is strict: with the default of -1 and a header height of 80, position 80
        // is not over but 81 is.
        return mCurrentPos > getOffsetToKeepHeaderWhileLoading();
    }

    //默认-1,表示使用Header高度
    public void setOffsetToKeepHeaderWhileLoading(int offset) {
        mOffsetToKeepHeaderWhileLoading = offset;
    }
    /*--小于0时返回Header高度--*/
    public int getOffsetToKeepHeaderWhileLoading() {
        return mOffsetToKeepHeaderWhileLoading >= 0 ? mOffsetToKeepHeaderWhileLoading : mHeaderHeight;
    }

    //当前位置是否等于给定位置
    public boolean isInStartPosition(int offsetY) {
        return mCurrentPos == offsetY;
    }

    //上次位置/Header高度--获取边线外移动百分比
    public float getLastPercent() {
        float oldPercent = mHeaderHeight == 0 ? 0 : mLastPos * 1f / mHeaderHeight;
        return oldPercent;
    }

    //当前位置/Header高度--获取边线外移动百分比
    public float getCurrentPercent() {
        // Position over header height, e.g. 50 on a header of 100 gives 0.5; a header height of
        // zero yields 0 instead of dividing.
        float currentPercent = mHeaderHeight == 0 ? 0 : mCurrentPos * 1f / mHeaderHeight;
        return currentPercent;
    }

    //给定位置 < 0
    public boolean isBeforeStartPosition(int pos) {
        return pos < 0;
    }
}
