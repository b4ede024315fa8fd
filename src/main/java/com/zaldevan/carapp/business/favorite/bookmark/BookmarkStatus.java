/*
 * Plain holder that pairs a car id with whether it is collected.
 */
package com.zaldevan.carapp.business.favorite.bookmark;

/**
 * 单个收藏者状态
 */
public class BookmarkStatus {
    public String carId;
    public boolean collected;
}
