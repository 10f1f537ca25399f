// Stand-in for androidx.core's ActivityCompat, served only as an Android archive that Maven and
// Debian's aapt can't build here; hands on to the platform's own Activity calls.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Unlike androidx, there is no API-level check, so this needs API 23 or later.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
