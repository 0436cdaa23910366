/*
 * Loads bitmaps into views asynchronously and delivers every outcome through a BitmapLoadCallBack.
 * display(container, uri, config, callBack) prepares the config, checks the memory lookup and any
 * task already attached to the view, and otherwise starts a BitmapLoadTask on one of two executors.
 * The view is tied to its task through an AsyncDrawable. In the background, a task waits on
 * pauseTaskLock while pauseTask is set, then tries the disk lookup and then the uri. Results are
 * delivered only if the view still points at that same task. pause() and resume() pause and resume
 * all tasks, and the stop flag cancelAllTask ends waiting ones.
 */
package com.dalrozo.vj.outside.android.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapCommonUtils;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapDisplayConfig;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapGlobalConfig;
import com.dalrozo.vj.outside.android.xutils.bitmap.callback.BitmapLoadCallBack;
import com.dalrozo.vj.outside.android.xutils.bitmap.callback.BitmapLoadFrom;
import com.dalrozo.vj.outside.android.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.dalrozo.vj.outside.android.xutils.bitmap.core.AsyncDrawable;
import com.dalrozo.vj.outside.android.xutils.bitmap.core.BitmapSize;
import com.dalrozo.vj.outside.android.xutils.task.PriorityAsyncTask;
import com.dalrozo.vj.outside.android.xutils.task.PriorityExecutor;
import com.dalrozo.vj.outside.android.xutils.task.TaskHandler;

import java.io.File;
import java.lang.ref.WeakReference;

public class BitmapUtils implements TaskHandler {

