package com.dorviria.xscan.bean;

import android.support.annotation.Keep;

/**
 * 自定义注册过程中，产生的{@link MNImage}信息，若错误代码不为零则表示目前抠图未成功。
 */
@Keep
public class CodeMNImage extends MNImage {
    //非0值，表示当前图片生成失败的错误原因。
    public int errorCode;
}
