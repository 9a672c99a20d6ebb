/*
 * Creates thread pools on demand and caches them by name in one static map, so every later request
 * for the same name returns the same pool. Both shortcut methods share this map under different
 * keys, and the synchronized lookup makes check-and-create atomic.
 */
package com.altelio.laser.controller.cmchannel.controller.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.altelio.laser.controller.springmvc.thread.BlockingPolicyWithReport;

/**
 * 线程池工厂类
 *
 */
public class ThreadPoolFactory {

    public static final int CPUS = 4;

    public static final int SERVER_POOL_CORE_SIZE_DEFAULT = CPUS;
    public static final int SERVER_POOL_MAX_SIZE_DEFAULT = 50;
    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    public static final int SERVER_POOL_KEEP_ALIVE_TIME_DEFAULT = 30 * 60 *1000;
    public static final int SERVER_POOL_QUEUE_SIZE_DEFAULT = 10240;

    /**
     * 按名称缓存的线程池
     * key->线程池名称
     */
    private static Map<String, ThreadPoolExecutor> storeToDepartThreadPoolMap = new HashMap<String, ThreadPoolExecutor>();

    public static ThreadPoolExecutor createStoreToDepartThreadPoo() {
        return createThreadPoolExecutor(storeToDepartThreadPoolMap, "SYN_STORE_TO_DEPART_POOL_");
    }

    public static ThreadPoolExecutor createPriceThreadPool() {
        return createThreadPoolExecutor(storeToDepartThreadPoolMap, "SYN_PRICE_POOL_");
    }

    /**
     * Synchronized on the class, so two callers asking for a new key cannot both build a pool.
     */
    public static synchronized ThreadPoolExecutor createThreadPoolExecutor(Map<String, ThreadPoolExecutor> map, String mapKey) {
        ThreadPoolExecutor threadPool = map.get(mapKey);

        if (threadPool==null) {
            // Uses 16 core and 100 max threads, not the defaults above. With a queue bounded at
            // 10240, threads beyond 16 start only once the queue is full.
            ThreadPoolExecutor newPool = new ThreadPoolExecutor(16,
                    100,
                    SERVER_POOL_KEEP_ALIVE_TIME_DEFAULT,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(SERVER_POOL_QUEUE_SIZE_DEFAULT),
                    createThreadFactory(mapKey),
                    new BlockingPolicyWithReport());
            // put returns the previous value, which is null here because get found nothing, so the
            // next lines fall back to the new pool.
            threadPool = map.put(mapKey, newPool);
            if (threadPool == null) {
                threadPool = newPool;
            }
        }
        return threadPool;
    }

    /**
     * 创建线程工厂
     * @param threadName
     * @return
     */
    private static ThreadFactory createThreadFactory(final String threadName) {
        return new ThreadFactory() {
            // The counter is per factory, so threads are named like SYN_PRICE_POOL_-0,
            // SYN_PRICE_POOL_-1.
            private AtomicInteger number = new AtomicInteger(0);
            public Thread newThread(Runnable r) {
                return new Thread(r, threadName+ "-" +number.getAndIncrement() );

            }
        };
    }
}
