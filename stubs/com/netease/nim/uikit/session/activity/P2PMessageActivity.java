/* Stand-in for the NetEase UI kit's P2PMessageActivity: a bare screen; the SDK's chat UI is not rebuilt (stubs/, not the real SDK). */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;

public class P2PMessageActivity extends Activity {
}
