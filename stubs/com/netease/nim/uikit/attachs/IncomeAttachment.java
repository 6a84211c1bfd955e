/* Stand-in for the UI kit's IncomeAttachment: tells the receiver its income changed (stubs/, not the real SDK). */
package com.netease.nim.uikit.attachs;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeAttachment implements MsgAttachment {
    private int income;

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("income", income).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
