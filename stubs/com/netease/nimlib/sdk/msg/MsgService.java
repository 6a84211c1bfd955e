/* Stand-in for the NetEase IM SDK's MsgService: sends messages; this stand-in only keeps them in memory (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgService {
    void sendMessage(IMMessage msg, boolean resend);

    /** Test hook: the messages sent so far, oldest first. */
    List<IMMessage> getSentMessages();
}
