/* Stand-in for the NetEase IM SDK's MsgAttachment: the custom payload of a message (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
