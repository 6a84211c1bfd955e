/* Stand-in for the NetEase IM SDK's InvocationFuture: a pending request result; in this stand-in the result is known in memory and handed over as soon as a callback is set (stubs/, not the real SDK). */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
