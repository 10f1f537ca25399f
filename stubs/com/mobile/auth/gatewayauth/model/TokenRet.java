// Stand-in for the carrier one-key login SDK's token result (com.mobile.auth.gatewayauth.model),
// read from the JSON string the TokenResultListener receives.
package com.mobile.auth.gatewayauth.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class TokenRet {
    private String code;
    private String token;

    /**
     * Only code and token are kept; every other TokenRet field is dropped.
     */
    public static TokenRet fromJson(String json) {
        JSONObject object = JSON.parseObject(json);
        TokenRet ret = new TokenRet();
        ret.code = object.getString("code");
        ret.token = object.getString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
