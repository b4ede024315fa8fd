/*
 * A one-shot task with three states. start runs the task only from the idle state, finish runs the
 * stored callback and marks the task finished, and reset returns it to idle so it can run again.
 * finish is the only way out of the running state.
 */
package com.in.srain.cube.views.ptr;

public abstract class PtrTaskRunner implements Runnable {

    //执行前，执行中，执行后
    private final static byte STATE_IDLE = 0;
    private final static byte STATE_RUNNING = 1;
    private final static byte STATE_FINISHED = 2;

    private Runnable finishCallback;
    private byte state = STATE_IDLE;

    //直接开始
    public void start() {
        start(null);
    }

    //开始时设置终了时的回调
    public void start(Runnable finishCallback) {
        if (finishCallback != null) {
            this.finishCallback = finishCallback;
        }

        // While running, start does nothing; after finishing, start calls finish again, so the
        // callback runs once more.
        switch (state) {
            case STATE_IDLE:
                state = STATE_RUNNING;
                run();
                return;
            case STATE_FINISHED:
                finish();
                return;
        }
    }

    //设置为初始状态
    public void reset() {
        state = STATE_IDLE;
    }


    //任务结束
    public void finish() {

        if (finishCallback != null) {
            finishCallback.run();
        }

        //设置结束状态
        state = STATE_FINISHED;
    }

    //设置任务结束时的回调
    public void setCallback(Runnable finishCallback) {
        this.finishCallback = finishCallback;
    }
}
