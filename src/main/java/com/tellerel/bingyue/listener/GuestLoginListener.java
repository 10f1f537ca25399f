/*
 * Callback with a no-argument success and an error taking a String.
 */
package com.tellerel.bingyue.listener;

public interface GuestLoginListener {
    void success();
    void error(String error);
}
