/* Stand-in for the NetEase AV SDK's call notifications, one type for all of them: an incoming call, the
 * callee's accept, the peer's hang-up and the peer's control commands (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat.model;

public final class AVChatEvent {
    public enum Type { INCOMING_CALL, CALLEE_ACCEPTED, PEER_HUNG_UP, CONTROL }

    private final Type type;
    private final AVChatData chatData;
    private final byte controlCommand;

    public AVChatEvent(Type type, AVChatData chatData, byte controlCommand) {
        this.type = type;
        this.chatData = chatData;
        this.controlCommand = controlCommand;
    }

    public Type getType() {
        return type;
    }

    public AVChatData getChatData() {
        return chatData;
    }

    public byte getControlCommand() {
        return controlCommand;
    }
}
