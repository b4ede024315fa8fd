package com.sina.weibo.sdk.api;

import java.io.File;

/**
 * Stand-in for the Weibo SDK's {@code WeiboMultiMessage} (not served by any registry): the text
 * and image of one share.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;

    /**
     * True when there is a non-empty text or an existing image file to send.
     */
    public boolean checkArgs() {
        boolean hasText = textObject != null && textObject.text != null && textObject.text.length() > 0;
        boolean hasImage = imageObject != null && imageObject.imagePath != null
                && new File(imageObject.imagePath).isFile();
        return hasText || hasImage;
    }
}
