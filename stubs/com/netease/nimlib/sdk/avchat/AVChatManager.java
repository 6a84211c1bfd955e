/* Stand-in for the NetEase AV SDK's AVChatManager: keeps the current call, video render bindings and
 * control commands in memory, and lets a run play the other side of a call (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatEvent;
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
    private final List<ControlCommand> sentCommands = new ArrayList<>();
    /** Stands for the round trip to the AV server: answers come this much later, on the main thread. */
    private static final long SIGNAL_DELAY_MS = 50;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Observer<AVChatEvent>> observers = new ArrayList<>();
    private AVChatData currentCall;
    private long nextChatId = 1;
    private int cameraSwitches;

    private AVChatManager() {
    }

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean setParameters(AVChatParameters parameters) {
        if (parameters == null) {
            return false;
        }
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

    public synchronized void observeCallEvents(Observer<AVChatEvent> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** Places a call to the account; the callback gets the call's data. */
    public void call(String account, AVChatCallback<AVChatData> callback) {
        AVChatData data;
        synchronized (this) {
            data = new AVChatData(nextChatId++, account);
            currentCall = data;
        }
        answer(callback, data);
    }

    public void accept(long chatId, AVChatCallback<Void> callback) {
        answer(callback, null);
    }

    public void hangUp(long chatId, AVChatCallback<Void> callback) {
        synchronized (this) {
            currentCall = null;
        }
        answer(callback, null);
    }

    public synchronized void switchCamera() {
        cameraSwitches++;
    }

    private <T> void answer(AVChatCallback<T> callback, T result) {
        if (callback != null) {
            main.postDelayed(() -> callback.onSuccess(result), SIGNAL_DELAY_MS);
        }
    }

    /** The other side: the account calls this device. */
    public void receiveCall(String fromAccount) {
        synchronized (this) {
            currentCall = new AVChatData(nextChatId++, fromAccount);
        }
        deliver(AVChatEvent.Type.INCOMING_CALL, (byte) 0);
    }

    /** The other side: the callee accepts the current call. */
    public void peerAccepts() {
        deliver(AVChatEvent.Type.CALLEE_ACCEPTED, (byte) 0);
    }

    /** The other side: the peer hangs up the current call. */
    public void peerHangsUp() {
        deliver(AVChatEvent.Type.PEER_HUNG_UP, (byte) 0);
        synchronized (this) {
            currentCall = null;
        }
    }

    /** The other side: the peer sends a control command, as sendControlCommand does. */
    public void peerSendsControl(byte command) {
        deliver(AVChatEvent.Type.CONTROL, command);
    }

    private void deliver(AVChatEvent.Type type, byte command) {
        List<Observer<AVChatEvent>> targets;
        AVChatEvent event;
        synchronized (this) {
            targets = new ArrayList<>(observers);
            event = new AVChatEvent(type, currentCall, command);
        }
        main.post(() -> {
            for (Observer<AVChatEvent> observer : targets) {
                observer.onEvent(event);
            }
        });
    }

    /** Test hook: the call in progress, or null. */
    public synchronized AVChatData getCurrentCall() {
        return currentCall;
    }

    /** Test hook: how often the camera was switched. */
    public synchronized int getCameraSwitches() {
        return cameraSwitches;
    }

    /** Test hook: the render bound as local preview, or null. */
    public synchronized AVChatVideoRender getLocalRender() {
        return localRender;
    }

    /** Test hook: the render bound to this remote account, or null. */
    public synchronized AVChatVideoRender getRemoteRender(String account) {
        return remoteRenders.get(account);
    }


    /** Test hook: the control commands sent so far, oldest first. */
    public synchronized List<ControlCommand> getSentCommands() {
        return Collections.unmodifiableList(new ArrayList<>(sentCommands));
    }

    /** Test hook: forgets the call, all bindings, commands and observers. */
    public synchronized void reset() {
        currentCall = null;
        observers.clear();
        cameraSwitches = 0;
        localRender = null;
        remoteRenders.clear();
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

    }
}
