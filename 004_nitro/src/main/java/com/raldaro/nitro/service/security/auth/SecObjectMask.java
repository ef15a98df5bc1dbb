/*
 * Persistent permission mask entity keyed by SecObjectMaskPK, holding owner, group and other
 * permission values; each constructor forwards directly to BaseSecObjectMask.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecObjectMask;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecObjectMask extends BaseSecObjectMask {

	private static final long serialVersionUID = 1L;

	public SecObjectMask() {
		super();
	}

	public SecObjectMask(SecObjectMaskPK id) {
		super(id);
	}

	public SecObjectMask(SecObjectMaskPK id, Integer ownerPerm,
			Integer groupPerm, Integer otherPerm) {
		super(id, ownerPerm, groupPerm, otherPerm);
	}
}
