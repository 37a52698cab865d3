/*
 * Base for builders that hold a RequestParams and turn it into a RequestCall, with each subclass
 * choosing the AbstractRequest type in build. setRequestParams replaces the params used by any
 * later build call.
 */
package com.dorviria.scan.net.http.builder;

import com.dorviria.scan.net.http.params.RequestParams;
import com.dorviria.scan.net.http.request.RequestCall;

/**
 * <p> 请求参数生成器 </p>
 */

public abstract class AbstractRequestBuilder <T extends AbstractRequestBuilder> {

    protected RequestParams requestParams;

    public AbstractRequestBuilder(RequestParams params) {
        this.requestParams = params;
    }

    public void setRequestParams(RequestParams params) {
        this.requestParams = params;
    }

    /**
     * 构造器模式，目的是构造各种不同的请求类型  get、post、filepost...
     * @return
     */
    public abstract RequestCall build();

}
