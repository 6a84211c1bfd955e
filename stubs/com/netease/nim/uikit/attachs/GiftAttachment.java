/* Stand-in for the UI kit's GiftAttachment: a gift sent inside a chat message (stubs/, not the real SDK). */
package com.netease.nim.uikit.attachs;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAttachment implements MsgAttachment {
    private int money;
    private int number;
    private String title;
    private String from;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = new JSONObject();
            json.put("money", money);
            json.put("number", number);
            json.put("title", title == null ? JSONObject.NULL : title);
            json.put("from", from == null ? JSONObject.NULL : from);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
