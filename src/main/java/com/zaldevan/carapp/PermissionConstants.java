/*
 * Builds the push receive permission name by appending a fixed suffix to the build's application
 * id.
 */
package com.zaldevan.carapp;

/**
 * 各种和Permission相关的常量
 *
 */
public final class PermissionConstants {

    // ------ 推送权限 ------->
    public static final class PushPermission {
        public final static String MIPUSH_RECEIVE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.MIPUSH_RECEIVE";
    }

}
