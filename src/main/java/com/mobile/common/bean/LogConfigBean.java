/*
 * Holds the settings for a log store: temporary access credentials with their expiration, plus
 * project, store and endpoint names. All getters return the stored value, or null when it was
 * never set.
 */
package com.mobile.common.bean;

import com.google.gson.annotations.JsonAdapter;
import com.mobile.punch.bean.DatetimeTypeAdapter;

import org.joda.time.DateTime;

public class LogConfigBean {

    private String accessKeyID;
    private String accessKeySecret;
    private String securityToken;
    /**
     * The annotation makes Gson use DatetimeTypeAdapter for this field only, both when reading and
     * when writing. The resulting Joda DateTime is immutable, so callers cannot change it through
     * getExpiration.
     */
    @JsonAdapter(DatetimeTypeAdapter.class)
    private DateTime expiration;
    private String project;
    private String store;
    private String endPoint;

    public String getAccessKeyID() {
        return this.accessKeyID;
    }

    public String getAccessKeySecret() {
        return this.accessKeySecret;
    }

    public String getEndPoint() {
        return this.endPoint;
    }

    public DateTime getExpiration() {
        return this.expiration;
    }

    public String getProject() {
        return this.project;
    }

    public String getSecurityToken() {
        return this.securityToken;
    }

    public String getStore() {
        return this.store;
    }

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setExpiration(DateTime expiration) {
        this.expiration = expiration;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setStore(String store) {
        this.store = store;
    }

}
