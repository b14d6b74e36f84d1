/*
 * Serializable pair of nullable flags, whether a punch is special and whether it is verified; both
 * getters return null when the value was never set.
 */
package com.mobile.common.bean;

import java.io.Serializable;

public class WarnBean implements Serializable {

    private Boolean isSpecialPunch;
    private Boolean verified;

    public Boolean getIsSpecialPunch() {
        return isSpecialPunch;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setIsSpecialPunch(Boolean isSpecialPunch) {
        this.isSpecialPunch = isSpecialPunch;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }
}
