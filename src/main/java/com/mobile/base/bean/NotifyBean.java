/*
 * Carries one notification: a type string plus untyped data and flag payloads that receivers must
 * cast themselves. The constructors set the type alone, type with data, or nothing; the flag can
 * only be set through its setter, so it stays null until then.
 */
package com.mobile.base.bean;

public class NotifyBean {

    private String notifyType;
    private Object notifyData;
    private Object notifyFlag;

    public Object getNotifyData() {
        return notifyData;
    }

    public Object getNotifyFlag() {
        return notifyFlag;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyData(Object notifyData) {
        this.notifyData = notifyData;
    }

    public void setNotifyFlag(Object notifyFlag) {
        this.notifyFlag = notifyFlag;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public NotifyBean(String notifyType) {
        this.notifyType = notifyType;
    }

    public NotifyBean(String notifyType, Object notifyData) {
        this.notifyType = notifyType;
        this.notifyData = notifyData;
    }

    public NotifyBean() {
    }

}
