/*
 * Stand-in for the WeChat SDK's WXAPIFactory: creates an IWXAPI whose "WeChat app" is played on this
 * device. A sign-in request is answered at once by starting <package>.wxapi.WXEntryActivity with a
 * SendAuth.Resp whose code is "<account>-<hex nanoTime>", account being the system property
 * "wechat.account" (default "wxid_local") (stubs/, not the real SDK).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    private static final String EXTRA_AUTH_RESP = "wxstub_auth_resp";
    private static final String EXTRA_ERR_CODE = "wxstub_auth_resp_err_code";
    private static final String EXTRA_CODE = "wxstub_auth_resp_code";
    private static final String EXTRA_STATE = "wxstub_auth_resp_state";
    private static final String EXTRA_TRANSACTION = "wxstub_auth_resp_transaction";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context);
    }

    private static final class LocalWXAPI implements IWXAPI {
        private final Context context;
        private volatile boolean registered;

        LocalWXAPI(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty()) {
                return false;
            }
            registered = true;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Req authReq = (SendAuth.Req) req;
            String account = System.getProperty("wechat.account", "wxid_local");
            String code = account + "-" + Long.toHexString(System.nanoTime());

            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_AUTH_RESP, true);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, code);
            intent.putExtra(EXTRA_STATE, authReq.state);
            intent.putExtra(EXTRA_TRANSACTION, authReq.transaction);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.getBooleanExtra(EXTRA_AUTH_RESP, false)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            if (handler != null) {
                handler.onResp(resp);
            }
            return true;
        }
    }
}
