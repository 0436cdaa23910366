// Stand-in for the xUtils image loader's display config: max size, Bitmap.Config, loading/failed drawables.
package com.dalrozo.vj.outside.android.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dalrozo.vj.outside.android.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

    private BitmapSize size = new BitmapSize(0, 0);
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private Drawable loading;
    private Drawable failed;
    private int priority = 0;

    public BitmapSize getBitmapMaxSize() {
        return size;
    }

    public void setBitmapMaxSize(BitmapSize size) {
        this.size = size;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public Drawable getLoadingDrawable() {
        return loading;
    }

    public void setLoadingDrawable(Drawable loading) {
        this.loading = loading;
    }

    public Drawable getLoadFailedDrawable() {
        return failed;
    }

    public void setLoadFailedDrawable(Drawable failed) {
        this.failed = failed;
    }

    public int getPriority() {
        return priority;
    }

    public BitmapDisplayConfig cloneNew() {
        BitmapDisplayConfig copy = new BitmapDisplayConfig();
        copy.size = size;
        copy.bitmapConfig = bitmapConfig;
        copy.loading = loading;
        copy.failed = failed;
        copy.priority = priority;
        return copy;
    }
}
