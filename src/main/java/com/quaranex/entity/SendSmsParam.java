package com.quaranex.entity;

/**
 * One queued outgoing message; getContent and setContent read and write the Context field.
 */
public class SendSmsParam {

    private String Phone;
    private String Context;

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String sPhone) {
        this.Phone = sPhone;
    }

    public String getContent() {
        return Context;
    }

    public void setContent(String sContext) {
        this.Context = sContext;
    }
}
