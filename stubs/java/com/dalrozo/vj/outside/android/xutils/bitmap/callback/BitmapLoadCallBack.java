// Stand-in for the xUtils image loader's callback: load events, and the drawable shown on the view.
package com.dalrozo.vj.outside.android.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    // 准备加载
    public void a(T container, String uri, BitmapDisplayConfig config) {
    }

    // 开始加载
    public void b(T container, String uri, BitmapDisplayConfig config) {
    }

    // 加载进度
    public void a(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    public abstract void a(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    // 加载失败
    public abstract void a(T container, String uri, Drawable drawable);

    public void a(T container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }

    public Drawable a(T container) {
        return container instanceof ImageView ? ((ImageView) container).getDrawable() : container.getBackground();
    }
}
