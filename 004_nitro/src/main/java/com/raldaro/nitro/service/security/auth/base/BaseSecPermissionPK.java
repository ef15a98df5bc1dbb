/*
 * Composite key pairing a SecRole with a SecResource, set only through the two-argument
 * constructor since this class has no setters.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecPermissionPK;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecPermissionPK implements Serializable {
    protected int hashCode = Integer.MIN_VALUE;
    private SecRole RoleUuid;
    private SecResource ResUuid;
    public BaseSecPermissionPK() {}
    public BaseSecPermissionPK(SecRole RoleUuid, SecResource ResUuid) {
        this.RoleUuid = RoleUuid;
        this.ResUuid = ResUuid;
    }
    public SecRole getRoleUuid() { return this.RoleUuid; }
    public SecResource getResUuid() { return this.ResUuid; }
    /**
     * Both parts must be non-null on both keys and pairwise equal; a key missing either part
     * equals nothing, not even itself.
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecPermissionPK)) return false;
        else {
            BaseSecPermissionPK mObj = (BaseSecPermissionPK)obj;
            if (null == this.getRoleUuid() || null == mObj.getRoleUuid()) return false;
            else if (!this.getRoleUuid().equals(mObj.getRoleUuid())) return false;
            if (null == this.getResUuid() || null == mObj.getResUuid()) return false;
            else if (!this.getResUuid().equals(mObj.getResUuid())) return false;
            return true;
        }
    }
    public int hashCode() {
        // Adds the two hashes with int wraparound, e.g. 3 and 4 give 7; both parts must be set,
        // and distinct pairs with the same sum share a hash while staying unequal under equals.
        return this.getRoleUuid().hashCode() + this.getResUuid().hashCode();
    }
}
