package com.zaldevan.carapp.skin;

/**
 * 皮肤更改的事件
 */
public class SkinMarker {
}
