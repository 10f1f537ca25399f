package com.tellerel.bingyue.beans;

/**
 * One sub-account of the logged-in user; uid is what the sub-account login sends.
 */
public class SmallInfo {
    public String uid;
    public String nickname;
    /**
     * Shown as sent, unformatted, in the sub-account row.
     */
    public String last_time;
}
