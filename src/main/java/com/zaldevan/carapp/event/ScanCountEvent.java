package com.zaldevan.carapp.event;

/**
 * 浏览记录数量变化事件, count is the new number of records; the mine page refreshes its counts
 * on it.
 */
public class ScanCountEvent extends MineEvents.ScanRecordEvent {
    public int count;

    public ScanCountEvent(int count) {
        this.count = count;
    }
}
