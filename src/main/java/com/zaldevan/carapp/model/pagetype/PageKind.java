/*
 * Tells whether a PageId entry is hosted as an Activity or a Fragment.
 */
package com.zaldevan.carapp.model.pagetype;

/**
 * 页面类型
 * ACTIVITY、FRAGMENT
 */
public enum PageKind {
    ACTIVITY, FRAGMENT;
}
