/*
 * Persistent object type with a String id and a type name; SecObject and SecObjectMaskPK refer to
 * it, and its constructors forward to BaseSecObjectType.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecObjectType;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecObjectType extends BaseSecObjectType {

	private static final long serialVersionUID = 1L;

	public SecObjectType() {
		super();
	}

	public SecObjectType(String id) {
		super(id);
	}

	public SecObjectType(String id, String objTypeName) {
		super(id, objTypeName);
	}
}
