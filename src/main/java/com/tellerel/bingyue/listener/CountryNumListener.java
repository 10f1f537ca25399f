/*
 * Callback handing over an ArrayList of PhoneCode values in one call.
 */
package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.PhoneCode;

import java.util.ArrayList;

public interface CountryNumListener {
    void getNumData(ArrayList<PhoneCode> list);
}
