/*
 * Persistent definition of an extended attribute with an Integer id, a name and a description;
 * toString prints those three fields.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecXAttribute;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecXAttribute extends BaseSecXAttribute {

	private static final long serialVersionUID = 1L;

	public SecXAttribute() {
		super();
	}

	/**
	 * The id here is an Integer, unlike the String ids of SecUser, SecRole and SecObject.
	 */
	public SecXAttribute(Integer id) {
		super(id);
	}

	public SecXAttribute(Integer id, String attrName, String attrDesc) {
		super(id, attrName, attrDesc);
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		result.append("attrId: "+this.getId()+", ");
		result.append("attrName: "+this.getAttrName()+", ");
		result.append("attrDesc: "+this.getAttrDesc()+"]");
		return result.toString();
	}
}
