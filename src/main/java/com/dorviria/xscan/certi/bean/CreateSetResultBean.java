/*
 * Result type whose DataBean payload, passed to ResultBean as its type argument, holds a setId
 * string next to the inherited error code ec.
 */
package com.dorviria.xscan.certi.bean;

import android.support.annotation.Keep;

@Keep
public class CreateSetResultBean extends ResultBean<CreateSetResultBean.DataBean> {
    @Keep
    public static class DataBean extends BaseDataBean{
        private String setId;

        public String getSetId() {
            return setId;
        }

        public void setSetId(String setId) {
            this.setId = setId;
        }
    }
}
