/*
 * Base class for the DataBean payloads of CompareResultBean, CreateSetResultBean and
 * MatchNResultBean, holding the error code ec they inherit.
 */
package com.dorviria.xscan.certi.bean;

import android.support.annotation.Keep;

/**
 * 人脸何证系统返回数据类的基类
 */
@Keep
public class BaseDataBean {
    /**
     * 错误码
     */
    private int ec;

    public int getEc() {
        return ec;
    }

    public void setEc(int ec) {
        this.ec = ec;
    }
}
