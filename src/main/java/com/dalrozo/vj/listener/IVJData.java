/*
 * Callback pair for data and share requests: succee gets the result JSON, and fault gets a code
 * and a message.
 */
package com.dalrozo.vj.listener;

import org.json.JSONObject;

public interface IVJData {
    /**
     * 请求信息的成功返回
     */
    void succee(JSONObject data);

    /**
     * 请求信息的失败返回
     */
    void fault(String code, String message);
}
