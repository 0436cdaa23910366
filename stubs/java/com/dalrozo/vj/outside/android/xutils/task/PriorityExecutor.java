// Stand-in for the xUtils image loader's executor: a fixed thread pool running higher priorities first.
package com.dalrozo.vj.outside.android.xutils.task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {

    public PriorityExecutor(int threads) {
        super(threads, threads, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }

    // 所有线程都在忙
    public boolean isBusy() {
        return getActiveCount() >= getCorePoolSize();
    }
}
