package com.dorviria.xscan.certi.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UploadResultBean extends ResultBean<UploadResultBean.DataBean> {
    /**
     * Payload of an upload: the guids of the stored images, in upload order.
     */
    @Keep
    public static class DataBean extends BaseDataBean {
        private List<String> guids;

        public List<String> getGuids() {
            return guids;
        }

        public void setGuids(List<String> guids) {
            this.guids = guids;
        }
    }
}
