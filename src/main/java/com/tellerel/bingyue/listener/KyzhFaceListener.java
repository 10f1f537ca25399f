/*
 * Callback adding a no-argument success to BaseListener's inherited error(String).
 */
package com.tellerel.bingyue.listener;

public interface KyzhFaceListener extends BaseListener {
    void success();
}
