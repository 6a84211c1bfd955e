/* Stand-in for the NetEase IM SDK's RequestCallback: the result of an asynchronous request (stubs/, not the real SDK). */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
