/*
 * Persistent key/value policy entry: the String id is the policy key and policyValue holds its
 * value.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecPolicy;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecPolicy extends BaseSecPolicy {
	
	private static final long serialVersionUID = 1L;

	public SecPolicy() {
		super();
	}

	public SecPolicy(String id) {
		super(id);
	}

	public SecPolicy(String id, String policyValue) {
		super(id, policyValue);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		// Labels the id as policyKey and the value as policyVal, so log lines read as key/value
		// pairs.
		result.append("policyKey: "+this.getId()+", ");
		result.append("policyVal: "+this.getPolicyValue()+"]");
		return result.toString();
	}
}
