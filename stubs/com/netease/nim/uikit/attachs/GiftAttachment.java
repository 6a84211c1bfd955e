/* Stand-in for the UI kit's GiftAttachment: a gift sent inside a chat message (stubs/, not the real SDK). */
package com.netease.nim.uikit.attachs;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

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

    public void setFrom(String from) {
        this.from = from;
    }
}
