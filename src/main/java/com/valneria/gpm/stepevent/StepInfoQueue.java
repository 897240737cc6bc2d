package com.valneria.gpm.stepevent;

import java.util.concurrent.ConcurrentLinkedQueue;

public class StepInfoQueue {
    private final ConcurrentLinkedQueue<StepInfo> mQueue = new ConcurrentLinkedQueue<>();

    public void add(StepInfo info) {
        mQueue.add(info);
    }

    /** The oldest queued event, or null when none is left. */
    public StepInfo consumeStepEvent() {
        return mQueue.poll();
    }
}
