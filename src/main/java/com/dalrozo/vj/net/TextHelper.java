/*
 * Returns the request's JSON text by calling its toJson method.
 */
package com.dalrozo.vj.net;

import com.dalrozo.vj.model.BdSdkRequest;

public class TextHelper {
    public static String textOf(BdSdkRequest req) {
        return req.toJson();
    }
}
