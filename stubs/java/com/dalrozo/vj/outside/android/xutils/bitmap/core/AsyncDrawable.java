// Stand-in for the xUtils image loader's placeholder: draws the loading drawable and links the view to its task.
package com.dalrozo.vj.outside.android.xutils.bitmap.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.dalrozo.vj.outside.android.xutils.BitmapUtils;

public class AsyncDrawable extends Drawable {

    private final Drawable loading;
    /**
     * Held as a plain reference, so the drawable keeps the task alive; xUtils holds it through a
     * WeakReference.
     */
    private final BitmapUtils.BitmapLoadTask task;

    public AsyncDrawable(Drawable loading, BitmapUtils.BitmapLoadTask task) {
        this.loading = loading != null ? loading : new ColorDrawable(0);
        this.task = task;
    }

    public BitmapUtils.BitmapLoadTask getBitmapWorkerTask() {
        return task;
    }

    @Override
    public void draw(Canvas canvas) {
        loading.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        loading.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return loading.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return loading.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        loading.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        loading.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return loading.getOpacity();
    }
}
