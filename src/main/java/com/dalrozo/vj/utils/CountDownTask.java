/*
 * Runs a three-minute countdown for one package and then reports that the task is done, retrying
 * the report if it fails. A Timer thread ticks once a second. When the count reaches zero,
 * reportResult sends the extra data from the package's DownloadDao record through ApiClient. On
 * success, or on the last failed try, it deletes the record, clears the current-task flag in
 * PrefUtils and broadcasts an action for that package. It also removes the package from
 * countDownPackages, which it reads by casting context to DownloadService, so context must be that
 * service. Call start to begin ticking and stop to cancel the timer and its task.
 */
package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.DownloadTask;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CountDownTask {

	private Context context;
	private String packageName;
	/**
	 * Seconds left. It is reset to 180 after a report or an exception, so a later start counts a
	 * full period again.
	 */
	private int countdownSeconds = 180;
	private TimerTask tickTask = null;
	private Timer timer = null;
	/**
	 * Report attempts made so far. It is never reset, so one instance tries to report at most
	 * three times in its life.
	 */
	private int retryCount = 0;

	public void start() {
		// The null check makes repeated calls harmless while the timer runs. The first tick comes
		// after 1000 ms and then one every 1000 ms, so 180 ticks take about three minutes.
		if (timer == null) {
			timer = new Timer();
			tickTask = new TickTask();
			timer.schedule(tickTask, 1000, 1000);
		}
	}

	public CountDownTask() {

	}

	public CountDownTask(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	/**
	 * Both fields are set back to null so that a later start builds a new Timer, because a
	 * cancelled java.util.Timer cannot take new tasks.
	 */
	public void stop() {
		if (tickTask != null) {
			tickTask.cancel();
			tickTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// 每秒倒计时一次，归零时上报结果
	private class TickTask extends TimerTask {

		@Override
		public void run() {
			try {
				// This runs on the Timer's own thread. Counting from 180, the 180th tick brings
				// the value to 0 and triggers the report.
				countdownSeconds--;
				Logger.info("wangxin", countdownSeconds + ":");
				if (countdownSeconds == 0) {
					// The report is sent first, then stop cancels this task from inside itself, so
					// no further tick runs.
					reportResult();
					stop();
					countdownSeconds = 180;
				}
			} catch (Exception e) {
				// Any exception from the tick or from reportResult ends the attempt the same way a
				// final failure does: a per-package failure broadcast, the current-task flag
				// cleared and the package removed from the service's list.
				countdownSeconds = 180;
				Intent intent = new Intent();
				intent.setAction("com.message_count_down_faile" + packageName);
				intent.putExtra("callbackPackageName", packageName);
				context.sendBroadcast(intent);
				PrefUtils.setCurrentTask(false);
				Logger.error("wangxin", "run:" + e.getMessage());
				((DownloadService) context).countDownPackages
						.remove(packageName);
				stop();
				e.printStackTrace();
			}

		}
	}

	/**
	 * Each call counts as one attempt. onError calls this method again, so the attempts chain: the
	 * counter goes 0→1, then an error leads to 2, another to 3, and the third error finds 3,
	 * cleans up and returns.
	 */
	private void reportResult() {
		if (retryCount == 3) {
			return;
		}
		retryCount++;
		ApiClient client = new ApiClient();
		Logger.info("wangxin", "resultcallback:packageName:" + packageName);
		final DownloadDao downloadDao = DownloadDao.getInstance(context);
		final DownloadTask downloadData = downloadDao
				.getByPackageName(packageName);
		Logger.info("wangxin", "resultcallback:downloadData:" + downloadData);
		Logger.info("wangxin",
				"resultcallback:downloadData:" + downloadData.getExtraData());
		client.sendResultCallback(context, downloadData.getExtraData(),
				new ApiClient.ApiCallback<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result, boolean isFromCache) {
						Logger.info("wangxin", "resultcallback:"
								+ result.toString());
						// On success the download record is deleted and the current-task flag is
						// cleared before the user is told, so a new task can begin.
						downloadDao.deleteByPackageName(downloadData
								.getPackageName());
						PrefUtils.setCurrentTask(false);
						try {
							// Toast errors are caught so that the broadcast and the removal from
							// the list still run.
							Toast.makeText(context, "任务完成了", Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							Logger.error("wangxin", e.getMessage());
							e.printStackTrace();
						}
						Intent intent = new Intent();
						// The action is a fixed prefix plus the package name, so a receiver
						// registers for one package. The same name is also sent as an extra.
						intent.setAction("com.message_count_down_succee" + packageName);
						intent.putExtra("callbackPackageName", packageName);
						context.sendBroadcast(intent);
						((DownloadService) context).countDownPackages
								.remove(packageName);
					}

					@Override
					public void onFailure(HttpException e, String errorMsg) {
						// A report that cannot reach the server counts as a failed attempt too.
						onError(null, errorMsg);
					}

					@Override
					public void onError(String errorCode, String errorMsg) {

						try {
							Toast.makeText(context, "任务完成了 上报失败了" + retryCount,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Logger.error("wangxin", e.getMessage());
							e.printStackTrace();
						}
						Logger.info("wangxin", "resultcallback error"+ errorMsg);
						// This is the third failed attempt: the same cleanup as on success, but a
						// failure action is broadcast and no further report is made.
						if (retryCount == 3) {
							downloadDao.deleteByPackageName(downloadData
									.getPackageName());
							PrefUtils.setCurrentTask(false);
							Intent intent = new Intent();
							intent.setAction("com.message_count_down_faile"
									+ packageName);
							intent.putExtra("callbackPackageName", packageName);
							context.sendBroadcast(intent);
							PrefUtils.setCurrentTask(false);
							((DownloadService) context).countDownPackages
									.remove(packageName);
							return;
						}
						reportResult();
					}
				});
	}

}
