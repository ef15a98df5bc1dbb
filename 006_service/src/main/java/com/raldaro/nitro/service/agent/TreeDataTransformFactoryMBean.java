/*
 * Management contract for the tree data transform factory. It creates transform configs by name,
 * adds and removes consumer subscriptions, and returns Cdt statistics. It also holds four
 * String-array attributes of exclusion prefixes and suffixes for Cdt ids and adapter names.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.agent.spi.TreeDataTransformFactory;

import java.util.List;

public interface TreeDataTransformFactoryMBean extends AbstractNitrogenServiceMBean, TreeDataTransformFactory {
	TreeDataTransform.Config createTransform(String aConfigName);
	
    void addCdtDataSubscriber(TreeDataTransform.Consumer consumer);
	
    void removeCdtDataSubscriber(TreeDataTransform.Consumer consumer);
    
    List<CdtStats> retrieveCdtStats();
	
	/**
	 * Diagnostics are requested by an int array of agent ids, which getDiagnosticAgentIds reads
	 * back.
	 */
	int[] getDiagnosticAgentIds();
	
	void requestCdtDiagnosticsForAgentIds(int[] aAgents);
	
	public String[] getCdtIdExclusionPrefixes();
    
    public void setCdtIdExclusionPrefixes(String[] anExclusionPrefixes);
    
    public String[] getCdtIdExclusionSuffixes();
    
    public void setCdtIdExclusionSuffixes(String[] anExclusionSuffixes);
    
    public String[] getAdapterNameExclusionPrefixes();
    
    public void setAdapterNameExclusionPrefixes(String[] anExclusionPrefixes);
    
    public String[] getAdapterNameExclusionSuffixes();
    
    public void setAdapterNameExclusionSuffixes(String[] anExclusionSuffixes);
    
    public void diagnosticRefreshCdtProcessors();
}
