/*
 * Names each security policy setting with a built-in default, kept as text so numeric limits and
 * the hash algorithm name share one representation.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

public enum SecurityPolicy {
  usrPwdExpireAfter("90"), admPwdExpireAfter("45"), maxBadLogons("5"), defHashAlg("MD5"), lockoutDuration(
      "900"), userCacheTimeout("600"), pwdMinLen("7"), pwdHistSize("12"), expRemindBefore(
      "15"), usrPwdComplexLevel("2"), admPwdComplexLevel("3"), maxPasswordLength(
      "128"), maxUsernameLength("15"), maxRoleNameLength(
      "200"), maxGroupNameLength("200"),
  ;

  /**
   * Set once per constant by the constructor and never changed afterwards.
   */
  private final String mDefaultPolicyValue;

  private SecurityPolicy(String v) {
    mDefaultPolicyValue = v;
  }

  public String getDefaultValue() {
    return mDefaultPolicyValue;
  }
}
