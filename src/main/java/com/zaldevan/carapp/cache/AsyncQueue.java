/*
 * Hands elements to one background thread that passes them, in arrival order, to a consumer.
 * enqueue adds under the queue's lock and starts a worker when none is running. The worker takes
 * one element at a time and exits after a full wait interval with nothing queued, so the next
 * enqueue starts a fresh thread. The wait interval and consumer come from Builder and are fixed at
 * construction.
 */
package com.zaldevan.carapp.cache;

import java.util.LinkedList;
import java.util.Queue;

public class AsyncQueue<E> {
    public static class Builder<E> {
        /**
         * 17 * 1000 = 17000 milliseconds, the idle time before the worker exits.
         */
        private int waitTime = 17 * 1000; // default is 17 second
        private Consumer<E> consumer = null;

        public AsyncQueue<E> build() {
            return new AsyncQueue<>(this);
        }

        public Builder<E> setWaitTime(int waitTime) {
            // Zero is refused along with negatives because Object.wait(0) has no timeout, so an
            // idle worker would never exit.
            if (waitTime <= 0) {
                throw new IllegalArgumentException("The wait time should be positive integer.");
            }
            this.waitTime = waitTime;
            return this;
        }

        public Builder<E> setConsumer(Consumer<E> consumer) {
            this.consumer = consumer;
            return this;
        }
    }

    public interface Consumer<E> {
        void accept(E element);
    }

    /**
     * Read and written only while holding the queue's lock; null means no worker is running.
     */
    private Thread worker = null;

    private final Queue<E> queue = new LinkedList<>();
    private final int waitTime;
    private final Consumer<E> consumer;

    public void enqueue(E element) {
        if (element != null) {
            synchronized (queue) {
                queue.offer(element);
                // Starting the worker inside the lock means it cannot exit between this check and
                // the notify below.
                if (worker == null) {
                    startWorker();
                }
                queue.notify();
            }
        }
    }

    public int size() {
        synchronized (queue) {
            return queue.size();
        }
    }

    private void startWorker() {
        worker = new Thread() {
            @Override
            public void run() {
                while (true) {
                    E element;

                    synchronized (queue) {
                        // wait for queue is empty for time of waitTime, if still
                        // empty, break the thread and the worker will be started when queue
                        // is enqueued later.
                        if (queue.isEmpty()) {
                            try {
                                queue.wait(waitTime);
                                // Checked again because the wait ends on either notify or timeout.
                                // Clearing worker before leaving the lock lets the next enqueue
                                // start a new thread.
                                if (queue.isEmpty()) {
                                    worker = null;
                                    break;
                                }
                            } catch (InterruptedException e) {
                                worker = null;
                                break;
                            }
                        }

                        element = queue.poll();
                    }

                    // Called outside the lock so enqueue is not blocked while an element is
                    // handled; with no consumer, elements are just discarded.
                    if (consumer != null) {
                        consumer.accept(element);
                    }
                }
            }
        };
        worker.start();
    }

    private AsyncQueue(Builder<E> builder) {
        this.waitTime = builder.waitTime;
        this.consumer = builder.consumer;
    }
}
