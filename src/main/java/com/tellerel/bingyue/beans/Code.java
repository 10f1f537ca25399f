/*
 * Generic holder pairing an int code and message with one payload of type T.
 */
package com.tellerel.bingyue.beans;

public class Code<T> {
    public int code;
    public String message;
    public T data;
}
