// Stand-in for the MobVista SDK (an ad SDK, not rebuilt): builds a request's parameters; subclasses add theirs.
package com.mobvista.msdk.base.net.request;

import android.content.Context;

public abstract class BaseParamsBuilder {
    protected Context context;

    public BaseParamsBuilder(Context context, int requestType) {
        this.context = context;
    }

    protected abstract void addParams(RequestParams params);

    /** The parameters of one request, as the SDK's network layer asks for them. */
    public RequestParams build() {
        RequestParams params = new RequestParams();
        addParams(params);
        return params;
    }
}
