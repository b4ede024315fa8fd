package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's {@code TextObject} (not served by any registry): the text of a
 * share.
 */
public class TextObject {
    public String text;
}
