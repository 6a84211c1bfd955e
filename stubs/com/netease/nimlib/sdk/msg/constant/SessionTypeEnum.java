/* Stand-in for the NetEase IM SDK's SessionTypeEnum: kind of conversation (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P,
    Team
}
