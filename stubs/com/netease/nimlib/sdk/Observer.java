/* Stand-in for the NetEase IM SDK's Observer: a listener for events pushed by the SDK (stubs/, not the real SDK). */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
