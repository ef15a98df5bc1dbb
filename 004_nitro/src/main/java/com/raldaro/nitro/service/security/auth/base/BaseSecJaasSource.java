package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * Base persistent class for a JAAS source. Identity rests only on Id, so two instances with equal
 * ids are equal whatever their other fields hold.
 */
@Hibernated
abstract public class BaseSecJaasSource implements Comparable, Serializable {
	public BaseSecJaasSource() {
		this.initialize();
	}

	public BaseSecJaasSource(String Id) {
		this.Id = Id;
		// The hashCode field is reset to Integer.MIN_VALUE here but never read, because hashCode()
		// works from Id directly.
		this.hashCode = Integer.MIN_VALUE;
		this.initialize();
	}

	public BaseSecJaasSource(String Id, 
			String JaasSourceName, 
			Integer JaasAuthType, 
			String JaasSourceDesc, 
			boolean ServiceSource, 
			boolean DefaultExtSource)
	{
		this.Id = Id;
		this.hashCode = Integer.MIN_VALUE;
		// The fields are set through the setters, so a subclass override of a setter runs during
		// construction, before initialize().
		setJaasSourceName(JaasSourceName);
		setJaasAuthType(JaasAuthType);
		setJaasSourceDesc(JaasSourceDesc);
		setServiceSource(ServiceSource);
		setDefaultExtSource(DefaultExtSource);
		this.initialize();
	}
 
	protected void initialize() {}

	private int hashCode = Integer.MIN_VALUE;

	// primary key
	private String Id;

	// fields
	private String JaasSourceName;
	private Integer JaasAuthType;
	private String JaasSourceDesc;
	private boolean ServiceSource;
	private boolean DefaultExtSource;


	/**
	 * id
	 */
	public String getId() {
		return Id;
	}
	/**
	 * the name of the authentication source
	 */
	public String getJaasSourceName () {
		return JaasSourceName;
	}

	/**
	 * the name of the authentication source
	 */
	public void setJaasSourceName (String JaasSourceName) {
		this.JaasSourceName = JaasSourceName;
	}

	/**
	 * the type of the authentication source
	 */
	public Integer getJaasAuthType () {
		return JaasAuthType;
	}

	/**
	 * the type of the authentication source
	 */
	public void setJaasAuthType (Integer JaasAuthType) {
		this.JaasAuthType = JaasAuthType;
	}

	/**
	 * the description of the authentication source
	 */
	public String getJaasSourceDesc () {
		return JaasSourceDesc;
	}

	/**
	 * the description of the authentication source
	 */
	public void setJaasSourceDesc (String JaasSourceDesc) {
		this.JaasSourceDesc = JaasSourceDesc;
	}

	/**
	 * to determine if the authentication source is service authentication source
	 */
	public boolean isServiceSource () {
		return ServiceSource;
	}

	/**
	 * to determine if the authentication source is service authentication source
	 */
	public void setServiceSource (boolean ServiceSource) {
		this.ServiceSource = ServiceSource;
	}

	/**
	 * to determine if the authentication source is default authentication source
	 */
	public boolean isDefaultExtSource () {
		return DefaultExtSource;
	}

	/**
	 * to determine if the authentication source is default authentication source
	 */
	public void setDefaultExtSource (boolean DefaultExtSource) {
		this.DefaultExtSource = DefaultExtSource;
	}


	/**
	 * The check is against the concrete SecJaasSource type, so a bare instance of another subclass
	 * never equals this one. A null id on either side gives false, even for the same instance.
	 */
	public boolean equals(Object obj) {
		if (null == obj) return false;
		if (!(obj instanceof com.raldaro.nitro.service.security.auth.SecJaasSource)) return false;
		else {
			com.raldaro.nitro.service.security.auth.base.BaseSecJaasSource secJaasSource = (com.raldaro.nitro.service.security.auth.base.BaseSecJaasSource) obj;
			if (null == this.getId() || null == secJaasSource.getId())
				return false;
			else return (this.getId().equals(secJaasSource.getId()));
		}
	}


	/**
	 * This throws NullPointerException while Id is null, so an instance needs its id before it
	 * goes into a hash-based collection.
	 */
	public int hashCode() {
		return this.getId().hashCode();
	}


	/**
	 * The ordering comes only from hash codes. Two different ids whose hashes match compare as 0,
	 * and the call throws when either id is null.
	 */
	public int compareTo(Object obj) {
		if (obj.hashCode() > hashCode()) return 1;
		else if (obj.hashCode() < hashCode()) return -1;
		else return 0;
	}


	public String toString() {
		return super.toString();
	}


}
