package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecXAttributeValue;
import com.raldaro.nitro.util.annotation.Hibernated;

/**
 * Value of an extended attribute for one security object, keyed by SecXAttributeValuePK.
 */
@Hibernated
public class SecXAttributeValue extends BaseSecXAttributeValue {

	private static final long serialVersionUID = 1L;

	public SecXAttributeValue() {
		super();
	}

	public SecXAttributeValue(SecXAttributeValuePK id) {
		super(id);
	}

	public SecXAttributeValue(SecXAttributeValuePK id, String attrValue) {
		super(id, attrValue);
	}
}
