// Stand-in for the xUtils image loader's global config: the cache and two executors.
package com.dalrozo.vj.outside.android.xutils.bitmap;

import android.content.Context;

import com.dalrozo.vj.outside.android.xutils.task.PriorityExecutor;

import java.io.File;

public class BitmapGlobalConfig {

    private final BitmapCache cache;
    private final PriorityExecutor loadExecutor = new PriorityExecutor(5);
    private final PriorityExecutor diskExecutor = new PriorityExecutor(2);

    private BitmapGlobalConfig(File dir) {
        cache = new BitmapCache(dir);
    }

    public static BitmapGlobalConfig getInstance(Context context, String diskCachePath) {
        // Each call builds a fresh config, cache and pools; xUtils shares one instance per cache
        // path.
        return new BitmapGlobalConfig(diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "xBitmapCache"));
    }

    public BitmapCache getBitmapCache() {
        return cache;
    }

    public PriorityExecutor getBitmapLoadExecutor() {
        return loadExecutor;
    }

    // 有磁盘缓存时用的线程池
    public PriorityExecutor getDiskCacheExecutor() {
        return diskExecutor;
    }

    // 磁盘文件每次整体写入, 无需刷新
    public void flushCache() {
    }
}
