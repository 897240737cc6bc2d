package com.cysavia.account.rso.android;

import java.io.Serializable;

/** What a social login asks for; built by native code and carried to SocialLoginActivity in its intent. */
public class SocialLoginParameters implements Serializable {
  /** 1 Google, 2 Facebook. */
  public int platform;
  public String[] scopes;
  public String googleTokenOAuthId;

  public SocialLoginParameters(int platform, String[] scopes, String googleTokenOAuthId) {
    this.platform = platform;
    this.scopes = scopes;
    this.googleTokenOAuthId = googleTokenOAuthId;
  }
}
