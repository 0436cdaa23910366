// Stand-in for the xUtils image loader's task: c(params) on an Executor, progress and results on the main thread.
package com.dalrozo.vj.outside.android.xutils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PriorityAsyncTask<Params, Progress, Result> {

    private static final AtomicLong SEQ = new AtomicLong();
    private volatile boolean cancelled = false;
    private int priority = 0;
    private Job job;

    protected abstract Result c(Params... params);

    protected void b(Progress... values) {
    }

    protected void a(Result result) {
    }

    // 取消后的结果
    protected void b(Result result) {
    }

    public final boolean f() {
        return cancelled;
    }

    protected final void f(final Progress... values) {
        post(new Runnable() {
            public void run() {
                b(values);
            }
        });
    }

    public final void a(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (job != null) job.cancel(mayInterruptIfRunning);
    }

    public final void a(int priority) {
        this.priority = priority;
    }

    public final void a(Executor executor, final Params... params) {
        job = new Job(new Callable<Result>() {
            public Result call() {
                return c(params);
            }
        });
        executor.execute(job);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private class Job extends FutureTask<Result> implements Comparable<Job> {

        private final int p = priority;
        private final long seq = SEQ.getAndIncrement();

        Job(Callable<Result> callable) {
            super(callable);
        }

        @Override
        protected void done() {
            Result result = null;
            try {
                result = get();
            } catch (Exception e) {
                // 已取消或c()出错: 结果为null
                if (!isCancelled()) e.printStackTrace();
            }
            final Result r = result;
            post(new Runnable() {
                public void run() {
                    if (cancelled) b(r); else a(r);
                }
            });
        }

        public int compareTo(Job other) {
            return p != other.p ? Integer.compare(other.p, p) : Long.compare(seq, other.seq);
        }
    }
}
