/*
 * Base for save and remove jobs on cached data. A subclass sets its TaskType and implements
 * execute; a DataTaskQueue assigns the queue, sequence and enqueue time; the queue's executor then
 * calls run. run stamps the start time and calls execute unless the task is canceled, then finish
 * marks it done, logs the execute, wait and total times, and removes it from the queue.
 * Cancellation is only a flag checked once at the start of run, so it stops a task that is still
 * waiting but not one already executing.
 */
package com.zaldevan.carapp.business.datasource.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zaldevan.carapp.business.datacache.DataKey;
import com.zaldevan.carapp.util.LogUtil;

import java.util.Map;

/**
 * 数据服务的任务类
 * 每次每种任务单独创建一个类来实现，该类的功能指“针对数据的[任务](存/删)”
 */
public abstract class DataTask {

    enum TaskType {
        NO_DEFINED,
        SAVE,
        REMOVE
    }

    /**
     * Set by the queue on enqueue; run needs it set, because finish calls remove on it.
     */
    protected DataTaskQueue queue;
    protected boolean canceled;
    protected boolean finished;
    /**
     * Order number assigned by the queue and used only in toString logs.
     */
    protected int sequence;
    protected long enqueueTime;
    protected long startTime;
    protected long endTime;
    protected TaskType type = TaskType.NO_DEFINED;
    @NonNull
    protected DataKey key;

    public DataTask(@NonNull String name,
                    @Nullable Map<String, String> params) {
        // The key is built once from name and params, and subclasses use it as a cache key or a
        // file path.
        this.key = DataKey.of(name, params);
    }

    public boolean isFinished() {
        return finished;
    }

    public void cancel() {
        // Once a task has finished, cancel is a no-op, so the flag is never set after completion.
        if (isFinished()) {
            LogUtil.logValue("ZaldevanLog_data", toString() + " has finished, no need to cancel");
        } else {
            LogUtil.logValue("ZaldevanLog_data", toString() + " is marked as canceled.");
            canceled = true;
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setEnqueueTime(long enqueueTime) {
        this.enqueueTime = enqueueTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setQueue(DataTaskQueue queue) {
        this.queue = queue;
    }

    @NonNull
    public TaskType getType() {
        return type;
    }

    /**
     * 任务的具体工作
     */
    public abstract void execute();

    private void finish() {
        finished = true;
        setEndTime(System.currentTimeMillis());
        // Example: enqueued at 1000, started at 1200 and ended at 1250 gives ExecuteTime 50ms,
        // WaitTime 200ms and TotalTime 250ms.
        LogUtil.logValue("ZaldevanLog_data", toString() + " is finish." +
                "[ExecuteTime: " + (endTime - startTime) + "ms, WaitTime: " + (startTime - enqueueTime) +
                "ms, TotalTime: " + (endTime - enqueueTime) + "ms]");
        queue.remove(this);
    }

    public void run() {
        if (isCanceled()) {
            // The start time is still stamped for a canceled task so that the timing log in finish
            // has a real value; its ExecuteTime is then near zero.
            setStartTime(System.currentTimeMillis());
            finish();
            LogUtil.logValue("ZaldevanLog_data", toString() + " has been marked as canceled, do not execute it.");
        } else {
            setStartTime(System.currentTimeMillis());
            execute();
            // finish runs only if execute returns normally; an exception from execute skips it,
            // leaving the task unfinished and still in the queue's set.
            finish();
        }
    }

    @Override
    public String toString() {
        return "DataTask" + "->[Sequence:" + sequence + ", Key:" + key.toString() + ", Type:" + type + ", isCanceled:" + isCanceled() + ", isFinish:" + isFinished() + "]";
    }
}
