/* Stand-in for the NetEase AV SDK's AVChatData: one call's id and the other party's account (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat.model;

public final class AVChatData {
    private final long chatId;
    private final String account;

    public AVChatData(long chatId, String account) {
        this.chatId = chatId;
        this.account = account;
    }

    public long getChatId() {
        return chatId;
    }

    public String getAccount() {
        return account;
    }
}
