// Stand-in for androidx.core's ContextCompat, served only as an Android archive that Maven and
// Debian's aapt can't build here; hands on to the platform's own Context call.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /**
     * Needs API 23 or later; androidx also covers older levels.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
