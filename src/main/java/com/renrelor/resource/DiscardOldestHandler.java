/*
 * Rejection handler for a thread pool: while the pool is running, it evicts one queued task, fails
 * that task's request if it is a RequestTask, then submits the rejected task again. With a
 * priority queue it removes the last element the queue's iterator returns; with any other queue it
 * polls the head.
 */
package com.renrelor.resource;

import com.renrelor.exception.InternalException;
import com.renrelor.network.task.RequestTask;

import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * used when thread pool size is full
 */
public class DiscardOldestHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // After shutdown the rejected task is dropped without any callback.
        if (!executor.isShutdown()) {
            Runnable runnable = null;
            if (executor.getQueue() instanceof PriorityBlockingQueue
                    || executor.getQueue() instanceof PriorityQueue) {
                // A priority queue's iterator follows no particular order, so this walk picks
                // whatever element comes last, not a task chosen by priority or age.
                Iterator<Runnable> iter = executor.getQueue().iterator();
                while (iter.hasNext()) {
                    runnable = iter.next();
                }
                if (runnable != null) {
                    executor.getQueue().remove(runnable);
                }
            } else {
                runnable = executor.getQueue().poll();
            }
            // Only RequestTask evictions get a failure notice; any other evicted Runnable is
            // dropped silently.
            if (runnable != null && runnable instanceof RequestTask) {
                ((RequestTask) runnable).getRequest()
                        .notifyFailure(new InternalException(-61439, "rejectedExecution:oldest request Discard"));
            }
            // The rejected task is handed back to the executor after at most one queue slot has
            // been freed.
            executor.execute(r);
        }

    }

}
