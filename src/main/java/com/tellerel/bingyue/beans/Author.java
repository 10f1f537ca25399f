/*
 * Mutable holder of an int code and three string fields.
 */
package com.tellerel.bingyue.beans;

public class Author {

    public int code;
    public String app_android;
    public String pay;
    public String url;
}
