// Stand-in for the carrier one-key login SDK's token callback (com.mobile.auth.gatewayauth); both
// methods receive a TokenRet JSON string.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
