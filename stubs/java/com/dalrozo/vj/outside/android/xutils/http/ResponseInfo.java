// Stands in for xUtils' ResponseInfo: the body of a finished request.
package com.dalrozo.vj.outside.android.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
