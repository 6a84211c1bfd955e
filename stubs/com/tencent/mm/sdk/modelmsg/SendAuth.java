/* Stand-in for the WeChat SDK's SendAuth: the sign-in (authorization code) request and its answer (stubs/, not the real SDK). */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    /** Type number this stand-in gives sign-in requests and answers. */
    private static final int TYPE_SEND_AUTH = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE_SEND_AUTH;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE_SEND_AUTH;
        }
    }
}
