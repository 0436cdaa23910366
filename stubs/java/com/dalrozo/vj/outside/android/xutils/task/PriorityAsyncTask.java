// Stand-in for the xUtils image loader's task: doInBackground(params) on an Executor, progress and results on the main thread.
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

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    // 取消后的结果
    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Progress is posted even after cancel, while xUtils, like Android's AsyncTask, drops updates
     * once the task is cancelled.
     */
    protected final void publishProgress(final Progress... values) {
        post(new Runnable() {
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    public final void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (job != null) job.cancel(mayInterruptIfRunning);
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void executeOnExecutor(Executor executor, final Params... params) {
        job = new Job(new Callable<Result>() {
            public Result call() {
                return doInBackground(params);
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
                // 已取消或doInBackground()出错: 结果为null
                if (!isCancelled()) e.printStackTrace();
            }
            final Result r = result;
            post(new Runnable() {
                public void run() {
                    if (cancelled) onCancelled(r); else onPostExecute(r);
                }
            });
        }

        public int compareTo(Job other) {
            return p != other.p ? Integer.compare(other.p, p) : Long.compare(seq, other.seq);
        }
    }
}
