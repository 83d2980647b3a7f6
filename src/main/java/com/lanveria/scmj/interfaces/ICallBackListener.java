package com.lanveria.scmj.interfaces;

/**
 * @Title: ICallBackListener.java
 * @Description: 表示各种状态回掉的接口
 */
public interface ICallBackListener {
    /**
     * @Title: onAbort
     * @Description: 回调中止的方法
     * @return void 返回类型
     */
    public void onAbort(String action);

    /**
     * @Title: onFailed
     * @Description: 回调失败的方法
     * @return void 返回类型
     */
    public void onFailed();
    
    /**
     * @Title: onJsonError
     * @Description: 回调Json异常的方法
     * @return void 返回类型
     */
    public void onJsonError(String code);

    /**
     * @Title: onNetWorkError
     * @Description: 网络错误回调
     * @param code
     * @return void 返回类型
     */
    public void onNetWorkError(String code);

    /**
     * @Title: onUserDefineError
     * @Description: 用户地定义错误
     * @param code
     * @return void 返回类型
     */
    public void onUserDefineError(int code, String action);

    /**
     * @Title: onSucceed
     * @Description: 执行内容成功结束，回调这个结束
     * @return void 返回类型
     */
    public void onSucceed();
}
