/*
 * Callback passing a single String to its token method.
 */
package com.tellerel.bingyue.listener;

public interface StringListener {
    void token(String token);
}
