/*
 * Builds and sends the app's HTTP requests, and passes every reply through one JSON result check
 * before it reaches the caller. Most endpoint methods build a query string with appendParam. They
 * pass it through StringCodec.translate with a message key, then Base64Encoder.encodeBase64 and
 * URLEncoder, and put the result after "msg=" in a fixed URL. A few methods post form fields or a
 * translated JSON body instead. All of them end in sendRequest, which connects the library
 * callbacks to an ApiCallback and hands the reply text to handleResponse, which picks onSuccess,
 * onError or onFailure. Device and user identifiers are read from static AppUtils and PrefUtils
 * values at call time.
 */
package com.dalrozo.vj.net;

import android.content.Context;

import com.dalrozo.vj.outside.android.xutils.HttpUtils;
import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.outside.android.xutils.http.RequestParams;
import com.dalrozo.vj.outside.android.xutils.http.ResponseInfo;
import com.dalrozo.vj.outside.android.xutils.http.callback.RequestCallBack;
import com.dalrozo.vj.outside.android.xutils.http.client.HttpRequest;
import com.dalrozo.vj.utils.AppUtils;
import com.dalrozo.vj.utils.Base64Encoder;
import com.dalrozo.vj.utils.BitmapUtilsHolder;
import com.dalrozo.vj.utils.Logger;
import com.dalrozo.vj.utils.PrefUtils;
import com.dalrozo.vj.config.AppConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Page size sent when requireType is "2" and the caller passes an empty size. It is a string
     * because it goes straight into the query through appendParam.
     */
    private String defaultPageSize = "10";

    /**
     * Common exit for every request method. It adapts the ApiCallback to the HTTP library's
     * RequestCallBack and starts the send. params may be null for the GET endpoints, which carry
     * everything in the URL.
     */
    private <E> void sendRequest(final Context context,
                                 String url,
                                 RequestParams params,
                                 final ApiCallback<JSONObject> callback,
                                 HttpRequest.HttpMethod httpMethod) {
        // onStart and onLoading are passed on unchanged. onSuccess is not, because a transport
        // success still has to pass the JSON result check in handleResponse.
        RequestCallBack<String> requestCallback = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                callback.onProgress(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body arrives as raw text for handleResponse to parse, so a successful
                // transfer with a non-JSON body still ends in onFailure rather than onSuccess.
                String response = responseInfo.result;
                handleResponse(context, response, callback);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                callback.onFailure(e, s);
            }
        };

        // A new HttpUtils is created for each request, so no client state carries over between
        // calls.
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 is set on the new client before sending, so a stored reply for the
        // same URL is not kept as fresh.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        Logger.debug("getDataFromNetWork", "url:" + url);
        // Only GET is sent as GET; any other HttpMethod value passed in is sent as POST.
        if (httpMethod == HttpRequest.HttpMethod.GET) {
            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, requestCallback);
        } else {
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, requestCallback);
        }
    }

    /**
     * Maps a reply to one callback. Example: {"result":"1"} or a reply with no result key gives
     * onSuccess. {"result":"0","msg":"x"} gives onError("0","x"). The text "abc" gives onFailure
     * with the parse message. A null or empty reply gives onFailure("empty response").
     */
    private <E> void handleResponse(Context context, String response, ApiCallback<JSONObject> callback) {
        if (response != null && response.length() > 0) {
            try {
                JSONObject obj = new JSONObject(response);
                Logger.debug("doSuccess", "jsonback:" + obj.toString());
                // optString returns "" when a key is absent, so a reply without result or msg does
                // not throw here.
                String result = obj.optString("result");
                String msg = obj.optString("msg");

                if (result.equals("1")) {
                    callback.onSuccess(obj, true);
                } else {
                    // An empty result is handled the same as "1", so replies that carry no result
                    // field at all still reach onSuccess.
                    if (result.equals("")) {
                        callback.onSuccess(obj, true);
                    } else {
                        callback.onError(result, msg);
                    }
                }
            } catch (JSONException e) {
                // Parse errors are wrapped in a new HttpException built from the parse message, so
                // callers see them on the same path as transport errors.
                e.printStackTrace();
                callback.onFailure(new HttpException(e.getMessage()), e.getMessage());
            }
        } else {
            // A null or zero-length reply never reaches JSON parsing.
            callback.onFailure(new HttpException("empty response"), "empty response");
        }
    }

    /**
     * Appends one key=value pair to a query being built. Example: ("mid","a b",true), then
     * ("nt","",false), then ("x",null,false) gives "mid=a+b&nt=&x=null". Only the first pair has
     * no leading "&", so callers pass isFirst=true once, on the first call.
     */
    public static StringBuilder appendParam(StringBuilder sb, String key,
                                            String val, boolean isFirst) {
        if (isFirst) {
            // The first value is always URL-encoded, so it must not be null, because
            // URLEncoder.encode throws NullPointerException on null.
            sb.append(key).append("=").append(URLEncoder.encode(val));
        } else {
            // Later null or empty values are not encoded. StringBuilder appends a null String as
            // the text "null" and an empty one as nothing after "=".
            if (val == null) {
                sb.append("&").append(key).append("=").append(val);
            } else if (val.equals("")) {
                sb.append("&").append(key).append("=").append(val);
            } else {
                sb.append("&").append(key).append("=")
                        .append(URLEncoder.encode(val));
            }
        }
        return sb;
    }

    /**
     * Status query for a given mid and gameId. Unlike most methods here, it takes mid from the
     * caller rather than from AppUtils; mid is the first pair and must be non-null.
     */
    public <E> void requestCmidStatus(Context context, String mid, String gameId,
                                      ApiCallback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "mid", mid, true);
        appendParam(sb, "gameid", gameId, false);
        appendParam(sb, "ver", AppUtils.version, false);
        // The whole query travels in the single msg parameter: it is translated with the message
        // key, encoded with encodeBase64, then URL-encoded so its characters are escaped for a URL
        // query.
        String url = "http://sr.appservice.example/cmidstatus/1?msg=";
        String s = sb.toString();
        s = StringCodec
                .translate(s, "YOUR_MESSAGE_KEY");
        // getBytes uses the platform default charset, so the bytes for non-ASCII values depend on
        // the device's default encoding.
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));
        sendRequest(context, url + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }


    /**
     * Location-based list query. lon is the first pair and is always encoded, so it must be
     * non-null. requireType must also be non-null, because equals is called on it.
     */
    public <E> void requestQdiByLocation(Context context, String page, String lon,
                                         String lat, String requireType, String size,
                                         ApiCallback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "lon", lon, true);
        appendParam(sb, "lat", lat, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "mid", AppUtils.mid, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);

        // size depends on requireType. "1" sends 5. "2" sends the caller's size, or
        // defaultPageSize when size is empty. "3" sends 30. Any other value sends no size pair at
        // all.
        if (requireType.equals("1")) {
            appendParam(sb, "size", "5", false);
        } else if (requireType.equals("2")) {
            // size is read only on this branch, and it must be non-null when requireType is "2".
            if (size.equals("")) {
                appendParam(sb, "size", defaultPageSize, false);
            } else {
                appendParam(sb, "size", size, false);
            }
        } else if (requireType.equals("3")) {
            appendParam(sb, "size", "30", false);
        }

        // page and the other trailing pairs always come after size, so the order of pairs in the
        // message is fixed by this sequence of calls.
        appendParam(sb, "page", page, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "requiretype", requireType, false);
        // bid is computed by AppUtils.getBid at call time, unlike the static fields read above.
        appendParam(sb, "bid", AppUtils.getBid(), false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);

        String url = "http://sr.appservice.example/qdi/?msg=";
        String s = sb.toString();
        s = StringCodec
                .translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));
        sendRequest(context, url + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    // 更新用户基本信息
    public <E> void updateUserInfo(Context context, String gender,
                               String ageSection, String fdsTotal, String wxAccount,
                               String interest, String nickname, String img,
                               String mobile, String qq, String alipay, ApiCallback<JSONObject> callback) {

        // The profile update is sent as GET, and every profile field travels inside the msg
        // parameter rather than in a request body. None of these fields is first, so a null one is
        // sent as the text "null".
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "mid", AppUtils.mid, true);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);
        appendParam(sb, "gender", gender, false);
        appendParam(sb, "age_section", ageSection, false);
        appendParam(sb, "fds_total", fdsTotal, false);
        appendParam(sb, "wx_account", wxAccount, false);
        appendParam(sb, "interest", interest, false);
        appendParam(sb, "nickname", nickname, false);
        appendParam(sb, "img", img, false);
        appendParam(sb, "mobile", mobile, false);
        appendParam(sb, "qq", qq, false);
        appendParam(sb, "alipay", alipay, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);

        // Same translate, encodeBase64 and URL-encode sequence as the other msg endpoints, with
        // the URL built inline.
        String s = sb.toString();
        s = StringCodec.translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));

        sendRequest(context, "http://sr.appservice.example/causer/1?msg=" + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    /**
     * Same query as requestQdiByLocation, including the requireType rules for size and the
     * non-null needs for lon and requireType, but sent as POST with body as a UTF-8 text entity.
     */
    public <E> void postQdiWithBody(Context context,
                                    String page, String lon, String lat, String requireType,
                                    String size, String body, ApiCallback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "lon", lon, true);
        appendParam(sb, "lat", lat, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "mid", AppUtils.mid, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);

        if (requireType.equals("1")) {
            appendParam(sb, "size", "5", false);
        } else if (requireType.equals("2")) {
            if (size.equals("")) {
                appendParam(sb, "size", defaultPageSize, false);
            } else {
                appendParam(sb, "size", size, false);
            }
        } else if (requireType.equals("3")) {
            appendParam(sb, "size", "30", false);
        }
        appendParam(sb, "page", page, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "requiretype", requireType, false);
        appendParam(sb, "bid", AppUtils.getBid(), false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);
        String url = "http://sr.appservice.example/qdi/?msg=";
        String s = sb.toString();
        s = StringCodec.translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));
        RequestParams requestParams = new RequestParams();
        try {
            // If the UTF-8 entity cannot be built, the error is only printed and the request still
            // goes out with no body.
            requestParams.setBodyEntity(new StringEntity(body, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // requestParams carries only the body; the parameters stay in the URL query.
        sendRequest(context, url + params, requestParams, callback,
                HttpRequest.HttpMethod.POST);
    }

    /**
     * Sends the caller's atype with the usual device identifiers; atype is not first, so null
     * becomes "null".
     */
    public <E> void requestCartical(Context context, String atype,
                               ApiCallback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();

        appendParam(sb, "mid", AppUtils.mid, true);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "atype", atype, false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);

        String url = "http://sr.appservice.example/cartical/1?msg=";
        String s = sb.toString();
        s = StringCodec
                .translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));
        sendRequest(context, url + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    // 用户提现申请
    public <E> void requestWithdraw(Context context,
                                     String witType, String witMoney, String mobile,
                                     String qq, String alipay, String username, ApiCallback<JSONObject> callback) {

        // Withdrawal request. The type, amount and contact fields are passed as given, with no
        // checks in this method, and null values become the text "null".
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "mid", AppUtils.mid, true);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);
        appendParam(sb, "wit_type", witType, false);
        appendParam(sb, "wit_money", witMoney, false);
        appendParam(sb, "mobile", mobile, false);
        appendParam(sb, "qq", qq, false);
        appendParam(sb, "alipay", alipay, false);
        appendParam(sb, "username", username, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);

        String s = sb.toString();
        s = StringCodec.translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));

        sendRequest(context, "http://sr.appservice.example/corder/1?msg=" + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    // 分享接口
    public <E> void requestShare(Context context, String ad, String rid,
                             String shareChannel, ApiCallback<JSONObject> callback) {
        // mid is the first pair and is always encoded. ad follows it directly, so a null ad is
        // sent as "null" rather than throwing.
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "mid", AppUtils.mid, true);
        appendParam(sb, "ad", ad, false);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);
        appendParam(sb, "rid", rid, false);
        appendParam(sb, "sharechannel", shareChannel, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);
        String url = "http://sr.appservice.example/aadshare/1?msg=";
        String s = sb.toString();
        s = StringCodec
                .translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));
        sendRequest(context, url + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    // 用户现金
    public <E> void requestMoneyAble(Context context, ApiCallback<JSONObject> callback) {
        // Identifier-only query: the callback is the only caller argument, and every value comes
        // from AppUtils.
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "mid", AppUtils.mid, true);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);
        String url = "http://sr.appservice.example/cmyablemoney/1?msg=";
        String s = sb.toString();
        s = StringCodec
                .translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));
        sendRequest(context, url + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    // 用户现金提现记录
    public <E> void requestUserWitLog(Context context, String page, ApiCallback<JSONObject> callback) {
        // Paged withdrawal log. page is sent unencoded when empty and as "null" when null.
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "mid", AppUtils.mid, true);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);
        appendParam(sb, "page", page, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);
        String url = "http://sr.appservice.example/cuserwitlog/1?msg=";
        String s = sb.toString();
        s = StringCodec
                .translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));
        sendRequest(context, url + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    // 获取用户级别
    public <E> void requestUserLevel(Context context, ApiCallback<JSONObject> callback) {
        // Identifier-only query built the same way as requestMoneyAble, sent to the Cuserlv path.
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "mid", AppUtils.mid, true);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "nt", AppUtils.networkType, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);
        String url = "http://sr.appservice.example/Cuserlv/1?msg=";
        String s = sb.toString();
        s = StringCodec
                .translate(s, "YOUR_MESSAGE_KEY");
        String params = URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));
        sendRequest(context, url + params, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    /**
     * Posts mid and the given url as form fields. Nothing goes through StringCodec, but the reply
     * still passes the result check in handleResponse.
     */
    public <E> void shortenUrl(Context context, String url,
                               final ApiCallback<JSONObject> callback) {
        String surl = "http://m.appservice.example/Cshorturl/index";
        RequestParams params = new RequestParams();
        params.addBodyParameter("mid", AppUtils.mid);
        params.addBodyParameter("url", url);

        sendRequest(context, surl, params, callback,
                HttpRequest.HttpMethod.POST);
    }

    // 结果回调
    public <E> void sendResultCallback(Context context, String pbKey,
                                   ApiCallback<JSONObject> callback) {
        // Only pbkey is sent. It is the first pair, so pbKey must be non-null.
        String url = "http://sr.appservice.example/resultcallback/1?msg=";

        StringBuilder sb = new StringBuilder();
        appendParam(sb, "pbkey", pbKey, true);
        String all = sb.toString();
        all = StringCodec.translate(all,
                "YOUR_MESSAGE_KEY");
        // Same pipeline as the other msg requests, applied in place on all and then appended to
        // url.
        all = Base64Encoder.encodeBase64(all.getBytes());
        url += URLEncoder.encode(all);
        // The final encoded URL is logged at info level as well as at debug level inside
        // sendRequest.
        Logger.info("lihua", "url:" + url);
        sendRequest(context, url, null, callback, HttpRequest.HttpMethod.GET);
    }

    /**
     * Sends a GET to a URL the caller built, unchanged: no identifiers or msg encoding are added.
     */
    public <E> void getByUrl(Context context, String url,
                         ApiCallback<JSONObject> callback) {
        sendRequest(context, url, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    /**
     * Same behaviour as getByUrl; both go straight to sendRequest.
     */
    public <E> void getByUrlAgain(Context context, String url,
                                 ApiCallback<JSONObject> callback) {
        sendRequest(context, url, null, callback,
                HttpRequest.HttpMethod.GET);
    }

    /**
     * Exchanges an OAuth authorization code for an access token at Weibo's token endpoint, posting
     * the client id and redirect URL from AppConfig as form fields. A reply without a result field
     * reaches onSuccess through the empty-result rule in handleResponse.
     */
    public <E> void requestWeiboAccessToken(Context context, String code,
                                   final ApiCallback<JSONObject> callback) {
        String url = "https://api.weibo.com/oauth2/access_token?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("client_id", AppConfig.clientId);
        params.addBodyParameter("client_secret", AppConfig.appSecret);
        params.addBodyParameter("grant_type", "authorization_code");
        params.addBodyParameter("redirect_uri", AppConfig.redirectUrl);
        params.addBodyParameter("code", code);

        sendRequest(context, url, params, callback, HttpRequest.HttpMethod.POST);
    }

    /**
     * Posts a Weibo status using the access token stored in PrefUtils. picPath is looked up
     * through getBitmapFileFromDiskCache rather than opened directly.
     */
    public <E> void uploadWeiboStatus(Context context, String status,
                                     String picPath,
                                     final ApiCallback<JSONObject> callback) {
        String url = "https://upload.api.weibo.com/2/statuses/upload.json";
        RequestParams params = new RequestParams();
        params.addBodyParameter("access_token", PrefUtils.getWbAccessToken());
        params.addBodyParameter("status", status);

        File file = BitmapUtilsHolder.getBitmapUtils(context).getBitmapFileFromDiskCache(picPath);
        // When no cached file comes back, the status is posted as text only, without a pic field.
        if (file != null) {
            params.addBodyParameter("pic", file);
        }

        sendRequest(context, url, params, callback, HttpRequest.HttpMethod.POST);
    }

    /**
     * Feedback is sent as a JSON body rather than a msg query. The body is translated with a
     * separate body key and posted as UTF-8 text.
     */
    public <E> void submitFeedback(Context context, String content,
                               final ApiCallback<JSONObject> callback) {
        String url = "http://api.backend.example/apiv1.0/feedback/add";
        // unionid is always sent empty, and userid comes from PrefUtils.
        JSONObject json = new JSONObject();
        try {
            json.put("unionid", "");
            json.put("mid", AppUtils.mid);
            json.put("ua", AppUtils.userAgent);
            json.put("content", content);
            json.put("apiver", "2.0");
            json.put("mac", AppUtils.mac);
            json.put("userid", PrefUtils.getUserId());
        } catch (JSONException e) {
            // A failing put is only printed, and the JSON built up to that point is still sent.
            e.printStackTrace();
        }

        String s = json.toString();
        // The whole JSON text is translated here. It is not Base64- or URL-encoded, because it
        // travels in the body and not in the URL.
        s = StringCodec
                .translate(s, "YOUR_BODY_KEY");
        RequestParams params = new RequestParams();

        try {
            params.setBodyEntity(new StringEntity(s, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The translated text is the entire POST body; the URL carries no parameters.
        sendRequest(context, url, params, callback, HttpRequest.HttpMethod.POST);
    }

    /**
     * Same JSON-body pipeline as submitFeedback, with the contact and amount fields added, sent to
     * the posts endpoint.
     */
    public <E> void publishNeed(Context context, String userName, String phone,
                         String companyName, String money,
                         final ApiCallback<JSONObject> callback) {
        String url = "http://api.backend.example/apiv1.0/posts/add";
        JSONObject json = new JSONObject();
        try {
            json.put("unionid", "");
            json.put("mid", AppUtils.mid);
            json.put("ua", AppUtils.userAgent);
            json.put("userName", userName);
            json.put("phone", phone);
            json.put("companyName", companyName);
            json.put("money", money);
            json.put("apiver", "2.0");
            json.put("mac", AppUtils.mac);
            json.put("userid", PrefUtils.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s = json.toString();
        s = StringCodec.translate(s, "YOUR_BODY_KEY");
        RequestParams params = new RequestParams();
        try {
            params.setBodyEntity(new StringEntity(s, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sendRequest(context, url, params, callback, HttpRequest.HttpMethod.POST);
    }

    /**
     * Paged cash log. Unlike the other msg queries it also sends os=android, and size is passed
     * through as given, with no default.
     */
    public <E> void requestCashLog(Context context, String page, String size,
                               final ApiCallback<JSONObject> callback) {
        String url = "http://sr.appservice.example/Ccashlog/1?msg=";
        StringBuilder sb = new StringBuilder();
        appendParam(sb, "mid", AppUtils.mid, true);
        appendParam(sb, "ua", AppUtils.userAgent, false);
        appendParam(sb, "ver", AppUtils.version, false);
        appendParam(sb, "udid", AppUtils.udid, false);
        appendParam(sb, "page", page, false);
        appendParam(sb, "size", size, false);
        appendParam(sb, "mac", AppUtils.mac, false);
        appendParam(sb, "gameid", AppUtils.gameId, false);
        appendParam(sb, "nt", AppUtils.networkType, false);
        appendParam(sb, "apiver", "2.0", false);
        appendParam(sb, "bid", AppUtils.getBid(), false);
        appendParam(sb, "os", "android", false);
        appendParam(sb, "idfa", "", false);
        appendParam(sb, "idfv", "", false);

        String s = sb.toString();
        s = StringCodec.translate(s, "YOUR_MESSAGE_KEY");
        url += URLEncoder.encode(Base64Encoder.encodeBase64(s.getBytes()));

        sendRequest(context, url, null, callback, HttpRequest.HttpMethod.GET);
    }

    /**
     * Callback contract for every request here. The library's start and loading events arrive as
     * onStart and onProgress, and the reply then ends in onSuccess, onError or onFailure.
     */
    public static abstract class ApiCallback<E> {

        /**
         * Optional hooks with empty bodies, so subclasses override only what they need.
         */
        public void onStart() {
        }

        public void onProgress(long total, long current, boolean isUploading) {
        }

        /**
         * data is the whole parsed reply object, not one field of it. handleResponse passes true
         * for isFromCache in both of its success branches.
         */
        public abstract void onSuccess(E data, boolean isFromCache);

        /**
         * code is the result string when it is neither "1" nor empty, and msg is the reply's msg
         * value, or "" when it is absent.
         */
        public abstract void onError(String code, String msg);

        /**
         * Called for transport errors from the library and for empty or unparsable replies from
         * handleResponse, with the message also given in s.
         */
        public abstract void onFailure(HttpException e, String s);

    }
}
