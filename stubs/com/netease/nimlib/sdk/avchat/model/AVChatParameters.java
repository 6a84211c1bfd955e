/* Stand-in for the NetEase AV SDK's AVChatParameters: a key/value set of call settings (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

public class AVChatParameters {
    public static final String KEY_VIDEO_FRAME_FILTER = "video_frame_filter";

    private final Map<String, Boolean> booleans = new HashMap<>();

    public synchronized void setBoolean(String key, boolean value) {
        booleans.put(key, value);
    }
}
