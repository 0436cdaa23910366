// Stands in for the ad SDK's download listener: progress of an offer's install.
package com.baidu.mobads.appoffers.data;

public interface NativeDownloadListener {

    void onProgress(int progress);

    void onInstalled();

    void onFailed(String reason);
}
