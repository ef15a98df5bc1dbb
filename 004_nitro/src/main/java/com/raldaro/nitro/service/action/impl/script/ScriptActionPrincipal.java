package com.raldaro.nitro.service.action.impl.script;

import java.security.Principal;

/**
 *<p>
 *  Simple singleton principal implementation for script actions.
 *</p>
 */
public final class ScriptActionPrincipal implements Principal {
	/**
	 * Created eagerly at class load, so every caller gets the same instance.
	 */
	private static ScriptActionPrincipal sSimgleton = new ScriptActionPrincipal();

	public static ScriptActionPrincipal getInstance() {
		return sSimgleton;
	}

	private ScriptActionPrincipal() {
		// singleton
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// All instances are equal since the constructor is private and only one exists; hashCode
		// is kept consistent by hashing the class.
		return obj != null && obj instanceof ScriptActionPrincipal;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return this.getClass().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see java.security.Principal#getName()
	 */
	public String getName() {
		return "ScriptAction";
	}
}
