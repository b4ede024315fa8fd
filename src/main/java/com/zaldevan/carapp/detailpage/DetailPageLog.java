/*
 * Holds one constant log tag for the detail page code.
 */
package com.zaldevan.carapp.detailpage;

/**
 * Tag log
 */
public class DetailPageLog {

    public static final String TAG = "detailpagelog";
}
