/*
 * Abstract persistent base for a policy entry: a string id and one string value, with identity,
 * hashing and ordering resting on id alone, which must be set before hashing.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecPolicy;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecPolicy implements Comparable, Serializable {
    public BaseSecPolicy() { initialize(); }
    /** Constructor for primary key */
    public BaseSecPolicy(java.lang.String id) {
        this.id = id;
        hashCode = Integer.MIN_VALUE;
        initialize();
    }

    /** Constructor for required fields */
    public BaseSecPolicy(String id, String policyValue) {
        this.id = id;
        hashCode = Integer.MIN_VALUE;
        setPolicyValue(policyValue);
        initialize();
    }
    /**
     * Empty hook for subclasses, called last by each constructor.
     */
    protected void initialize() {}
    private int hashCode = Integer.MIN_VALUE;
    private java.lang.String id;
    private String policyValue;
    public java.lang.String getId() { return id; }
    public String getPolicyValue() { return this.policyValue; }
    public void setPolicyValue(String policyValue) { this.policyValue = policyValue; }

    /**
     * Override equals method
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecPolicy)) return false;
        else {
            BaseSecPolicy secPolicy = (BaseSecPolicy)obj;
            // Ids are compared with String.equals; an entry with a null id equals nothing, itself
            // included.
            if (null == this.getId() || null == secPolicy.getId()) return false;
            else return (this.getId().equals(secPolicy.getId()));
        }
    }
    public int hashCode() {
        return this.getId().hashCode();
    }
    public int compareTo(Object obj) {
        // Ordering follows id hashes, highest first: obj hashing above this returns 1.
        if (obj.hashCode() > hashCode()) return 1;
        else if (obj.hashCode() < hashCode()) return -1;
        else return 0;
    }

    public java.lang.String toString() {
        // Object.toString calls the overridden hashCode, giving the class name, '@' and the id
        // hash in hex.
        return super.toString();
    }
}
