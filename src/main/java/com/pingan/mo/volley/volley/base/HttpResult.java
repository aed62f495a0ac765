package com.pingan.mo.volley.volley.base;

public abstract class HttpResult<T> {

    /**
     * 返回的是 对象，代表正确返回
     *
     * @param object
     */
    public abstract void onSuccess(T object);

    /**
     *返回的是  错误信息
     *
     * @param httpError
     */
    public void onError(HttpError httpError) {

    }

    /**
     * **返回的包含其他信息（msg）  错误信息
     *
     * @param httpError
     * @param msg
     */
    public void onError(HttpError httpError, String msg) {
        // The message is written into the error before dispatch. A null error still reaches
        // onError(HttpError) unchanged.
        if (null != httpError) {
            httpError.setMessage(msg);
        }
        onError(httpError);
    }


}
