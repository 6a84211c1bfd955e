/* Stand-in for the NetEase AV SDK's AVChatCallback: the result of an audio/video call operation (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
