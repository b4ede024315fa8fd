/*
 * Holds one process-wide flag through the eagerly created INSTANCE, with no locking; volatile
 * makes a write from one thread visible to reads on other threads.
 */
package com.zaldevan.carapp.model.report;

/**
 * 进程内只需上报一次的状态标记.
 */
public class ReportState {

    private static final ReportState INSTANCE = new ReportState();

    private volatile boolean reported = false;

    private ReportState() {
    }

    public static ReportState getInstance() {
        return INSTANCE;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
