/*
 * Starts an APK download by sending an Intent to DownloadService, but only if an SD card is
 * present. Without one, it sends message 100026 with an error text, the package name and request
 * type 4 to both MessageUtil and the handler, deletes the package's download record and returns
 * without starting the service.
 */
package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.MessageUtil;

public class AppDownloader {

	private static String TAG = "DownloadFile";

	public void startDownload(String url, String packageName,String displayname,
			String reportUrl, final Context context,final Handler handler, String adunitid) {
		boolean isSdCardEnabled = ApkHelper.isSdCardAvailable();
		if (!isSdCardEnabled) {
			Message msg = new Message();
			msg.what = 100026;
			msg.getData().putString("error", "Error:亲,没有检测到内存卡，不能下载应用哦!");
			msg.getData().putString("packageName", packageName);
			msg.getData().putInt("requestType", 4);
			MessageUtil.showErrorInfo(context, msg, true);
			handler.sendMessage(msg);
			DownloadDao.getInstance(context).deleteByPackageName(packageName);
			return;
		}
		DownloadDao downloadDao = DownloadDao.getInstance(context);
		Logger.info(TAG, "downloadSoft() -- the url is:" + url
				+ ";the packageName is:" + packageName);
		Logger.debug(TAG, "getUrl() -- the resportUrl is:" + reportUrl);
		Intent intent = new Intent();
		intent.setClass(context, DownloadService.class);
		// The file is named after the package and saved under AppConfig.sdkDir plus "download", so
		// downloading the same package again writes to the same path.
		String fileName = packageName + ".apk";
		downloadDao.getByPackageName(packageName);
		String saveLocation = AppConfig.sdkDir + "download";

		// A download uses request type 0, no body, POST and the action "requestDownload". The
		// report URL, display name, package name and ad unit follow as their own extras.
		putDownloadExtras(intent, url, 0, null, "POST", "requestDownload",
				saveLocation, fileName);
		intent.putExtra("reportUrl", reportUrl);
		intent.putExtra("displayname", displayname);
		intent.putExtra("packageName", packageName);
		intent.putExtra("adunitid", adunitid);
		context.startService(intent);

	}

	public static void putDownloadExtras(Intent intent, String url,
			int requestType, String content, String requestMethodName,
			String requestAction, String savePath, String fileName) {
		// A null intent is skipped silently and nothing is added.
		if (intent != null) {
			intent.putExtra("fileName", fileName);
			intent.putExtra("savePath", savePath);
			intent.putExtra("requestMethodName", requestMethodName);
			intent.putExtra("content", content);
			intent.putExtra("requestType", requestType);
			intent.putExtra("requestAction", requestAction);
			intent.putExtra("url", url);
		}
	}

}
