/*
 * Common id, name and kind for users, groups and roles.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

public interface SecurityIdentity {
	
	public abstract String getId();
	
	public abstract String getName();
	
	public abstract Type getType();
	
	public enum Type {
		user, group, role
	}
}
