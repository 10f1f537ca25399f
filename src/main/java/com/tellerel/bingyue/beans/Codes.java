/*
 * Holds a code, a message, a list of T, and two ints p and max_p.
 */
package com.tellerel.bingyue.beans;

import java.util.ArrayList;

public class Codes<T> {
    public int code;
    public String message;
    public int p;
    public int max_p;
    public ArrayList<T> data;
}
