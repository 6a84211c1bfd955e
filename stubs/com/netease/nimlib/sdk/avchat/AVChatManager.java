/* Stand-in for the NetEase AV SDK's AVChatManager: remembers video render bindings, parameters and control commands in memory (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoRender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AVChatManager {

    private static final AVChatManager INSTANCE = new AVChatManager();

    private AVChatVideoRender localRender;
    private final Map<String, AVChatVideoRender> remoteRenders = new HashMap<>();
    private AVChatParameters parameters;
    private final List<ControlCommand> sentCommands = new ArrayList<>();

    private AVChatManager() {
    }

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean setParameters(AVChatParameters parameters) {
        if (parameters == null) {
            return false;
        }
        this.parameters = parameters;
        return true;
    }

    /** Binds (or with a null render unbinds) the local camera preview. */
    public synchronized boolean setupLocalVideoRender(AVChatVideoRender render, boolean mirror, int scalingType) {
        localRender = render;
        return true;
    }

    /** Binds (or with a null render unbinds) the video of a remote account. */
    public synchronized boolean setupRemoteVideoRender(String account, AVChatVideoRender render, boolean mirror,
                                                       int scalingType) {
        if (account == null) {
            return false;
        }
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
        return true;
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        synchronized (this) {
            sentCommands.add(new ControlCommand(chatId, command));
        }
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /** Test hook: the render bound as local preview, or null. */
    public synchronized AVChatVideoRender getLocalRender() {
        return localRender;
    }

    /** Test hook: the render bound to this remote account, or null. */
    public synchronized AVChatVideoRender getRemoteRender(String account) {
        return remoteRenders.get(account);
    }

    /** Test hook: the parameters last set, or null. */
    public synchronized AVChatParameters getParameters() {
        return parameters;
    }

    /** Test hook: the control commands sent so far, oldest first. */
    public synchronized List<ControlCommand> getSentCommands() {
        return Collections.unmodifiableList(new ArrayList<>(sentCommands));
    }

    /** Test hook: forgets all bindings, parameters and commands. */
    public synchronized void reset() {
        localRender = null;
        remoteRenders.clear();
        parameters = null;
        sentCommands.clear();
    }

    /** One control command as sent by sendControlCommand. */
    public static final class ControlCommand {
        private final long chatId;
        private final byte command;

        ControlCommand(long chatId, byte command) {
            this.chatId = chatId;
            this.command = command;
        }

        public long getChatId() {
            return chatId;
        }

        public byte getCommand() {
            return command;
        }

        @Override
        public String toString() {
            return "ControlCommand(" + chatId + ", " + command + ")";
        }
    }
}
