/*
 * Sorts the active connection into small codes (5 Wi-Fi, 1 for GPRS, EDGE and CDMA, 2 for UMTS,
 * EVDO 0/A and HSDPA, 0 otherwise) and reports whether any connection is available. The type
 * lookup needs both the network-state and the phone-state permission and returns 0 without them.
 */
package com.dalrozo.vj.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkUtils
{
    /**
     * 获取网络类型
     * 
     * @param context
     * @return 5为wifi，1为2G，2为3G，0为未知
     */
    public static Integer getNetworkType(Context context)
    {
        // Both permissions are required even though the Wi-Fi check alone reads only network
        // state; lacking either gives 0, the same as an unknown network.
        if (!NetworkUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")
            || !NetworkUtils.hasPermission(context, "android.permission.READ_PHONE_STATE"))
        {
            Log.e(NetworkUtils.class.getSimpleName(),
                "don't have android.Manifest.permission.ACCESS_NETWORK_STATE or "
                    + "android.Manifest.permission.READ_PHONE_STATE permission so can't read get the network type");
            return 0;
        }
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        // Wi-Fi is checked before the mobile network type, so a device with both reports 5.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return 5;
        }
        // Any mobile type not listed, LTE among them, falls to the default and reads as 0.
        // Example: HSDPA returns 2, GPRS returns 1.
        switch (telephonyManager.getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;

            // 2G
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 1;

            // 3G
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * is the permission exist in the context?
     * 
     * @param context
     *            the context
     * @param permission
     *            the permission that will be judged
     * @return if the permission is exist return true,otherwise ruturn false
     */
    private static boolean hasPermission(Context context, String permission)
    {
        // A null or blank permission name, or a null context, counts as not granted.
        if (permission == null || "".equals(permission.trim()) || context == null)
            return false;

        // Granted when this process holds the permission or, during an incoming IPC call, when the
        // calling process does.
        int result = context.checkCallingOrSelfPermission(permission);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    /**
     * <判断是否有可用网络> <功能详细描述>
     * 
     * @param context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is false; otherwise it is that network's isAvailable.
        return connectivity.getActiveNetworkInfo() != null ? connectivity.getActiveNetworkInfo().isAvailable() : false;
    }
}
