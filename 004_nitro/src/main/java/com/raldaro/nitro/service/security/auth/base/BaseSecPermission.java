/*
 * Abstract persistent base for a permission, keyed by a composite SecPermissionPK that pairs a
 * role with a resource, and carrying a description, an Integer access value and an access-type
 * string. Equality, hashing and ordering all go through that key, so two permissions match exactly
 * when their keys name equal roles and resources, and the key must be set before hashing.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecPermissionPK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecPermission implements Comparable, Serializable {
    public BaseSecPermission() { initialize(); }
    /** Constructor for primary key */
    public BaseSecPermission(SecPermissionPK Id) {
        this.Id = Id;
        hashCode = Integer.MIN_VALUE;
        initialize();
    }

    /** Constructor for required fields */
    public BaseSecPermission(SecPermissionPK Id,
                             String permDesc, Integer accessPerm, String accessType) {
        this.Id = Id;
        hashCode = Integer.MIN_VALUE;
        setPermDesc(permDesc);
        setAccessPerm(accessPerm);
        setAccessType(accessType);
        initialize();
    }
    /**
     * Empty hook for subclasses, run last in each constructor.
     */
    protected void initialize() {}
    private int hashCode = Integer.MIN_VALUE;
    private SecPermissionPK Id;
    private String PermDesc;
    private Integer AccessPerm;
    private String AccessType;
    public SecPermissionPK getId() { return Id; }
    public String getPermDesc() { return this.PermDesc; }
    public void setPermDesc(String permDesc) { this.PermDesc = permDesc; }
    public Integer getAccessPerm() { return this.AccessPerm; }
    public void setAccessPerm(Integer accessPerm) { this.AccessPerm = accessPerm; }
    public String getAccessType() { return this.AccessType; }
    public void setAccessType(String accessType) { this.AccessType = accessType; }

    /**
     * Override equals method
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecPermission)) return false;
        else {
            BaseSecPermission secPermission = (BaseSecPermission)obj;
            // Matching is delegated to the key's equals, which needs both role and resource set on
            // both sides.
            if (null == this.getId() || null == secPermission.getId()) return false;
            else return (this.getId().equals(secPermission.getId()));
        }
    }
    public int hashCode() {
        return this.getId().hashCode();
    }
    /**
     * Compares the keys' summed role and resource hashes; a higher hash on obj returns 1, so
     * higher hashes sort first.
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
