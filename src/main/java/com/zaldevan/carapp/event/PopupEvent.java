package com.zaldevan.carapp.event;

/**
 * 弹出提示的事件, content is the text to show.
 */
public class PopupEvent {
    public String content;

    public PopupEvent(String content) {
        this.content = content;
    }
}
