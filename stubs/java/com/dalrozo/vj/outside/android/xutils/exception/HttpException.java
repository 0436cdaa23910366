// Stands in for xUtils' HttpException: a failed request (I/O error or non-2xx status).
package com.dalrozo.vj.outside.android.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
