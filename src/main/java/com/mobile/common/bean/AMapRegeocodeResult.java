/*
 * Holds a reverse-geocoding response: a status code and a nested Regeocode whose formatted_address
 * is the readable address text.
 */
package com.mobile.common.bean;

public class AMapRegeocodeResult {

    private int status;
    private Regeocode regeocode;

    public Regeocode getRegeocode() {
        return regeocode;
    }

    public int getStatus() {
        return status;
    }

    public void setRegeocode(Regeocode regeocode) {
        this.regeocode = regeocode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class Regeocode {

        /**
         * The snake_case name is kept in the field and its accessors, so a mapper that binds by
         * field name reads the key formatted_address.
         */
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }

        public void setFormatted_address(String formatted_address) {
            this.formatted_address = formatted_address;
        }
    }
}
