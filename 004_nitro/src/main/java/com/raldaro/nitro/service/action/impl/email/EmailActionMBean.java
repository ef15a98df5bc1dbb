package com.raldaro.nitro.service.action.impl.email;

import com.raldaro.nitro.service.action.api.BaseActionMBean;

/**
 * Management interface for the email action; it adds nothing to the base action interface.
 */
public interface EmailActionMBean extends BaseActionMBean {
	// Extends the base action interface.
}
