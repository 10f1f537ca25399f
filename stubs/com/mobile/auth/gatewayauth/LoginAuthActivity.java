// Stand-in for the carrier one-key login SDK's auth page activity (com.mobile.auth.gatewayauth).
// Never started here; KyzhSdk only tests activities against it.
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
