// Stands in for the ad SDK's native offer: a plain offer whose install is reported in a few steps.
package com.baidu.mobads.appoffers.data;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeResponse {

    private final int index;

    NativeResponse(int index) {
        this.index = index;
    }

    public String getAppName() {
        return "Offer " + index;
    }

    public String getDesc() {
        return "Plain offer number " + index;
    }

    public String getIconUrl() {
        return "";
    }

    public String getAppPackage() {
        return "com.example.offer" + index;
    }

    public long getAppSize() {
        return 1048576L * index;
    }

    public int getAppPoint() {
        return 10 * index;
    }

    public void recordImpression(View view) {
    }

    /**
     * This stub only replays timed progress and an install; the ad SDK downloads and installs the
     * offered app.
     */
    public void handleClick(View view, final NativeDownloadListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int p = 25; p <= 100; p += 25) {
            final int progress = p;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            }, p * 4L);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInstalled();
            }
        }, 500L);
    }
}
