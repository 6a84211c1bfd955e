/*
 * Receives WeChat's callback intent and hands it to the WeChat SDK, which reports the answer
 * through onResp. A successful sign-in answer becomes a WechatAuthEvent on the default EventBus.
 * Requests and all other answers are dropped.
 */
package com.mijian.main.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import unnamed.WechatAuthEvent
import unnamed.WechatConfig

/**
 * WeChat starts this screen with the answer to a sign-in request; the code goes on to
 * WechatLoginHandler as a WechatAuthEvent.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, WechatConfig.appId).handleIntent(intent, this)
        // The screen only relays the answer, so it closes as soon as handleIntent returns.
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(WechatAuthEvent(resp.code, resp.state, resp.transaction))
        }
    }
}
