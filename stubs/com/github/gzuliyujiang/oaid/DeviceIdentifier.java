// Stand-in for the device identifier library's DeviceIdentifier (com.github.gzuliyujiang.oaid).
// No vendor identifier service is on this device, so there is never an OAID to cache.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    public static void register(Application application) {
    }

    public static String getOAID(Context context) {
        return "";
    }
}
