package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's {@code ImageObject} (not served by any registry): the local path
 * of a shared image.
 */
public class ImageObject {
    public String imagePath;
}
