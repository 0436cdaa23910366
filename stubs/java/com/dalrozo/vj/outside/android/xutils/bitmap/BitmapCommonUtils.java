// Stand-in for the xUtils image loader's size helpers.
package com.dalrozo.vj.outside.android.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalrozo.vj.outside.android.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

    // 屏幕尺寸
    public static BitmapSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
    }

    // 给定的尺寸, 否则视图的尺寸, 否则屏幕尺寸
    public static BitmapSize optimizeMaxSizeByView(View view, int maxWidth, int maxHeight) {
        BitmapSize screen = getScreenSize(view.getContext());
        int width = maxWidth > 0 ? maxWidth : view.getWidth() > 0 ? view.getWidth() : screen.getWidth();
        int height = maxHeight > 0 ? maxHeight : view.getHeight() > 0 ? view.getHeight() : screen.getHeight();
        return new BitmapSize(width, height);
    }
}
