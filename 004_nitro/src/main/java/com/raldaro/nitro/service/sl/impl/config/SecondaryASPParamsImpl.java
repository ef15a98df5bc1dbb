/*
 * Holds the settings for a new secondary ASP, filled in by chained setters and read by
 * ConfigurationServiceBean.makeSecondaryASP. Each setter returns this for chaining.
 */
package com.raldaro.nitro.service.sl.impl.config;

import com.raldaro.nitro.service.sl.interfaces.config.SecondaryASPParams;

public class SecondaryASPParamsImpl implements SecondaryASPParams {

  /**
   * Defaults to "SPI" unless setAdapter is called; agent type and both names start null and the
   * flag starts false.
   */
  private String mAdapter = "SPI";
  private String mAgentType = null;
  private String mKnownName = null;
  private String mSharingName = null;
  private boolean mIdentifyToAgentByKnownName = false;

  /**
   * Package-private, so instances come from ConfigurationServiceBean rather than outside callers.
   */
  SecondaryASPParamsImpl() {
  }

  public SecondaryASPParams setAdapter(String adapter) {
    mAdapter = adapter;
    return this;
  }

  public SecondaryASPParams setAgentType(String agentType) {
    mAgentType = agentType;
    return this;
  }

  public SecondaryASPParams setKnownName(String knownName) {
    mKnownName = knownName;
    return this;
  }

  public SecondaryASPParams setSharingName(String sharingName) {
    mSharingName = sharingName;
    return this;
  }

  public SecondaryASPParams setIdentifyToAgentByKnownName(boolean identifyToAgentByKnownName) {
    mIdentifyToAgentByKnownName = identifyToAgentByKnownName;
    return this;
  }

  public String getAdapter() {
    return mAdapter;
  }

  public String getAgentType() {
    return mAgentType;
  }

  public String getKnownName() {
    return mKnownName;
  }

  public String getSharingName() {
    return mSharingName;
  }

  public boolean isIdentifyToAgentByKnownName() {
    return mIdentifyToAgentByKnownName;
  }
}
