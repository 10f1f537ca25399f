/*
 * Holder of six string fields, each starting empty rather than null.
 */
package com.tellerel.bingyue.beans;

public class Coupon {
    public String id = "";
    public String name = "";
    public String start_time = "";
    public String end_time = "";
    public String num = "";
    public String jian = "";
}
