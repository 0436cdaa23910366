/*
 * Shows a remote image in an ImageView through the BitmapUtils from BitmapUtilsHolder, with a
 * display config built anew on each call.
 */
package com.dalrozo.vj.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalrozo.vj.R;
import com.dalrozo.vj.outside.android.xutils.BitmapUtils;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapCommonUtils;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapDisplayConfig;
import com.dalrozo.vj.utils.BitmapUtilsHolder;

public class ImageLoader {

    public static void display(ImageView imageView, String url, Context context) {
        BitmapUtils bitmapUtils = BitmapUtilsHolder.getBitmapUtils(context);
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
        // 设置配置，例如设置默认显示的图片
        displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        // Caps the decoded bitmap at the screen size.
        displayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
        displayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.ic_stub));
        // The same stub drawable serves while loading and after a failed load.
        displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.ic_stub));
        bitmapUtils.display(imageView, url, displayConfig);

    }

}
