/*
 * Keeps one lazily created BitmapUtils for the process; the context of the first call builds it
 * and the contexts of later calls are ignored.
 */
package com.dalrozo.vj.utils;

import android.content.Context;

import com.dalrozo.vj.outside.android.xutils.BitmapUtils;

public class BitmapUtilsHolder
{
    private static BitmapUtils bitmapUtils;

    /**
     * <*获得图片的处理工具实例> <*如果处理工具实例不存在则创建之>
     * 
     * @param context
     * @return BitmapUtils
     */
    public static BitmapUtils getBitmapUtils(Context context)
    {
        if (bitmapUtils == null)
        {
            bitmapUtils = new BitmapUtils(context);
        }
        return bitmapUtils;
    }
}
