/*
 * Initializes the SDK and fetches data for the host app through static and instance entry points
 * that share static state. init checks runtime permissions on API 23 and above. startInit then
 * sets up AppUtils and PrefUtils, checks the app id and the device MAC, asks ApiClient for the
 * channel status and reports an int code through IVJAppidStatus. loadData refreshes the cached
 * location, rechecks permissions and may revalidate the channel; requestData then fetches items
 * and stores the returned rid, which shared later sends back. appId, gameId, adType, state and
 * midStute are static, so the last setter or response wins for every instance.
 */
package com.dalrozo.vj.listener;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.utils.AppUtils;
import com.dalrozo.vj.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IVJAPI {

    /**
     * Codes passed to IVJAppidStatus.appidStatus. startInit sends -1 for an empty app id or a
     * transport failure, 0 for an invalid channel or a server error, 1 on success and 4 when no
     * MAC address is known.
     */
    public static final int VJ_ERROR = -1;
    public static final int VJ_APPID_INVALID = 0;
    public static final int VJ_SUCCESS = 1;
    public static final int VJ_CLOSE = 2;
    public static final int VJ_ON_PRESENT = 3;
    public static final int VJ_ERROR_NOMAC = 4;

    public static final String VJ_PREFIX = "vj_";

    public static final int VJ_WX_Session = 1;
    public static final int VJ_WX_Timeline = 2;
    public static final int VJ_Tencent_Zone = 3;
    public static final int VJ_Tencent_QQ = 4;
    public static final int VJ_Sina = 5;

    /**
     * Defaults to true. startInit copies it into PrefUtils.setQdiFoot, so it must be set before
     * init to take effect.
     */
    private Boolean footerDisplay=true;

    public void setFooterDisplay(Boolean footerDisplay) {
        this.footerDisplay = footerDisplay;
    }

    private static String appId;

    /**
     * Holds 0 until a startInit response sets it to 1, 2 or 3; loadData never changes it.
     */
    public static Integer getAdType() {
        return adType;
    }

    public static Integer getAdMode() {
        return getAdType();
    }

    public static void setAdType(Integer adType) {
        IVJAPI.adType = adType;
    }

    private static  Integer adType = 0;

    private static String gameId;

    /**
     * appId is static, so this instance setter changes the value seen by every IVJAPI instance and
     * by the static loadData and requestData. It must run before init or loadData.
     */
    public void setAppid(String appid) {
        this.appId = appid;
    }

    public void setGameid(String gameId) {
        this.gameId = gameId;
    }

    private String weiboAppKey;
    private String weiboAppSecret;
    private String weiboRedirectUrl;

    /**
     * state keeps the last callback handed to startInit. midStute records whether the last channel
     * check answered with a result other than "0".
     */
    public static IVJAppidStatus state;
    public static boolean midStute = false;
    public void setWeibo_app_key(String weibo_app_key) {
        weiboAppKey = weibo_app_key;
    }

    public void setWeibo_app_secret(String weibo_app_secret) {
        weiboAppSecret = weibo_app_secret;
    }

    public void setWeibo_redirect_url(String weibo_redirect_url) {
        weiboRedirectUrl = weibo_redirect_url;
    }

    /**
     * Returns true when the app id is empty, which tells startInit to stop. The toast needs ctx to
     * be usable for UI.
     */
    private boolean validateAppid(Context ctx) {
        if (TextUtils.isEmpty(this.appId)) {
            Log.w("IVJAPI", "appid 不能为空");
            Toast.makeText(ctx, "appid 不能为空", Toast.LENGTH_SHORT).show();
            return true;
        }

        // The three optional credentials reach AppConfig only when all of them are non-empty, so a
        // partial set leaves AppConfig untouched.
        if (!TextUtils.isEmpty(weiboAppKey) && !TextUtils.isEmpty(weiboAppSecret) && !TextUtils.isEmpty(weiboRedirectUrl)){
            AppConfig.clientId = weiboAppKey;
            AppConfig.appSecret = weiboAppSecret;
            AppConfig.redirectUrl = weiboRedirectUrl;
        }
        return false;
    }

    private void startInit(final Context context, final IVJAppidStatus status){
        // Both utilities are initialized first because the footer flag, the MAC check and the
        // response handler below all read or write through them.
        AppUtils.init(context);
        PrefUtils.init(context);
        PrefUtils.setQdiFoot(footerDisplay);

        // state is stored before validation, so it holds this callback even when init then fails.
        state = status;

        if (validateAppid(context)) {
            status.appidStatus(IVJAPI.VJ_ERROR);
            return;
        }

        // A MAC made only of whitespace counts as missing. In that case no request is made and
        // VJ_ERROR_NOMAC is reported.
        if (AppUtils.mac != null && !"".equals(AppUtils.mac.trim())) {
            ApiClient api = new ApiClient();
            api.requestCmidStatus(context, appId, gameId, new ApiClient.ApiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json, boolean isFromCache) {
                    //通道状态： 0无效 1有效
                    String result = json.optString("result");
                    String midtType = json.optString("midt");
                    String adtType = json.optString("adT");
                    // adT "1" maps to 1 and "3" maps to 3. Any other value becomes 2, including a
                    // missing key, which optString returns as "".
                    if(adtType.equals("1")){
                        IVJAPI.setAdType(1);
                    }
                    else if(adtType.equals("3")){
                        IVJAPI.setAdType(3);
                    }
                    else {
                        IVJAPI.setAdType(2);
                    }
                    // midt "1" stores token "1"; every other value, missing included, stores "2".
                    if(midtType.equals("1")){
                        PrefUtils.setToken("1");
                    }
                    else {
                        PrefUtils.setToken("2");
                    }
                    // Only an exact "0" result is invalid; a missing result yields "" and counts
                    // as success. On success the callback fires before midStute becomes true, so a
                    // listener reading midStute inside appidStatus still sees the previous value.
                    if ("0".equals(result)) {
                        midStute = false;
                        status.appidStatus(IVJAPI.VJ_APPID_INVALID);  //appid无效
                    } else {
                        status.appidStatus(IVJAPI.VJ_SUCCESS);  //appid有效
                        midStute = true;
                    }

                    // The channel is set from the static appId and gameId, and only after a valid
                    // answer.
                    if(midStute){
                        AppUtils.setChannel(appId,gameId);
                    }
                }

                @Override
                public void onError(String code, String msg) {
                    // A server-side error is reported as an invalid app id, while a transport
                    // failure below is reported as VJ_ERROR.
                    status.appidStatus(IVJAPI.VJ_APPID_INVALID); //appid无效
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    status.appidStatus(IVJAPI.VJ_ERROR);
                }
            });
        } else {
            status.appidStatus(IVJAPI.VJ_ERROR_NOMAC);  //无mac地址
        }

    }

    /**
     * On API 23 and above, phone-state and storage permissions must both be granted already.
     * Otherwise only the dialog is shown and status is never called, so the caller must invoke
     * init again after the user grants them. Below 23, install-time permissions apply and init
     * proceeds directly.
     */
    public void init(final Context context, final IVJAppidStatus status) {

        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasPhone = hasPhonePermission(context);
            boolean hasStorage = hasStoragePermission(context);

            if (hasPhone && hasStorage) {
                startInit(context, status);
            } else {
                showPermissionDialog(context);
            }
        } else {
            startInit(context, status);
        }

    }

    private boolean hasPhonePermission(Context context) {
        if (AppUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasStoragePermission(Context context) {
        if (AppUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs an Activity context to show. Because it is not cancelable, neither back nor an outside
     * touch closes it, so the user must pick one of the two buttons. It requests nothing itself
     * and only leads to the settings screen.
     */
    private void showPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("权限申请");
        builder.setMessage("请在设置-应用-当前应用-权限管理中开启电话、存储、位置信息权限，否则无法正常使用");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(context);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    // 跳转到应用设置页面
    private void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Last known coordinates as strings, or "" when unknown. updateLocation overwrites them on
     * every loadData call.
     */
    private static  String longitude = "";
    private static  String latitude = "";
    /**更新经纬度*/
    private static void updateLocation(Context ctx){

        // Without fine location both values are reset to "" rather than left stale.
        if ( ContextCompat.checkSelfPermission( ctx, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
        {

            LocationManager locationManager =  (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            locationManager.getProviders(true).iterator();
            // The GPS fix is preferred; the network provider's fix is used only when GPS has none.
            // Example: a fix at 12.5, -3.25 stores latitude "12.5" and longitude "-3.25".
            Location location = locationManager.getLastKnownLocation("gps");
            if(location == null)
            {
                location = locationManager.getLastKnownLocation("network");
            }
            if(null!=location){
                latitude=String.valueOf(location.getLatitude());
                longitude=String.valueOf(location.getLongitude());
            }else{
                latitude="";
                longitude="";
            }
        }
        else
        {
            latitude="";
            longitude="";
        }
    }

    /**
     * requestData receives the caller's page and size and the location just refreshed. listener
     * gets "1001" for a missing permission, "0" for an invalid channel or a server error, and "-1"
     * for a transport failure.
     */
    public static void loadData(final Context context, final String page, String size, final IVJData listener) {

        updateLocation(context);
        // A missing permission is reported through listener.fault rather than by prompting the
        // user, and no request is made.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            listener.fault("1001", "没有允许读取用户数据的权限");
        } else if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listener.fault("1001", "没有允许读写SD卡的权限");
        } else {
            PrefUtils.init(context);
            AppUtils.init(context);
            final ApiClient api = new ApiClient();
            // The channel is re-checked before fetching only when AppUtils.mid equals this
            // literal; any other channel goes straight to requestData.
            if(AppUtils.mid.equals("dalrozo")){

                api.requestCmidStatus(context, appId, gameId, new ApiClient.ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json, boolean isFromCache) {
                        //通道状态： 0无效 1有效
                        String result = json.optString("result");
                        String midtType = json.optString("midt");
                        if(midtType.equals("1")){
                            PrefUtils.setToken("1");
                        }
                        else {
                            PrefUtils.setToken("2");
                        }
                        // Unlike startInit, adT is not read here, so adType keeps whatever
                        // startInit last stored.
                        if ("0".equals(result)) {
                            midStute = false;
                            listener.fault("0","");
                        } else {
                            midStute = true;
                            if(midStute){
                                AppUtils.setChannel(appId,gameId);
                            }
                            requestData(context,page,size,listener,api);
                        }

                    }

                    @Override
                    public void onError(String code, String msg) {
                        listener.fault("0","");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        listener.fault("-1","");
                    }
                });
            }
            else
                requestData(context,page,size,listener,api);
        }


    }

    private static void requestData(final Context context,final String page,String size,final IVJData listener,ApiClient api){
        // Arguments in order: the caller's page, the static longitude and latitude from
        // updateLocation, the fixed "2", then the caller's size.
        api.requestQdiByLocation(context,page + "", IVJAPI.longitude + "", IVJAPI.latitude + "","2",size,new ApiClient.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json, boolean isFromCache) {
                String rid = json.optString("rid");
                JSONObject optionalResp = json.optJSONObject("optional_resp");
                String isNextPage = optionalResp == null ? "" : optionalResp.optString("isNextPage");
                String unit =  json.optString("unit");
                // The reply is repacked into a new object holding only data, isNextPage and unit,
                // and that object is what listener.succee receives.
                JSONObject j=new JSONObject();
                try {
                    j.put("data",json.optJSONArray("data"));
                    j.put("isNextPage",isNextPage);
                    j.put("unit",unit);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(rid)) {
                    // The rid is saved so that shared can send it with the next share request.
                    PrefUtils.setRid(rid);
                }
                listener.succee(j);
            }

            @Override
            public void onError(String code, String msg) {
                listener.fault(code,msg);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.fault("-1","");
            }
        });
    }

    // 分享
    public static void shared(Context context, String data, String short_link, final IVJData listener) {
        PrefUtils.init(context);
        ApiClient api = new ApiClient();
        // Sends the rid stored by the most recent successful data load. PrefUtils.init runs first
        // so that the read goes through an initialized store.
        api.requestShare(context, data, PrefUtils.getRid(), short_link, new ApiClient.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json, boolean isFromCache) {
                listener.succee(json);
            }

            @Override
            public void onError(String code, String msg) {
                listener.fault(code,msg);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.fault("-1","");
            }
        });

    }
}
