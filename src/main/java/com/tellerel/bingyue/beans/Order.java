/*
 * Holder of six string fields, each starting empty rather than null.
 */
package com.tellerel.bingyue.beans;

public class Order {
    public String oid = "";
    public String money = "";
    public String payment = "";
    public String order_time = "";
    public String icon = "";
    public String status = "";
}
