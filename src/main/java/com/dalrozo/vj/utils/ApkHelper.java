/*
 * Static helpers to check external storage, hand an APK to the system installer and start an
 * installed app by package name. Both starts add FLAG_ACTIVITY_NEW_TASK, so a non-activity context
 * can be passed.
 */
package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * apk工具:安装与打开应用
 */
public class ApkHelper {

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void installApk(File file, Context context) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static boolean launchApp(Context context, String packageName) {
		// Returns false without starting anything when the package has no launch intent, for
		// example when it is not installed.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public static boolean openApp(Context context, String packageName) {
		// Same result as launchApp, kept as a second name.
		return launchApp(context, packageName);
	}
}
