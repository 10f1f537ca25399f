/*
 * Callback with a success taking a money String and an error taking a String.
 */
package com.tellerel.bingyue.listener;

public interface PayListener {
    void success(String money);
    void error(String error);
}
