/*
 * Holder of a uid and a username, both starting empty.
 */
package com.tellerel.bingyue.beans;

public class UserInfo {
    public String uid = "";
    public String username = "";
}
