/*
 * Checks ThreadPoolFactory's pools through their public behaviour. It checks the two fixed pools'
 * caching and thread names, and a keyed pool's map storage and settings. It also checks that a
 * saturated keyed pool blocks the submitter until room frees, and refuses work after shutdown.
 */
package com.altelio.laser.controller.cmchannel.controller.thread;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.altelio.laser.controller.springmvc.thread.BlockingPolicyWithReport;

public class ThreadPoolFactoryTest {

    /**
     * Runs a task on the pool and waits for it, returning the name of the worker that ran it.
     */
    private static String threadName(ThreadPoolExecutor pool) throws Exception {
        return pool.submit(() -> Thread.currentThread().getName()).get();
    }

    @Test
    public void storeToDepartPoolIsNamedAndCached() throws Exception {
        ThreadPoolExecutor pool = ThreadPoolFactory.createStoreToDepartThreadPoo();
        assertSame(pool, ThreadPoolFactory.createStoreToDepartThreadPoo());
        assertTrue(threadName(pool).matches("SYN_STORE_TO_DEPART_POOL_-\\d+"));
    }

    @Test
    public void pricePoolIsItsOwnNamedAndCachedPool() throws Exception {
        ThreadPoolExecutor pool = ThreadPoolFactory.createPriceThreadPool();
        assertSame(pool, ThreadPoolFactory.createPriceThreadPool());
        assertNotSame(pool, ThreadPoolFactory.createStoreToDepartThreadPoo());
        assertTrue(threadName(pool).matches("SYN_PRICE_POOL_-\\d+"));
    }

    @Test
    public void poolUnderCallersKeyIsConfiguredAndStored() throws Exception {
        Map<String, ThreadPoolExecutor> map = new HashMap<String, ThreadPoolExecutor>();
        ThreadPoolExecutor pool = ThreadPoolFactory.createThreadPoolExecutor(map, "OWN_");
        assertSame(pool, map.get("OWN_"));
        assertSame(pool, ThreadPoolFactory.createThreadPoolExecutor(map, "OWN_"));
        assertEquals(16, pool.getCorePoolSize());
        assertEquals(100, pool.getMaximumPoolSize());
        // The queue is still empty here, so its remaining capacity equals its full size.
        assertEquals(10240, pool.getQueue().remainingCapacity());
        assertEquals(30, pool.getKeepAliveTime(TimeUnit.MINUTES));
        assertTrue(pool.getRejectedExecutionHandler() instanceof BlockingPolicyWithReport);
        // The pool's first worker is expected to be named by the key, a dash and index 0.
        assertEquals("OWN_-0", threadName(pool));
        pool.shutdown();
    }

    @Test
    public void fullPoolMakesSubmitterWaitAndShutDownPoolRefuses() throws Exception {
        ThreadPoolExecutor pool = ThreadPoolFactory.createThreadPoolExecutor(new HashMap<String, ThreadPoolExecutor>(), "FULL_");
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch ran = new CountDownLatch(1);
        // Fills the pool. The first 16 tasks start core threads and the next 10240 fill the queue.
        // The last 84 raise the thread count to 100, leaving no room anywhere.
        for (int i = 0; i < 100 + 10240; i++) {
            pool.submit(() -> release.await(1, TimeUnit.MINUTES));
        }
        // This extra task is rejected, so the handler blocks this separate thread in its queue
        // put.
        Thread submitter = new Thread(() -> pool.execute(ran::countDown));
        submitter.start();
        submitter.join(300);
        // Still alive after 300 ms means the submitter is waiting, not dropped or thrown out.
        assertTrue(submitter.isAlive());
        release.countDown();
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        pool.shutdown();
        // After shutdown the handler's shutdown check throws instead of blocking.
        try {
            pool.execute(ran::countDown);
            fail();
        } catch (RejectedExecutionException expected) {
        }
    }
}
