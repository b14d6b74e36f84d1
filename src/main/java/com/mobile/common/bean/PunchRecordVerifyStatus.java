/*
 * Review outcome of a punch record; each constant carries a Chinese description.
 */
package com.mobile.common.bean;

public enum PunchRecordVerifyStatus {
    Verified("审核通过"),
    PassFailure("审核未通过");

    private final String desc;
    PunchRecordVerifyStatus(String desc) {
        this.desc = desc;
    }
}
