/* Stand-in for the NetEase IM SDK's IMMessage: one chat message held in memory (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class IMMessage {
    private final String sessionId;
    private final String content;
    private final MsgAttachment attachment;

    public IMMessage(String sessionId, String content, MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.content = content;
        this.attachment = attachment;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getContent() {
        return content;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }
}
