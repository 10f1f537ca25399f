// Stand-in for the device identifier library's DeviceID (com.github.gzuliyujiang.oaid). No vendor
// identifier service is on this device, so OAID is unsupported and every request fails.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {

    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no vendor identifier service for OAID on this device"));
    }
}
