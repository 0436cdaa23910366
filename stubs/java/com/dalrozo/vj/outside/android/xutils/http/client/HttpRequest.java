// Stands in for xUtils' HttpRequest: only its method enum is used.
package com.dalrozo.vj.outside.android.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod { GET, POST }
}
