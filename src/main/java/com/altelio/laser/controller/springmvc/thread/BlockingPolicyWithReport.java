/*
 * A rejection handler that makes a full pool's submitter wait instead of dropping the task. It
 * logs the pool's state, then blocks on the pool's queue until room frees. A pool that is shut
 * down, or a wait that is interrupted, ends in RejectedExecutionException.
 */
package com.altelio.laser.controller.springmvc.thread;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

/**
 * 线程池满时的策略: 报告线程池状态(toString), 提交线程等待队列有空位
 *
 */
public class BlockingPolicyWithReport implements RejectedExecutionHandler {

    private static final Logger LOGGER = Logger.getLogger(BlockingPolicyWithReport.class.getName());

    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // A shut-down pool refuses the task outright rather than queuing it.
        if (executor.isShutdown()) {
            throw new RejectedExecutionException("Pool is shut down: " + executor);
        }
        LOGGER.warning("Pool is full, the caller waits for queue room: " + executor);
        try {
            // put blocks the submitting thread until a slot frees, then enqueues the task
            // directly.
            executor.getQueue().put(r);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the caught exception cleared, so callers can still
            // see it.
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException("Interrupted while waiting for queue room", e);
        }
    }
}
