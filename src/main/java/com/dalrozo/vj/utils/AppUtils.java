/*
 * Gathers device details into static fields once in init, and offers static helpers for the
 * network, installed packages and permissions. init must run before these fields or getPackageName
 * are used. It sets up PrefUtils first, because getMacAddress reads and writes the stored MAC
 * through it. It then sets appContext, which getDeviceId and getMacAddress check before calling
 * system services. The instance methods are reached only through the private instance that init
 * creates.
 */
package com.dalrozo.vj.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class AppUtils {
	public static String TAG = "Devices";
	private static AppUtils instance;
	/**
	 * Null until init runs. While it is null, getDeviceId and getMacAddress return a random id
	 * instead.
	 */
	public static Context appContext;

	public static String brand,model, osName = "Android",osVersion, udid, mac, userAgent,networkType, userName;
	/**
	 * setChannel always replaces mid and gameId together.
	 */
	public static String mid = "dalrozo", gameId = "";
	public static String version = "2.2";

	public static void init(Context context) {
		PrefUtils.init(context);// 首先初始化prefutils
		instance = new AppUtils();
		appContext = context;
		brand = instance.getBrand();
		model = instance.getModel();
		osVersion = instance.getOsVersion();
		udid = instance.getUniqueId();
		userName = udid;
		mac = instance.getMacAddress();
		// The four values are joined with slashes, for example "BRAND/MODEL/Android/RELEASE".
		userAgent = brand + "/" +model+ "/"+osName+"/"+ osVersion;
		// The network type is read once here and is not updated afterwards.
		networkType =String .valueOf(NetworkUtils.getNetworkType(appContext));
	}

	public static void setChannel(String mid,String gameId){
		AppUtils.gameId = gameId;
		AppUtils.mid = mid;
	}

	public String getUniqueId() {
		return getDeviceId();
	}

	@JavascriptInterface
	public static String generateRandomId() {
		// The UUID has its four dashes removed, which leaves 32 hex characters after the fixed
		// prefix. Each call gives a new value, so it is not a stable device id.
		String tmp = UUID.randomUUID().toString();
		return "Xlmobi" + tmp.replaceAll("-", "");
	}

	public String getDeviceId() {
		// Returns the telephony device id in lower case. A null or empty id from TelephonyManager
		// is returned as it is, and so is null when the id is withheld (Android 10 and later, or
		// no phone-state permission).
		if (appContext == null) {
			return generateRandomId();
		}
		String result = null;
		if (result == null || "".equals(result.trim())) {
			TelephonyManager mTelephonyMgr  = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);  
			try {
				result = mTelephonyMgr.getDeviceId();  
			} catch (SecurityException e) {
				return result;
			}
			if (result!=null&&result.length() > 0){
				try {
					result = result.toLowerCase();
					if (result == null ||"".equals(result.trim())) {
						result = generateRandomId();
						if (result==null||result.equals("")){
							result = generateRandomId();
						}
					}
				}catch (NumberFormatException e) {
					return  "";
				}
			}
			return result;
		}else{
			return result;
		}


	}

	/**
	 * 获取设备mac地址信息
	 */
	public String getMacAddress() {
		// On API 23 and above it reads the hardware address of the interface named wlan0 and
		// writes each byte as two upper-case hex digits followed by a colon, so bytes 0A,1B,2C
		// become "0A:1B:2C:" before the last colon is removed. Below API 23 it asks WifiManager.
		// Any MAC it finds is stored in PrefUtils.
		if (appContext == null) {
			return generateRandomId();
		}
		String mac = "";

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){


			if(mac == null || "".equals(mac.trim())) {

				try {

					String interfaceName = "wlan0";
					List<NetworkInterface> interfaces= Collections.list(NetworkInterface.getNetworkInterfaces());

					for (NetworkInterface intf : interfaces) {

						if (!intf.getName().equalsIgnoreCase(interfaceName)){
							continue;
						}

						byte[] hardwareAddress = intf.getHardwareAddress();
						// With no hardware address it returns the stored MAC, which may come from
						// an earlier run.
						if (hardwareAddress==null){
							return PrefUtils.getSdkMac();
						}
						StringBuilder buf = new StringBuilder();
						for (byte aMac : hardwareAddress) {

							buf.append(String.format("%02X:", aMac));

						}

						if (buf.length() > 0) {

							// Removes the colon left after the last byte.
							buf.deleteCharAt(buf.length() - 1);

						}
						PrefUtils.setSdkMac(buf.toString());
						return buf.toString();

					}

				} catch (Exception ex) {
				}
			}

		}else{
			if(mac == null || "".equals(mac.trim())) {
				WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = null;
				try {
					info = wifi.getConnectionInfo();
					mac=info.getMacAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mac!=null&&mac.length()>0) {
					// Only a non-empty MAC is stored, so an earlier stored value is kept when
					// WifiInfo gives nothing.
					PrefUtils.setSdkMac(mac);
				}
			}
		}
		// Every path that did not return early ends here: when no wlan0 is found, an exception
		// occurs or the old API is used, the result is the last value stored in PrefUtils.
		mac=PrefUtils.getSdkMac();
		Logger.info(TAG,"mac--"+mac);
		return mac;

	}

	/**
	 * 获取设备品牌信息
	 */
	public String getBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取设备型号信息
	 */
	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * 获取包名
	 *
	 * @return
	 */
	public static String getBid() {
		// This throws NullPointerException if init has not run, because appContext is still null.
		return appContext.getPackageName();
	}

	/*
	 * 获取操作系统版本信息
	 */
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 根据活动网络的附加信息检测是否为UNIWAP网络
	 *
	 * @param pContext
	 * @return
	 */
	public static boolean isWap(Context pContext) {
		boolean result = false;
		if (pContext == null) {
			Logger.error(TAG, "isWap() -- the context is null ~~");
			return result;
		}
		ConnectivityManager conn = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aActiveInfo = conn.getActiveNetworkInfo(); // 获取活动网络连接信息
		if (aActiveInfo != null) {
			Logger.info(TAG, "isWap() -- the networkinfo is:"
					+ aActiveInfo.getExtraInfo());
		} else {
			Logger.error(TAG, "isWap() -- the networkinfo is null ~~");
		}
		// Only an extra-info string exactly equal to "uniwap" counts. A null context, no active
		// network or no extra info all give false.
		if (aActiveInfo != null && aActiveInfo.getExtraInfo() != null) {
			if (aActiveInfo.getExtraInfo().equals("uniwap")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取已安装应用的包名
	 *
	 * @param pContext
	 * @return
	 */
	public static List<String> getAppPackage(Context pContext) {
		List<String> result = new ArrayList<String>();
		PackageManager pManager = pContext.getPackageManager();
		// Flags of 0 ask for plain package info. Names are returned in the order PackageManager
		// lists them, with none filtered out.
		List<PackageInfo> apPackageInfos = pManager.getInstalledPackages(0);
		for (int i = 0; i < apPackageInfos.size(); i++) {
			PackageInfo packageInfo = apPackageInfos.get(i);
			result.add(packageInfo.packageName);
			int flags = packageInfo.applicationInfo.flags;
		}
		Logger.info(TAG, "getAppPackage() -- 返回的值:" + result.toString());
		return result;

	}

	public static boolean hasPermission(Context context, String permission)
	{
		boolean result = false;
		// Below API 23 it asks checkCallingOrSelfPermission, which reports what was granted at
		// install. Above it, Context.checkSelfPermission is called through reflection, and any
		// reflection error gives false.
		if (Build.VERSION.SDK_INT >= 23)
		{
			try
			{
				Class<?> classContext = Class.forName("android.content.Context");
				if ((Integer)classContext.getMethod("checkSelfPermission", new Class[] { String.class })
						.invoke(context, new Object[] { permission }) == PackageManager.PERMISSION_GRANTED){
					result = true;
				}else{
					result = false;
				}


			}catch(Exception e){
				result = false;
			}

		}else{
			result = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		return result;
	}

}
