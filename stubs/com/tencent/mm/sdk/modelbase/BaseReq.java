/* Stand-in for the WeChat SDK's BaseReq: a request sent to the WeChat app (stubs/, not the real SDK). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
