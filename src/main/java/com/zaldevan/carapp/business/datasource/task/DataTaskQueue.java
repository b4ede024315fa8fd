/*
 * Contract for running DataTasks: enqueue hands a task to the executor, cancelMatching flags each
 * tracked task that satisfies the predicate, and remove is what a task calls on itself when it
 * finishes.
 */
package com.zaldevan.carapp.business.datasource.task;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.util.concurrent.Executor;

import rx.functions.Func1;

/**
 * 数据任务队列
 */
public interface DataTaskQueue {

    @NonNull
    @UiThread
    Executor getExecutor();

    @UiThread
    void enqueue(@NonNull DataTask task);

    @UiThread
    void cancelMatching(Func1<DataTask, Boolean> predicate);

    @UiThread
    void remove(@NonNull DataTask task);

}
