/*
 * Composite key for SecPwdHistory built from an old password value and a user id string.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecPwdHistoryPK;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecPwdHistoryPK extends BaseSecPwdHistoryPK {

	private static final long serialVersionUID = 1L;

	public SecPwdHistoryPK() {
		super();
	}

	public SecPwdHistoryPK(String oldPwd, String userUuid) {
		super(oldPwd, userUuid);
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		result.append("userId: "+this.getUserUuid()+", ");
		// The old password is always printed as a fixed run of asterisks, so this summary never
		// shows the stored value.
		result.append("oldPwd: "+"******"+"]");
		return result.toString();
	}
}
