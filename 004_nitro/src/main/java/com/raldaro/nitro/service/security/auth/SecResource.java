/*
 * Persistent protected resource with a name, a description and a numeric type id; SecPermissionPK
 * pairs it with a role, and toString prints all four fields.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecResource;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecResource extends BaseSecResource {

	private static final long serialVersionUID = 1L;

	public SecResource() {
		super();
	}

	public SecResource(String id) {
		super(id);
	}

	public SecResource(String id, String resName, String resDesc,
			Integer resTypeId) {
		super(id, resName, resDesc, resTypeId);
	}
	
	@Override
	public String toString() {
		StringBuilder result= new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		// The id is labelled objId, the same label SecObject uses, so log lines from both types
		// look alike.
		result.append("objId: "+this.getId()+", ");
		result.append("resName: "+this.getResName()+", ");
		result.append("resDesc: "+this.getResDesc()+", ");
		result.append("resTypeId: "+this.getResTypeId()+"]");
		return result.toString();
	}
}
