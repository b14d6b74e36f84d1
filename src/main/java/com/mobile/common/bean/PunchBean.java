/*
 * Result of a punch: the record id and a warning flag.
 */
package com.mobile.common.bean;

public class PunchBean {

    private Integer punchRecordId;
    private Boolean warn;

    public Integer getPunchRecordId() {
        return punchRecordId;
    }

    /**
     * Boolean.TRUE.equals turns a missing null flag into false, so this getter never throws on
     * unboxing.
     */
    public boolean getWarn() {
        return Boolean.TRUE.equals(warn);
    }

    public void setPunchRecordId(Integer punchRecordId) {
        this.punchRecordId = punchRecordId;
    }

    public void setWarn(Boolean warn) {
        this.warn = warn;
    }
}
