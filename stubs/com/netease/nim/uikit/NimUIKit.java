/* Stand-in for the NetEase UI kit's NimUIKit: opens the one-to-one chat screen (stubs/, not the real SDK). */
package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;

public final class NimUIKit {

    private NimUIKit() {
    }

    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra("account", account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
