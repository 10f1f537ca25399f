/*
 * Callback handing over one Service object through getService.
 */
package com.tellerel.bingyue.listener;

import com.tellerel.bingyue.beans.Service;

public interface ServiceListener {
    void getService(Service service);
}
