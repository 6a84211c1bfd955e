/* Stand-in for the NetEase IM SDK's NIMClient: hands out one in-memory service per interface (MsgService, MsgServiceObserve, UserService) (stubs/, not the real SDK). */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NIMClient {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(MsgService.class, new MsgServiceImpl());
        SERVICES.put(MsgServiceObserve.class, new MsgServiceObserveImpl());
        SERVICES.put(UserService.class, new UserServiceImpl());
    }

    private NIMClient() {
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("No such service: " + clazz);
        }
        return clazz.cast(service);
    }

    private static final class MsgServiceImpl implements MsgService {
        private final List<IMMessage> sent = new ArrayList<>();

        @Override
        public synchronized void sendMessage(IMMessage msg, boolean resend) {
            if (msg == null) {
                throw new IllegalArgumentException("msg == null");
            }
            sent.add(msg);
        }

        @Override
        public synchronized List<IMMessage> getSentMessages() {
            return Collections.unmodifiableList(new ArrayList<>(sent));
        }
    }

    private static final class MsgServiceObserveImpl implements MsgServiceObserve {
        private final List<Observer<List<IMMessage>>> observers = new CopyOnWriteArrayList<>();
        private Handler mainHandler;

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            if (observer == null) {
                return;
            }
            if (register) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            } else {
                observers.remove(observer);
            }
        }

        @Override
        public void receive(List<IMMessage> messages) {
            if (messages == null) {
                return;
            }
            final List<IMMessage> copy = Collections.unmodifiableList(new ArrayList<>(messages));
            handler().post(new Runnable() {
                @Override
                public void run() {
                    for (Observer<List<IMMessage>> observer : observers) {
                        observer.onEvent(copy);
                    }
                }
            });
        }

        @Override
        public int observerCount() {
            return observers.size();
        }

        private synchronized Handler handler() {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    private static final class UserServiceImpl implements UserService {
        private final Map<String, NimUserInfo> users = new ConcurrentHashMap<>();

        @Override
        public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
            final List<NimUserInfo> found = new ArrayList<>();
            if (accounts != null) {
                for (String account : accounts) {
                    NimUserInfo info = account == null ? null : users.get(account);
                    if (info != null) {
                        found.add(info);
                    }
                }
            }
            return new InvocationFuture<List<NimUserInfo>>() {
                @Override
                public void setCallback(RequestCallback<List<NimUserInfo>> callback) {
                    if (callback != null) {
                        callback.onSuccess(found);
                    }
                }
            };
        }

        @Override
        public void putUserInfo(NimUserInfo info) {
            if (info == null || info.getAccount() == null) {
                throw new IllegalArgumentException("user info needs an account");
            }
            users.put(info.getAccount(), info);
        }
    }
}
