/*
 * Holder of twelve string fields; all start as the empty string, so an unset field reads as empty
 * rather than null.
 */
package com.tellerel.bingyue.beans;

public class Gift {
    public String gid = "";
    public String gname = "";
    public String type = "";
    public String cate = "";
    public String content = "";
    public String meth = "";
    public String header = "";
    public String cardname = "";
    public String style = "";
    public String id = "";
    public String start_time = "";
    public String end_time = "";
}
