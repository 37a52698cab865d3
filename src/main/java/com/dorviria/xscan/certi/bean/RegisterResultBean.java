package com.dorviria.xscan.certi.bean;

import android.support.annotation.Keep;

@Keep
public class RegisterResultBean extends ResultBean<RegisterResultBean.DataBean> {
    /**
     * Payload of a registration: the id of the new person.
     */
    @Keep
    public static class DataBean extends BaseDataBean {
        private String personId;

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }
    }
}
