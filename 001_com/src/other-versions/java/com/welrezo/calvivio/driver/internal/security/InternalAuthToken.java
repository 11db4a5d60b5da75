package com.welrezo.calvivio.driver.internal.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.welrezo.calvivio.driver.AuthToken;

/**
 * Holds the login name, password and an optional magic key. toString serializes this object's
 * getters to JSON through fastjson, leaving the password out.
 */
public class InternalAuthToken implements AuthToken {

    private final String username;
    private final String password;
    private final String magicKey;

    public InternalAuthToken(String username, String password) {
        this.username = username;
        this.password = password;
        // An empty key, not null, is stored so that getPassword can call trim without a null
        // check.
        this.magicKey = "";
    }

    public InternalAuthToken(String username, String password, String magicKey) {
        this.username = username;
        this.password = password;
        // magicKey must not be null, because getPassword calls trim on it.
        this.magicKey = magicKey;
    }

    @Override
    public String getUserName() {
        return username;
    }

    @Override
    @JSONField(serialize = false)
    public String getPassword() {
        // Both branches return the stored password unchanged, so the key does not change the
        // result.
        if (!magicKey.trim().isEmpty()) {
            // 直接返回 password，不对 password 进行处理
            return password;
        } else {
            return password;
        }
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
