/*
 * Describes one punch record for paged lists: worksite identity and address, start and end times,
 * start and end addresses, warning flags and review status. Only the two address getters
 * substitute an empty string for null; every other getter returns the raw value, so callers must
 * null-check it. toSiteBean copies the three worksite fields into a new SiteBean.
 */
package com.mobile.common.bean;

import com.google.gson.annotations.JsonAdapter;
import com.mobile.punch.bean.DatetimeTypeAdapter;

import org.joda.time.DateTime;

public class PunchRecordBean extends PageDataBean {

    private Integer id;
    /**
     * Primitive, so it reads 0 when the value is never set, unlike the nullable wrapper fields.
     */
    private int position;
    private Integer worksiteId;
    private String worksiteName;
    private String worksiteAddress;
    /**
     * Both timestamps go through DatetimeTypeAdapter via Gson's JsonAdapter annotation instead of
     * Gson's default handling.
     */
    @JsonAdapter(DatetimeTypeAdapter.class)
    private DateTime startAt;
    @JsonAdapter(DatetimeTypeAdapter.class)
    private DateTime endAt;
    private String startAdr;
    private String endAdr;
    private Boolean warn;
    /**
     * Gson maps this by constant name; a value matching neither Verified nor PassFailure leaves it
     * null.
     */
    private PunchRecordVerifyStatus verifyStatus;
    private Boolean warnAll;

    public String getEndAdr() {
        return endAdr == null ? "" : endAdr;
    }

    public DateTime getEndAt() {
        return endAt;
    }

    public Integer getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getStartAdr() {
        return startAdr == null ? "" : startAdr;
    }

    public DateTime getStartAt() {
        return startAt;
    }

    public PunchRecordVerifyStatus getVerifyStatus() {
        return verifyStatus;
    }

    /**
     * Unlike PunchBean.getWarn, this returns the Boolean as stored, so auto-unboxing a null here
     * throws NullPointerException.
     */
    public Boolean getWarn() {
        return warn;
    }

    public Boolean getWarnAll() {
        return warnAll;
    }

    public String getWorksiteAddress() {
        return worksiteAddress;
    }

    public Integer getWorksiteId() {
        return worksiteId;
    }

    public String getWorksiteName() {
        return worksiteName;
    }

    public void setEndAdr(String endAdr) {
        this.endAdr = endAdr;
    }

    public void setEndAt(DateTime endAt) {
        this.endAt = endAt;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStartAdr(String startAdr) {
        this.startAdr = startAdr;
    }

    public void setStartAt(DateTime startAt) {
        this.startAt = startAt;
    }

    public void setVerifyStatus(PunchRecordVerifyStatus verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public void setWarn(Boolean warn) {
        this.warn = warn;
    }

    public void setWarnAll(Boolean warnAll) {
        this.warnAll = warnAll;
    }

    public void setWorksiteAddress(String worksiteAddress) {
        this.worksiteAddress = worksiteAddress;
    }

    public void setWorksiteId(Integer worksiteId) {
        this.worksiteId = worksiteId;
    }

    public void setWorksiteName(String worksiteName) {
        this.worksiteName = worksiteName;
    }

    /**
     * Each call builds a new SiteBean, so later changes to it do not reach this record.
     */
    public SiteBean toSiteBean() {
        SiteBean siteBean = new SiteBean();
        siteBean.setName(worksiteName);
        siteBean.setSiteId(worksiteId);
        siteBean.setAddress(worksiteAddress);
        return siteBean;
    }
}
