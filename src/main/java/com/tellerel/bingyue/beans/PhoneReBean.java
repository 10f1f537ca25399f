/*
 * Holds code, message and requestId strings plus a nested Mobile object, all reached through
 * getters and setters. The strings start empty, while getMobileResultDTO starts null until the
 * four-argument constructor or setGetMobileResultDTO sets it.
 */
package com.tellerel.bingyue.beans;

public class PhoneReBean {

    /**
     * Non-static inner class: creating one needs an enclosing PhoneReBean, e.g. bean.new Mobile().
     */
    public class Mobile{
        private String mobile = "";

        public Mobile(String mobile, String outId, String phonescrip) {
            this.mobile = mobile;

        }

        public Mobile() {
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
    private String code = "";
    public Mobile getGetMobileResultDTO() {
        return getMobileResultDTO;
    }

    public PhoneReBean() {
    }

    /**
     * Stores all four arguments as given, so a null argument replaces the empty default.
     */
    public PhoneReBean(String code, Mobile getMobileResultDTO, String message, String requestId) {
        this.code = code;
        this.getMobileResultDTO = getMobileResultDTO;
        this.message = message;
        this.requestId = requestId;
    }

    public void setGetMobileResultDTO(Mobile getMobileResultDTO) {
        this.getMobileResultDTO = getMobileResultDTO;
    }

    private Mobile getMobileResultDTO ;
    private String message = "";
    private String requestId = "";


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

}
