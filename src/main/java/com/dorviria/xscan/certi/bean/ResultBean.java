package com.dorviria.xscan.certi.bean;

import android.support.annotation.Keep;

/**
 * Reply of the face service: a top-level code and the payload of the call.
 */
@Keep
public class ResultBean<T extends BaseDataBean> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
