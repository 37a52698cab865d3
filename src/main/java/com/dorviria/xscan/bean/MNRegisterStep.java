/*
 * Steps of the registration flow: none, then front and non-front capture, each followed by a done
 * state.
 */
package com.dorviria.xscan.bean;

import android.support.annotation.Keep;

/**
 * 注册流程的步骤
 */
@Keep
public enum MNRegisterStep {
    MN_REGISTER_STEP_NONE,
    MN_REGISTER_STEP_FRONT,
    MN_REGISTER_STEP_FRONT_DONE,
    MN_REGISTER_STEP_UNFRONT,
    MN_REGISTER_STEP_UNFRONT_DONE
}
