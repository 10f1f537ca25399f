/*
 * Holder of three strings, coin, face and bind, all starting null.
 */
package com.tellerel.bingyue.beans;

public class Wallet {
    public String coin;
    public String face;
    public String bind;
}
