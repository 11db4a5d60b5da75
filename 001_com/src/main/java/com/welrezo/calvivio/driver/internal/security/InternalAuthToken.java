package com.welrezo.calvivio.driver.internal.security;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.annotation.JSONField;
import com.welrezo.calvivio.driver.AuthToken;

/**
 * Holds credentials for login; the magic key may be empty.
 */
public class InternalAuthToken implements AuthToken {
  private final String username;
  private final String password;
  private final String magicKey;

  /**
   * Create auth token with empty magicKey
   *
   * @param username the username
   * @param password the password
   */
  public InternalAuthToken(String username, String password) {
    this.username = username;
    this.password = password;
    this.magicKey = "";
  }

  /**
   * Create auth token
   *
   * @param username the username
   * @param password the password
   * @param magicKey the magic key
   */
  public InternalAuthToken(String username, String password, String magicKey) {
    this.username = username;
    this.password = password;
    this.magicKey = magicKey;
  }

  @Override
  public String getUserName() {
    return this.username;
  }

  @Override
  @JSONField(serialize = false)
  public String getPassword() {
    // Both branches return the plain password, so the magic key never changes what is sent.
    if (this.magicKey.trim().isEmpty()) {
      return this.password;
    } else {
      return this.password;
    }
  }

  @Override
  public String toString() {
    return JSON.toJSONString(this);
  }
}
