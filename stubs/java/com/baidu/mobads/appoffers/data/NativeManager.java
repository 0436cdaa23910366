// Stands in for the ad SDK's native offer loader: answers with n plain offers on the main thread.
package com.baidu.mobads.appoffers.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeManager {

    public interface NativeLoadAdListener {

        void onNativeLoad(List<NativeResponse> responses);

        void onNativeFail(String reason);
    }

    private final NativeLoadAdListener listener;

    /**
     * This stub ignores the context, app key and app id; the ad SDK uses them to request offers.
     */
    public NativeManager(Context context, String appKey, String appId, NativeLoadAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<NativeResponse> list = new ArrayList<NativeResponse>();
                for (int i = 1; i <= count; i++) {
                    list.add(new NativeResponse(i));
                }
                listener.onNativeLoad(list);
            }
        });
    }
}
