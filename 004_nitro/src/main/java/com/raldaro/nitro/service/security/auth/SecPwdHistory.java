/*
 * Persistent record of a user's previous password, keyed by SecPwdHistoryPK, with the time it was
 * inserted.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecPwdHistory;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecPwdHistory extends BaseSecPwdHistory {

	private static final long serialVersionUID = 1L;

	public SecPwdHistory() {
		super();
	}

	public SecPwdHistory(SecPwdHistoryPK id) {
		super(id);
	}
	
	@Override
	public String toString() {
		StringBuilder result= new StringBuilder();
		result.append(this.getClass().getSimpleName()+"[");
		// When the id is a SecPwdHistoryPK, its own toString masks the old password, so this line
		// does not expose it.
		result.append("Id: "+this.getId()+", ");
		result.append("insertedTS: "+this.getInsertedTS()+"]");
		return result.toString();
	}
}
