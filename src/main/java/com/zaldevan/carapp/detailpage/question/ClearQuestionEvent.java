/*
 * Event-bus message; QuestionFieldBinder empties its question only when the flag is true.
 */
package com.zaldevan.carapp.detailpage.question;

/**
 * 清除问题的事件，用于清空 QuestionFieldBinder 中的提问。
 */
public class ClearQuestionEvent {

    /**
     * 是否请求清除提问
     */
    public boolean clearRequested;

    public ClearQuestionEvent(boolean clearRequested) {
        this.clearRequested = clearRequested;
    }
}
