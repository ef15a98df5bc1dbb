/*
 * Parameter holder for IConfigurationService.makeSecondaryASP, obtained from
 * makeSecondaryASPParams. Each setter returns a SecondaryASPParams, so settings can be chained
 * before the object is passed in.
 */
package com.raldaro.nitro.service.sl.interfaces.config;

public interface SecondaryASPParams
{
	SecondaryASPParams setAdapter(String adapter);
	SecondaryASPParams setAgentType(String agentType);
	SecondaryASPParams setKnownName(String knownName);
	SecondaryASPParams setSharingName(String sharingName);
	SecondaryASPParams setIdentifyToAgentByKnownName(boolean identifyByKnownName);
	String getAdapter();
	String getAgentType();
	String getKnownName();
	String getSharingName();
	boolean isIdentifyToAgentByKnownName();
}
