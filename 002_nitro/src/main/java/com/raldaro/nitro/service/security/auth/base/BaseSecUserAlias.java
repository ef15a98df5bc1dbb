/*
 * Holds a security user alias, made of an id, a user name and a deleted flag, with equality by id
 * and ordering that compares hash codes.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

/**
 * Base class holding the data of a security user alias.
 */

@Hibernated
public abstract class  BaseSecUserAlias implements Comparable, Serializable {

    public BaseSecUserAlias() {
        initialize();
    }

    public BaseSecUserAlias(String id) {
        this.Id = id;
        this.hashCode = Integer.MIN_VALUE;
        initialize();
    }

    /**
     * Sets the fields through their setters before the initialize hook runs.
     */
    public BaseSecUserAlias(String id, String userName, boolean deleted) {
        this.Id = id;
        this.hashCode = Integer.MIN_VALUE;
        setUserName(userName);
        setDeleted(deleted);
        initialize();
    }

    /**
	 * Called by the constructor to perform custom initialization code.
	 */
	protected void initialize() {
	}
	
	private int hashCode = Integer.MIN_VALUE;

	// id
	private String Id;

    private String UserName;

    private boolean Deleted;

    public String getId() {
        return Id;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName (String userName) {
        this.UserName = userName;
    }

    public boolean isDeleted() {
        return Deleted;
    }

    public void setDeleted (boolean deleted) {
        this.Deleted = deleted;
    }

    /**
     * Equal only when obj is a SecUserAlias and both ids are non-null and equal.
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecUserAlias)) return false;
        else {
            BaseSecUserAlias secUserAlias = (BaseSecUserAlias) obj;
            if (null == this.getId() || null == secUserAlias.getId()) return false;
            else return (this.getId().equals(secUserAlias.getId()));
        }
    }

    /**
     * Needs a non-null id; with a null id this throws NullPointerException, and so do compareTo
     * and toString, which both call it.
     */
    public int hashCode() {
        return this.getId().hashCode();
    }

    /**
     * Higher hash codes sort first; equal hash codes give 0.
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
