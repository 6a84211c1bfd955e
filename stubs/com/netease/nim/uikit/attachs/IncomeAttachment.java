/* Stand-in for the UI kit's IncomeAttachment: tells the receiver its income changed (stubs/, not the real SDK). */
package com.netease.nim.uikit.attachs;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class IncomeAttachment implements MsgAttachment {
}
