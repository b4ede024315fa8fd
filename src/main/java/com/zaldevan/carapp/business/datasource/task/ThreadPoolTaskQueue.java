/*
 * Runs DataTasks one at a time on a background executor and tracks the ones not yet finished.
 * enqueue records the task in a shared set, gives it this queue, a sequence number and an enqueue
 * time, then submits it. When a task finishes, it calls remove to drop itself from the set.
 * cancelMatching flags matching tasks in that set, so any still waiting in the executor skip their
 * execute. The set is guarded by its own monitor because both the caller thread and the worker
 * thread touch it.
 */
package com.zaldevan.carapp.business.datasource.task;

import android.support.annotation.NonNull;

import com.zaldevan.carapp.util.LogUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * [交互任务]的[队列]
 */
public class ThreadPoolTaskQueue implements DataTaskQueue {
    /**
     * With a core size of 0 and an unbounded LinkedBlockingQueue, the pool never grows past one
     * thread, so tasks run strictly in submission order.
     */
    private static final int maxThreads = 1;
    /**
     * An idle worker exits after 10 * 1000 = 10,000 ms, and the next enqueue starts a new one.
     */
    private static final long keepAliveMillis = 10 * 1000;
    /**
     * Holds enqueued tasks until they finish; DataTask does not override equals or hashCode, so
     * membership is by identity.
     */
    private Set<DataTask> tasks = new HashSet<>();
    /**
     * incrementAndGet makes the first task 1, the second 2 and so on, unique even when enqueues
     * happen concurrently.
     */
    private AtomicInteger sequence = new AtomicInteger();
    @NonNull
    private Executor executor = new ThreadPoolExecutor(
            0,
            maxThreads,
            keepAliveMillis,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    @Override
    public void enqueue(@NonNull final DataTask task) {
        LogUtil.logValue("ZaldevanLog_data", task.toString() + " has been enqueued");
        synchronized (tasks) {
            tasks.add(task);
        }
        // The queue must be set before execute is called, because the worker's run ends with
        // finish calling queue.remove.
        task.setQueue(this);
        task.setSequence(sequence.incrementAndGet());
        task.setEnqueueTime(System.currentTimeMillis());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    @Override
    public void cancelMatching(Func1<DataTask, Boolean> predicate) {
        Set<DataTask> snapshot;
        // A copy is taken under the lock so the predicate runs without holding it, and tasks that
        // remove themselves in the meantime cannot disturb the iteration.
        synchronized (tasks) {
            snapshot = new HashSet<>(tasks);
        }
        Observable.from(snapshot)
                .filter(predicate)
                .subscribe(new Subscriber<DataTask>() {
                    @Override
                    public void onNext(DataTask dataTask) {
                        // Canceling only sets the task's flag: a task already executing runs to
                        // the end, and a finished one just logs.
                        cancelTask(dataTask);
                    }

                    private void cancelTask(DataTask dataTask) {
                        dataTask.cancel();
                    }

                    // An exception thrown by the predicate arrives here and is discarded, and the
                    // remaining tasks in the snapshot are not visited.
                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    @NonNull
    public Executor getExecutor() {
        return executor;
    }

    @Override
    public void remove(@NonNull DataTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

}
