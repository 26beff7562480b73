package com.quaranex.entity;

/**
 * One queued outgoing message: the number and the text to send.
 */
public class SendSmsParam {

    private String Phone;
    private String Content;

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String sPhone) {
        this.Phone = sPhone;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String sContent) {
        this.Content = sContent;
    }
}
