/*
 * Loads bitmaps into views asynchronously and delivers every outcome through a BitmapLoadCallBack.
 * a(container, uri, config, callBack) prepares the config, checks the memory lookup and any task
 * already attached to the view, and otherwise starts a BitmapLoadTask on one of two executors. The
 * view is tied to its task through an AsyncDrawable. In the background, a task waits on lock c
 * while the pause flag a is set, then tries the disk lookup and then the uri. Results are
 * delivered only if the view still points at that same task. b() and c() pause and resume all
 * tasks, and the stop flag b ends waiting ones.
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
    private Context d;
    // 是否暂停
    private boolean a = false;
    // 是否停止
    private boolean b = false;
    // 暂停等待用的锁
    private final Object c = new Object();
    // 默认显示配置
    private BitmapDisplayConfig f = null;
    // 全局配置
    private BitmapGlobalConfig e = null;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    /**
     * Keeps only the application context, so no Activity is held. diskCachePath may be null, as
     * the one-argument constructor passes, and is handed to BitmapGlobalConfig.a as given.
     */
    public BitmapUtils(Context context, String diskCachePath) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }
        this.d = context.getApplicationContext();
        this.e = BitmapGlobalConfig.a(this.d, diskCachePath);
        f = new BitmapDisplayConfig();
    }

    public <T extends View> void a(T container, String uri, BitmapDisplayConfig displayConfig) {
        a(container, uri, displayConfig, null);
    }

    /**
     * Order matters. The config is prepared and resized before any callback sees it, an empty uri
     * ends early, and only a miss on both the memory lookup and the view's current task leads to a
     * new BitmapLoadTask.
     */
    public <T extends View> void a(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {

        if (container == null) {
            return;
        }

        if (callBack == null) {
            callBack = new DefaultBitmapLoadCallBack<T>();
        }

        // When the caller passes null or the shared default f, the config comes from f.j() instead
        // of f, and the size update below applies to that result.
        if (displayConfig == null || displayConfig == f) {
            displayConfig = f.j();
        }

        // Optimize Max Size
        BitmapSize size = displayConfig.a();
        // The size is replaced by what BitmapCommonUtils.a derives from the container and the two
        // values of the current size.
        displayConfig.a(BitmapCommonUtils.a(container, size.a(), size.b()));

        container.clearAnimation();

        // 地址为空
        if (TextUtils.isEmpty(uri)) {
            // A null or empty uri gets no task: the callback receives displayConfig.d() and the
            // method returns before any lookup.
            callBack.a(container, uri, displayConfig.d());
            return;
        }

        // This callback runs for every non-empty uri before the lookup, so it also fires for
        // memory hits.
        callBack.a(container, uri, displayConfig);

        // 从缓存中查找
        Bitmap bitmap = e.f().a(uri, displayConfig);

        // On a hit, callback b and then the result callback run synchronously on the calling
        // thread with source MEMORY_CACHE, and no task is created.
        if (bitmap != null) {
            callBack.b(container, uri, displayConfig);
            callBack.a(container, uri, bitmap, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
        } else if (!a(container, uri, callBack)) {

            // Reached only when the view carries no task for this same uri. A task for a different
            // uri has already been passed a(true) by the check above.
            BitmapLoadTask<T> loadTask = new BitmapLoadTask<T>(container, uri, displayConfig, callBack);
            PriorityExecutor executor = e.i();
            File diskFile = a(uri);
            // e.j() replaces the default e.i() only when a file for the uri exists and
            // executor.a() returns true.
            if (diskFile != null && diskFile.exists() && executor.a()) {
                executor = e.j();
            }

            final Drawable loadingDrawable = displayConfig.c();
            // The AsyncDrawable links the view to loadTask. Later calls and the task's own a()
            // find the task through it, which is how stale results are dropped.
            callBack.a(container, new AsyncDrawable(loadingDrawable, loadTask));
            loadTask.a(displayConfig.i());
            loadTask.a(executor, new Object[0]);
        }
    }

    public void a() {
        e.n();
    }

    /**
     * 获取指定uri的缓存文件
     */
    public File a(String uri) {
        return e.f().a(uri);
    }

    /**
     * 暂停任务接口
     */
    @Override
    public void b() {
        // Pausing also calls a(), which runs e.n(). Tasks already inside c(Object...) block on
        // lock c until c() is called.
        this.a = true;
        a();
    }

    /**
     * 唤起任务接口
     */
    @Override
    public void c() {
        // The flag is cleared before notifyAll, so woken tasks leave their wait loop instead of
        // waiting again.
        this.a = false;
        synchronized (c) {
            c.notifyAll(); // 唤醒暂停的加载任务
        }
    }

    /**
     * Returns the task reached through the view's AsyncDrawable, as read by callBack.a(container).
     * Returns null when the view is null or its drawable is of another type.
     */
    private static <T extends View> BitmapLoadTask<T> b(T container, BitmapLoadCallBack<T> callBack) {
        if (container != null) {
            final Drawable drawable = callBack.a(container);
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.a();
            }
        }
        return null;
    }

    /**
     * Returns true when the view already has a task for the same uri, so that task is reused.
     * Otherwise the old task is passed a(true) and false is returned. Example: a view moved from
     * uri A to uri B gets A's task called with a(true) and a fresh task for B.
     */
    private static <T extends View> boolean a(T container, String uri, BitmapLoadCallBack<T> callBack) {
        final BitmapLoadTask<T> oldLoadTask = b(container, callBack);

        if (oldLoadTask != null) {
            final String oldUrl = oldLoadTask.c;
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(uri)) {
                oldLoadTask.a(true);
            } else {
                return true;
            }
        }
        return false;
    }

    public class BitmapLoadTask<T extends View> extends PriorityAsyncTask<Object, Object, Bitmap> {

        // 图片地址
        private final String c;
        // 显示配置
        private final BitmapDisplayConfig f;
        // 加载回调
        private final BitmapLoadCallBack<T> e;

        // 目标视图
        private final WeakReference<T> d;
        // 图片来源
        private BitmapLoadFrom g = BitmapLoadFrom.DISK_CACHE;

        public BitmapLoadTask(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
            if (container == null || uri == null || config == null || callBack == null) {
                throw new IllegalArgumentException("args may not be null");
            }

            // The view is held only weakly, so a queued task does not keep a discarded view
            // reachable; a() returns null once the view is collected.
            d = new WeakReference<T>(container);
            this.e = callBack;
            this.c = uri;
            this.f = config;
        }

        // 下载
        @Override
        protected Bitmap c(Object... params) {
            // 暂停 等待唤醒
            synchronized (BitmapUtils.this.c) {
                // The loop re-tests the pause flag after every wake, so a notify from another
                // task's completion just waits again. The stop flag b, checked after each wake,
                // ends the task with a null bitmap.
                while (BitmapUtils.this.a && !f()) {
                    try {
                        BitmapUtils.this.c.wait();
                        if (BitmapUtils.this.b) return null;
                    } catch (Throwable e) {
                    }
                }
            }

            Bitmap bitmap = null;

            // 在磁盘缓存中查找
            if (!f() && a() != null) {
                // Each step re-checks f() and a(), so a task whose view has moved on skips the
                // remaining attempts.
                f(0);
                bitmap = BitmapUtils.this.e.f().b(c, f);
            }

            // 从uri加载
            if (bitmap == null && !f() && a() != null) {
                // Only this path marks the source as URI. g stays DISK_CACHE otherwise, including
                // when both attempts return null.
                bitmap = BitmapUtils.this.e.f().a(c, f, this);
                g = BitmapLoadFrom.URI;
            }
            return bitmap;
        }

        // 回调方法 发布加载进度
        public void a(long total, long current) {
            f(1, total, current);
        }

        // 回调方法 通知开始加载和加载进度
        @Override
        protected void b(Object... values) {
            if (values == null || values.length == 0) return;

            final T view = a();
            if (view == null) return;

            // Switches on the codes this task passes to f(...): 0 fires callback b, and 1 fires
            // the progress callback with total and current.
            switch ((Integer) values[0]) {
                case 0:
                    e.b(view, c, f);
                    break;
                case 1:
                    // Progress needs exactly three values, and the Long casts rely on a(long,
                    // long) being the only sender of code 1.
                    if (values.length != 3) return;
                    e.a(view, c, f, (Long) values[1], (Long) values[2]);
                    break;
                default:
                    break;
            }
        }

        // 任务结束回调
        @Override
        protected void a(Bitmap bitmap) {
            // a() filters stale results: if the view now carries a different task, nothing is
            // delivered. A null bitmap sends f.d() through the same callback the empty-uri case
            // uses.
            T view = a();
            if (view != null) {
                if (bitmap != null) {
                    e.a(view, c, bitmap, f, g);
                } else {
                    e.a(view, c, f.d());
                }
            }
        }

        // 唤醒继续执行
        @Override
        protected void b(Bitmap bitmap) {
            // Wakes every thread waiting on lock c, so paused tasks re-test the pause flag.
            synchronized (BitmapUtils.this.c) {
                BitmapUtils.this.c.notifyAll();
            }
        }

        /**
         * Returns the view only while its AsyncDrawable still points at this task. A reused view
         * or a collected reference yields null, which the other steps treat as a reason to skip
         * work.
         */
        public T a() {
            final T container = d.get();
            final BitmapLoadTask<T> bitmapWorkerTask = BitmapUtils.b(container, e);
            if (this == bitmapWorkerTask) {
                return container;
            }
            return null;
        }
    }
}
