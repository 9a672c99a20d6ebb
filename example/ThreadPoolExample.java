/*
 * Starts three pools from ThreadPoolFactory: two fixed ones and one it stores in a local map under
 * a key. Each gets two tasks that print their thread's name, and then it is shut down.
 */
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import com.altelio.laser.controller.cmchannel.controller.thread.ThreadPoolFactory;

/**
 * Runs two tasks on each pool, prints the thread each ran on, then shuts the pools down.
 */
public class ThreadPoolExample {

    public static void main(String[] args) {
        Map<String, ThreadPoolExecutor> ownMap = new HashMap<String, ThreadPoolExecutor>();
        ThreadPoolExecutor[] pools = {ThreadPoolFactory.createStoreToDepartThreadPoo(),
                ThreadPoolFactory.createPriceThreadPool(),
                ThreadPoolFactory.createThreadPoolExecutor(ownMap, "EXAMPLE_POOL_")};
        for (ThreadPoolExecutor pool : pools) {
            for (int i = 0; i < 2; i++) {
                // The loop variable changes on each pass, so it is copied into a final local for
                // the lambda to capture.
                final int task = i;
                pool.execute(() -> System.out.println("task " + task + " ran on " + Thread.currentThread().getName()));
            }
            // Shutdown only refuses new tasks, so the two already submitted still run and print.
            pool.shutdown();
        }
    }
}
