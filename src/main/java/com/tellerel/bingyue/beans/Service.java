/*
 * Holder of twelve string fields, each starting empty, so an unset value reads as empty rather
 * than null.
 */
package com.tellerel.bingyue.beans;

public class Service {
    public String qq = "";
    public String email = "";
    public String logo_s = "";
    public String phone = "";
    public String add = "";
    public String company = "";
    public String weixinhao = "";
    public String weixin = "";
    public String url = "";
    public String time = "";
    public String banquan1 = "";
    public String banquan2 = "";
}