    // 应用上下文
    private Context context;
    // 是否暂停
    private boolean pauseTask = false;
    // 是否停止
    private boolean cancelAllTask = false;
    // 暂停等待用的锁
    private final Object pauseTaskLock = new Object();
    // 默认显示配置
    private BitmapDisplayConfig defaultDisplayConfig = null;
    // 全局配置
    private BitmapGlobalConfig globalConfig = null;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    /**
     * Keeps only the application context, so no Activity is held. diskCachePath may be null, as
     * the one-argument constructor passes, and is handed to BitmapGlobalConfig.getInstance as given.
     */
    public BitmapUtils(Context context, String diskCachePath) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }
        this.context = context.getApplicationContext();
        this.globalConfig = BitmapGlobalConfig.getInstance(this.context, diskCachePath);
        defaultDisplayConfig = new BitmapDisplayConfig();
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri, displayConfig, null);
    }

    /**
     * Order matters. The config is prepared and resized before any callback sees it, an empty uri
     * ends early, and only a miss on both the memory lookup and the view's current task leads to a
     * new BitmapLoadTask.
     */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {

        if (container == null) {
            return;
        }

        if (callBack == null) {
            callBack = new DefaultBitmapLoadCallBack<T>();
        }

        // When the caller passes null or the shared default, the config comes from its cloneNew()
        // instead, and the size update below applies to that result.
        if (displayConfig == null || displayConfig == defaultDisplayConfig) {
            displayConfig = defaultDisplayConfig.cloneNew();
        }

        // Optimize Max Size
        BitmapSize size = displayConfig.getBitmapMaxSize();
        // The size is replaced by what BitmapCommonUtils.optimizeMaxSizeByView derives from the
        // container and the two values of the current size.
        displayConfig.setBitmapMaxSize(BitmapCommonUtils.optimizeMaxSizeByView(container, size.getWidth(), size.getHeight()));

        container.clearAnimation();

        // 地址为空
        if (TextUtils.isEmpty(uri)) {
            // A null or empty uri gets no task: the callback receives the load-failed drawable and
            // the method returns before any lookup.
            callBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
            return;
        }

        // This callback runs for every non-empty uri before the lookup, so it also fires for
        // memory hits.
        callBack.onPreLoad(container, uri, displayConfig);

        // 从缓存中查找
        Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, displayConfig);

        // On a hit, onLoadStarted and then onLoadCompleted run synchronously on the calling
        // thread with source MEMORY_CACHE, and no task is created.
        if (bitmap != null) {
            callBack.onLoadStarted(container, uri, displayConfig);
            callBack.onLoadCompleted(container, uri, bitmap, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
        } else if (!bitmapLoadTaskExist(container, uri, callBack)) {

            // Reached only when the view carries no task for this same uri. A task for a different
            // uri has already been cancelled by the check above.
            BitmapLoadTask<T> loadTask = new BitmapLoadTask<T>(container, uri, displayConfig, callBack);
            PriorityExecutor executor = globalConfig.getBitmapLoadExecutor();
            File diskFile = getBitmapFileFromDiskCache(uri);
            // The disk cache executor replaces the load executor only when a file for the uri
            // exists and the load executor is busy.
            if (diskFile != null && diskFile.exists() && executor.isBusy()) {
                executor = globalConfig.getDiskCacheExecutor();
            }

            final Drawable loadingDrawable = displayConfig.getLoadingDrawable();
            // The AsyncDrawable links the view to loadTask. Later calls and the task's own
            // getTargetContainer() find the task through it, which is how stale results are dropped.
            callBack.setDrawable(container, new AsyncDrawable(loadingDrawable, loadTask));
            loadTask.setPriority(displayConfig.getPriority());
            loadTask.executeOnExecutor(executor, new Object[0]);
        }
    }

    public void flushCache() {
        globalConfig.flushCache();
    }

    /**
     * 获取指定uri的缓存文件
     */
    public File getBitmapFileFromDiskCache(String uri) {
        return globalConfig.getBitmapCache().getBitmapFileFromDiskCache(uri);
    }

    /**
     * 暂停任务接口
     */
    @Override
    public void pause() {
        // Pausing also flushes the cache. Tasks already inside doInBackground block on
        // pauseTaskLock until resume() is called.
        this.pauseTask = true;
        flushCache();
    }

    /**
     * 唤起任务接口
     */
    @Override
    public void resume() {
        // The flag is cleared before notifyAll, so woken tasks leave their wait loop instead of
        // waiting again.
        this.pauseTask = false;
        synchronized (pauseTaskLock) {
            pauseTaskLock.notifyAll(); // 唤醒暂停的加载任务
        }
    }

    /**
     * Returns the task reached through the view's AsyncDrawable, as read by
     * callBack.getDrawable(container). Returns null when the view is null or its drawable is of
     * another type.
     */
    private static <T extends View> BitmapLoadTask<T> getBitmapTaskFromContainer(T container, BitmapLoadCallBack<T> callBack) {
        if (container != null) {
            final Drawable drawable = callBack.getDrawable(container);
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Returns true when the view already has a task for the same uri, so that task is reused.
     * Otherwise the old task is cancelled and false is returned. Example: a view moved from uri A
     * to uri B gets A's task cancelled and a fresh task for B.
     */
    private static <T extends View> boolean bitmapLoadTaskExist(T container, String uri, BitmapLoadCallBack<T> callBack) {
        final BitmapLoadTask<T> oldLoadTask = getBitmapTaskFromContainer(container, callBack);

        if (oldLoadTask != null) {
            final String oldUrl = oldLoadTask.uri;
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(uri)) {
                oldLoadTask.cancel(true);
            } else {
                return true;
            }
        }
        return false;
    }

    public class BitmapLoadTask<T extends View> extends PriorityAsyncTask<Object, Object, Bitmap> {

        // 图片地址
        private final String uri;
        // 显示配置
        private final BitmapDisplayConfig displayConfig;
        // 加载回调
        private final BitmapLoadCallBack<T> callBack;

        // 目标视图
        private final WeakReference<T> targetContainerReference;
        // 图片来源
        private BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;

        public BitmapLoadTask(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
            if (container == null || uri == null || config == null || callBack == null) {
                throw new IllegalArgumentException("args may not be null");
            }

            // The view is held only weakly, so a queued task does not keep a discarded view
            // reachable; getTargetContainer() returns null once the view is collected.
            targetContainerReference = new WeakReference<T>(container);
            this.callBack = callBack;
            this.uri = uri;
            this.displayConfig = config;
        }

        // 下载
        @Override
        protected Bitmap doInBackground(Object... params) {
            // 暂停 等待唤醒
            synchronized (pauseTaskLock) {
                // The loop re-tests the pause flag after every wake, so a notify from another
                // task's completion just waits again. The stop flag cancelAllTask, checked after
                // each wake, ends the task with a null bitmap.
                while (pauseTask && !isCancelled()) {
                    try {
                        pauseTaskLock.wait();
                        if (cancelAllTask) return null;
                    } catch (Throwable e) {
                    }
                }
            }

            Bitmap bitmap = null;

            // 在磁盘缓存中查找
            if (!isCancelled() && getTargetContainer() != null) {
                // Each step re-checks isCancelled() and getTargetContainer(), so a task whose view
                // has moved on skips the remaining attempts.
                publishProgress(0);
                bitmap = globalConfig.getBitmapCache().getBitmapFromDiskCache(uri, displayConfig);
            }

            // 从uri加载
            if (bitmap == null && !isCancelled() && getTargetContainer() != null) {
                // Only this path marks the source as URI. from stays DISK_CACHE otherwise,
                // including when both attempts return null.
                bitmap = globalConfig.getBitmapCache().downloadBitmap(uri, displayConfig, this);
                from = BitmapLoadFrom.URI;
            }
            return bitmap;
        }

        // 回调方法 发布加载进度
        public void updateProgress(long total, long current) {
            publishProgress(1, total, current);
        }

        // 回调方法 通知开始加载和加载进度
        @Override
        protected void onProgressUpdate(Object... values) {
            if (values == null || values.length == 0) return;

            final T view = getTargetContainer();
            if (view == null) return;

            // Switches on the codes this task passes to publishProgress: 0 fires onLoadStarted,
            // and 1 fires onLoading with total and current.
            switch ((Integer) values[0]) {
                case 0:
                    callBack.onLoadStarted(view, uri, displayConfig);
                    break;
                case 1:
                    // Progress needs exactly three values, and the Long casts rely on
                    // updateProgress being the only sender of code 1.
                    if (values.length != 3) return;
                    callBack.onLoading(view, uri, displayConfig, (Long) values[1], (Long) values[2]);
                    break;
                default:
                    break;
            }
        }

        // 任务结束回调
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // getTargetContainer() filters stale results: if the view now carries a different
            // task, nothing is delivered. A null bitmap sends the load-failed drawable through the
            // same callback the empty-uri case uses.
            T view = getTargetContainer();
            if (view != null) {
                if (bitmap != null) {
                    callBack.onLoadCompleted(view, uri, bitmap, displayConfig, from);
                } else {
                    callBack.onLoadFailed(view, uri, displayConfig.getLoadFailedDrawable());
                }
            }
        }

        // 唤醒继续执行
        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Wakes every thread waiting on pauseTaskLock, so paused tasks re-test the pause flag.
            synchronized (pauseTaskLock) {
                pauseTaskLock.notifyAll();
            }
        }

        /**
         * Returns the view only while its AsyncDrawable still points at this task. A reused view
         * or a collected reference yields null, which the other steps treat as a reason to skip
         * work.
         */
        public T getTargetContainer() {
            final T container = targetContainerReference.get();
            final BitmapLoadTask<T> bitmapWorkerTask = getBitmapTaskFromContainer(container, callBack);
            if (this == bitmapWorkerTask) {
                return container;
            }
            return null;
        }
    }
}
