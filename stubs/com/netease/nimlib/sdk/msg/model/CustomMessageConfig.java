/* Stand-in for the NetEase IM SDK's CustomMessageConfig: per-message push options (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig {
    public boolean enablePush = true;
    public boolean enablePushNick = true;
}
