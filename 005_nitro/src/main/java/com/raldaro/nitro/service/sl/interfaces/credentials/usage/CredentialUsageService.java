package com.raldaro.nitro.service.sl.interfaces.credentials.usage;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;
import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementException;

/**
 * The CredentialUsageService is a service that retrieves credential usage data,
 * showing which credentials are offered, requested or used by which agents.
 */
@ForgeService(name="CredentialUsageService")
public interface CredentialUsageService {

	/**
	 * Returns a {@link com.raldaro.nitro.service.sl.interfaces.credentials.usage.CredentialUsageData} object grouping the usage data found.
	 * @param request the information required to constrain the data returned
	 */
    public CredentialUsageData retrieveCredentialUsageData(CredentialUsageRequest request) throws CredentialManagementException;
    
    /**
     * Creates a {@link CredentialUsageRequest}.
     * 
     * @return a new {@link CredentialUsageRequest}.
     */
    public CredentialUsageRequest createCredentialUsageRequest();
}
