/*
 * Callback that SensorHelper fires once for each shake it accepts.
 */
package com.tellerel.bingyue.utils.sensor;

public interface SensorChange {
    void onChange();
}
