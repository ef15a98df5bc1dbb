/*
 * Each constant keeps a fixed name for getName, spelled like the constant except ID, which gives
 * Id.
 */
package com.raldaro.nitro.service.sl.interfaces.auditing;

public enum AuditField {

	ID("Id"), Name("Name"), ServiceName("ServiceName"), EntityId("EntityId"), UserName("UserName"), TimeStamp(
			"TimeStamp"), Service("Service"), MethodName("MethodName");

	private final String mName;

	AuditField(String name) {
		this.mName = name;
	}

	public String getName() {
		return mName;
	}
}
