/*
 * Abstract persistent base for a resource record: a string Id, a name, a description, an Integer
 * type id, and a set linking the resource to SecRole entities. Identity rests on Id alone, so Id
 * must be set before hashing, comparing or placing an instance in a hash-based set; the set of
 * roles plays no part in equals or hashCode.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.Set;

@Hibernated
public abstract class BaseSecResource implements Comparable, Serializable {
    public BaseSecResource() { initialize(); }
    /** Constructor for primary key */
    public BaseSecResource(String Id) {
        this.Id = Id;
        hashCode = Integer.MIN_VALUE;
        initialize();
    }

    /** Constructor for required fields */
    public BaseSecResource(String Id, String resName, String resDesc, Integer resTypeId) {
        this.Id = Id;
        hashCode = Integer.MIN_VALUE;
        setResName(resName);
        setResDesc(resDesc);
        setResTypeId(resTypeId);
        initialize();
    }
    /**
     * Empty hook for subclasses, run last in each constructor after the fields it sets.
     */
    protected void initialize() {}
    private int hashCode = Integer.MIN_VALUE;
    private String Id;
    private String ResName;
    private String ResDesc;
    private Integer ResTypeId;
    private Set<SecRole> SecRoles;
    public String getId() { return Id; }
    public String getResName() { return this.ResName; }
    public void setResName(String resName) { this.ResName = resName; }
    public String getResDesc() { return this.ResDesc; }
    public void setResDesc(String resDesc) { this.ResDesc = resDesc; }
    public Integer getResTypeId() { return this.ResTypeId; }
    public void setResTypeId(Integer resTypeId) { this.ResTypeId = resTypeId; }
    public Set<SecRole> getSecRoles() { return SecRoles; }
    public void setSecRoles(Set<SecRole> secRoles) { SecRoles = secRoles; }

    /**
     * Override equals method
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecResource)) return false;
        else {
            BaseSecResource secResource = (BaseSecResource)obj;
            // An instance with a null Id equals nothing, itself included, so two resources without
            // an Id never match.
            if (null == this.getId() || null == secResource.getId()) return false;
            else return (this.getId().equals(secResource.getId()));
        }
    }
    public int hashCode() {
        return this.getId().hashCode();
    }
    public int compareTo(Object obj) {
        // Orders by Id hash, highest first: this hashing to 2 against obj at 7 returns 1; equal
        // hashes give 0.
        if (obj.hashCode() > hashCode()) return 1;
        else if (obj.hashCode() < hashCode()) return -1;
        else return 0;
    }

    public String toString() {
        return super.toString();
    }
}
