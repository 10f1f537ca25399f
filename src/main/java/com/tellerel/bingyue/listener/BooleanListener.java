/*
 * Callback delivering one Boolean result through a single method.
 */
package com.tellerel.bingyue.listener;

public interface BooleanListener {
    void result(Boolean value);
}
