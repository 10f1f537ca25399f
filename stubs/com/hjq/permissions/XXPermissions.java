// Stand-in for the XXPermissions library (com.hjq.permissions), with only the calls WebActivity makes,
// handed on to the platform.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public final class XXPermissions {
    // WebActivity.onActivityResult waits for this code on return from the settings screen.
    public static final int REQUEST_CODE = 1025;

    private XXPermissions() {
    }

    public static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the app's settings screen, where the user grants the listed permissions by hand.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // This always opens the app details screen and ignores permissions, unlike the library,
        // which picks a page for each permission.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
