/* Stand-in for the NetEase AV SDK's AVChatVideoRender: the surface a video stream is drawn on (stubs/, not the real SDK). */
package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.view.SurfaceView;

public class AVChatVideoRender extends SurfaceView {
    public AVChatVideoRender(Context context) {
        super(context);
    }
}
