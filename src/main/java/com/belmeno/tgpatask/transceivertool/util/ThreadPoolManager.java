/*
 * Holds two executors shared across the app: a small pool for general background work and a
 * one-thread executor for work that must not overlap. init must be called before the execute
 * methods; it creates or recreates either executor if it is missing or shut down. The execute
 * methods return false instead of submitting when an executor is unusable or already busy. The
 * shared handler only logs rejected tasks.
 */
package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    ThreadPoolExecutor cachedThreadPoolExecutor;
    ThreadPoolExecutor singleThreadPoolExecutor;
    RejectedExecutionHandler handler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("execute runable ERROR:%s,%s",r.toString(), executor.toString()));
        }
    };

    private ThreadPoolManager(){}

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerInstance.INSTANCE;
    }
   
    private static class ThreadPoolManagerInstance {
        private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    int cacheMaxPoolSize = 5;
    int cacheKeepAlive   = 10;
    int cacheQueueSize   = 10;

    public void init(){

        if(cachedThreadPoolExecutor == null || cachedThreadPoolExecutor.isShutdown()){
            // With a core size of 0, work waits in the 10-slot queue and one worker runs it.
            // Threads beyond that, up to five, start only when the queue is full, and idle ones
            // stop after 10 seconds.
            cachedThreadPoolExecutor = new ThreadPoolExecutor(0, cacheMaxPoolSize,
                       cacheKeepAlive, TimeUnit.SECONDS,
                       new ArrayBlockingQueue<Runnable>(cacheQueueSize),
                       handler);
        }

        if(singleThreadPoolExecutor == null || singleThreadPoolExecutor.isShutdown()){
            singleThreadPoolExecutor = new ThreadPoolExecutor(1, 1,
                      0, TimeUnit.MILLISECONDS,
                      new ArrayBlockingQueue<Runnable>(1),
                      handler);
        }
    }

    public boolean executeTaskByCachedExecutor(Runnable r){
        if ( cachedThreadPoolExecutor == null || cachedThreadPoolExecutor.isShutdown() 
            || cachedThreadPoolExecutor.isTerminating() || cachedThreadPoolExecutor.isTerminated()){
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("cachedThreadPoolExecutor is null or shutdown"));
            return false;
        }
        // Checking the queue size first keeps execute from reaching the rejection handler, so
        // callers learn of a full queue from the false return.
        if (cachedThreadPoolExecutor.getQueue().size() >= cacheQueueSize){            
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("cachedThreadPoolExecutor queue is full"));
            return false;
        }
        cachedThreadPoolExecutor.execute(r);
        return true;
    }

     public boolean executeTaskBySingleExecutor(Runnable r){

          if ( singleThreadPoolExecutor == null || singleThreadPoolExecutor.isShutdown() 
            || singleThreadPoolExecutor.isTerminating() || singleThreadPoolExecutor.isTerminated()){
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("singleThreadPoolExecutor is null or shutdown"));
            return false;
        }
        // Only one task may run at a time; while one is active, a new one is refused rather than
        // placed in the one-slot queue.
        if (singleThreadPoolExecutor.getActiveCount() >= 1){
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("singleThreadPoolExecutor queue is full"));
            return false;
        }
        singleThreadPoolExecutor.execute(r);
        return true;
    }
    
}
