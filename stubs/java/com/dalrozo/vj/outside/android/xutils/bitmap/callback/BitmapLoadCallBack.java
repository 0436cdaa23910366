// Stand-in for the xUtils image loader's callback: load events, and the drawable shown on the view.
package com.dalrozo.vj.outside.android.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapDisplayConfig;

/**
 * Reports image-load events for a view; subclasses must handle completion and failure, and the
 * drawable goes into an ImageView, otherwise onto the view's background.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    // 准备加载
    public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
    }

    // 开始加载
    public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
    }

    // 加载进度
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    // 加载失败
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);

    public void setDrawable(T container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }

    public Drawable getDrawable(T container) {
        return container instanceof ImageView ? ((ImageView) container).getDrawable() : container.getBackground();
    }
}
