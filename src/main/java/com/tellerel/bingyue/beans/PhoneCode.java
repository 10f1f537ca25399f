package com.tellerel.bingyue.beans;

/**
 * One entry pairing a display name with a code.
 */
public class PhoneCode {
    public String name;
    public String code;
}
