// Stands in for xUtils' HttpUtils: sends a request with HttpURLConnection on a background thread.
package com.dalrozo.vj.outside.android.xutils;

import android.os.Handler;
import android.os.Looper;

import com.dalrozo.vj.outside.android.xutils.exception.HttpException;
import com.dalrozo.vj.outside.android.xutils.http.RequestParams;
import com.dalrozo.vj.outside.android.xutils.http.ResponseInfo;
import com.dalrozo.vj.outside.android.xutils.http.callback.RequestCallBack;
import com.dalrozo.vj.outside.android.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Empty here, so nothing is cached; in xUtils this sets how long its HTTP cache keeps GET
     * responses.
     */
    public void configCurrentHttpCacheExpiry(long cacheExpiry) {
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(method, url, params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
        // Unlike xUtils, a non-empty vj.server system property replaces the scheme, host and port
        // of each URL, keeping its path and query.
        String server = System.getProperty("vj.server");
        if (server != null && server.length() > 0) {
            url = server.replaceAll("/+$", "") + new URL(url).getFile();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST && params != null) {
                params.writeTo(conn);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
