/*
 * Composite key for SecObjectMask built from a SecGroup and a SecObjectType; both constructors
 * only forward to BaseSecObjectMaskPK.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecObjectMaskPK;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecObjectMaskPK extends BaseSecObjectMaskPK {

	private static final long serialVersionUID = 1L;

	public SecObjectMaskPK() {
		super();
	}

	public SecObjectMaskPK(SecGroup groupUuid, SecObjectType objTypeUuid) {
		super(groupUuid, objTypeUuid);
	}	
}
