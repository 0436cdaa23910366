/*
 * Holds SDK settings as mutable static strings; the three directories are built once at class
 * load, so changing sdkDir later does not move cacheDir or sdkDownloadDir.
 */
package com.dalrozo.vj.config;

import android.os.Environment;

/**
 * SDK 配置：微博登录参数、广告 SDK 参数与本地目录
 */
public class AppConfig {

	public static String clientId = "";
	public static String appSecret = "";
	public static String redirectUrl = "https://api.weibo.com/oauth2/default.html";

	public static String appKey = "";
	public static String appId = "";

	public static String sdkDir = Environment.getExternalStorageDirectory().getPath() + "/vj/";
	public static String cacheDir = sdkDir + "cache";
	public static String sdkDownloadDir = sdkDir + "download";
}
