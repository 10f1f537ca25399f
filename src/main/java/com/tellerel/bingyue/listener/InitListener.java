/*
 * Callback with no-argument success and error methods, carrying no data.
 */
package com.tellerel.bingyue.listener;

public interface InitListener {
    void success();
    void error();
}
