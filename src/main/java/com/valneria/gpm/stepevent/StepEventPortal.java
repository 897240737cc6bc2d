package com.valneria.gpm.stepevent;

import android.content.Context;

import com.valneria.gpm.portal.SessionState;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

/** Queues step events for the processing thread, one semaphore permit each. */
public class StepEventPortal {
    private final StepInfoQueue mQueue = new StepInfoQueue();
    private final Semaphore mSemaphore = new Semaphore(0);
    private final Map<String, Long> mLastStepTime = new HashMap<>();
    private final Random mRandom = new Random();

    public StepEventPortal(Context context, SessionState sessionState) {
        new StepEventProcessor(mQueue, mSemaphore, context, sessionState).startProcess();
    }

    public synchronized void postStepEvent(String category, int stepId, int status, int code, String msg, String ext) {
        StepInfo info = new StepInfo();
        info.eventCategory = category;
        info.stepId = stepId;
        info.stepStatus = status;
        info.stepCode = code;
        info.stepMsg = msg;
        info.extDefinedKey = ext;
        info.stepTime = System.currentTimeMillis();
        Long last = mLastStepTime.put(category, info.stepTime);
        info.stepSpanTime = last == null ? 0 : info.stepTime - last;
        info.stepRandom = mRandom.nextInt();
        mQueue.add(info);
        mSemaphore.release();
    }

    public void linkSession(String category) {
        StepInfo info = new StepInfo();
        info.eventCategory = category;
        info.isLinked = true;
        mQueue.add(info);
        mSemaphore.release();
    }
}
