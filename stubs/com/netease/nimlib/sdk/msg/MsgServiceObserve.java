/* Stand-in for the NetEase IM SDK's MsgServiceObserve: registers observers for incoming messages (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** Test hook: delivers incoming messages to every registered observer on the main thread. */
    void receive(List<IMMessage> messages);

    /** Test hook: how many observers are registered. */
    int observerCount();
}
