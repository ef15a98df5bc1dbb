/*
 * Holds one security token's id, nonce, username, version, signature and expiry flag as plain
 * mutable fields, plus a last-validated time kept in an AtomicLong so that reads and writes of
 * that one value are atomic across threads. Callers fill the token through its setters, and
 * toString renders every field except the last-validated time.
 */
package com.raldaro.nitro.service.security.integ;

import java.util.concurrent.atomic.AtomicLong;

public class SecToken {
  private static final long serialVersionUID = 1L;

  private String mId;
  private long mNonce;
  private String mUsername;
  private String mVersion;
  private boolean mExpired;

  private String mSignature;

  /**
   * Starts at -1, so getLastValidated returns -1 until setLastValidated is first called; only this
   * field is atomic, and the other fields have no synchronisation.
   */
  private AtomicLong mLastValidated = new AtomicLong(-1);

  public String getId() {
    return mId;
  }

  public void setId(String id) {
    mId = id;
  }

  public long getNonce() {
    return mNonce;
  }

  public void setNonce(long nonce) {
    mNonce = nonce;
  }

  public String getUsername() {
    return mUsername;
  }

  public void setUsername(String username) {
    mUsername = username;
  }

  public String getVersion() {
    return mVersion;
  }

  public void setVersion(String version) {
    mVersion = version;
  }

  public boolean isExpired() {
    return mExpired;
  }

  public void setExpired(boolean expired) {
    mExpired = expired;
  }

  public String getSignature() {
    return mSignature;
  }

  public void setSignature(String signature) {
    mSignature = signature;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "["
        + "id: " + getId() + ", "
        + "version: " + getVersion() + ", "
        + "nonce: " + getNonce() + ", "
        + "username: " + getUsername() + ", "
        + "sig: " + getSignature() + ", "
        + "expired: " + isExpired() + ", "
        + "]";
  }

  public long getLastValidated() {
    return mLastValidated.get();
  }

  public void setLastValidated(long lastValidated) {
    mLastValidated.set(lastValidated);
  }
}
