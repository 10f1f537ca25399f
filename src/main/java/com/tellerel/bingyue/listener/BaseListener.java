/*
 * Base callback whose only method, error, takes a String message.
 */
package com.tellerel.bingyue.listener;

public interface BaseListener {
    void error(String s);
}
