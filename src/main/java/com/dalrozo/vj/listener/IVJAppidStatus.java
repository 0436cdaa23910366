/*
 * Callback that receives the init outcome as one of IVJAPI's VJ_ status codes.
 */
package com.dalrozo.vj.listener;

public interface IVJAppidStatus {
    /**
     * 返回初始化appid状态接口
     * appidStatus  -1  error; 0 无效       1   有效;
     */
    void appidStatus(int status);
}
