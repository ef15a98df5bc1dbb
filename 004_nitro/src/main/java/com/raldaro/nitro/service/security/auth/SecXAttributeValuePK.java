/*
 * Composite key for an attribute value, combining an attribute index with a unique id string; its
 * constructors forward to BaseSecXAttributeValuePK.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecXAttributeValuePK;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecXAttributeValuePK extends BaseSecXAttributeValuePK {

	private static final long serialVersionUID = 1L;

	public SecXAttributeValuePK() {
		super();
	}

	/**
	 * The base class takes the index first and the unique id second, while toString prints them in
	 * the reverse order.
	 */
	public SecXAttributeValuePK(Integer attrIndex, String uniqueId) {
		super(attrIndex, uniqueId);
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		result.append("uuid: "+this.getUniqueId()+", ");
		result.append("attrIndex: "+this.getAttrIndex()+"]");
		return result.toString();
	}
}
