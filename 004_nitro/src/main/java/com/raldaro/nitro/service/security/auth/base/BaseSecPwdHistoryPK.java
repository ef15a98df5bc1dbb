/*
 * Composite key of an old password string and a user uuid, both fixed by the two-argument
 * constructor as this class has no setters.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecPwdHistoryPK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;

@Hibernated
public abstract class BaseSecPwdHistoryPK implements Serializable {
    protected int hashCode = Integer.MIN_VALUE;
    private String oldPwd;
    private String userUuid;
    public BaseSecPwdHistoryPK() {}
    public BaseSecPwdHistoryPK(String oldPwd, String userUuid) {
        this.oldPwd = oldPwd;
        this.userUuid = userUuid;
    }
    public String getOldPwd() { return this.oldPwd; }
    public String getUserUuid() { return this.userUuid; }
    /**
     * Both fields must be non-null on both keys and equal as strings; a key missing either field
     * equals nothing.
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecPwdHistoryPK)) return false;
        else {
            BaseSecPwdHistoryPK mObj = (BaseSecPwdHistoryPK)obj;
            if (null == this.getOldPwd() || null == mObj.getOldPwd()) return false;
            else if (!this.getOldPwd().equals(mObj.getOldPwd())) return false;
            if (null == this.getUserUuid() || null == mObj.getUserUuid()) return false;
            else if (!this.getUserUuid().equals(mObj.getUserUuid())) return false;
            return true;
        }
    }
    public int hashCode() {
        // Sum of the two string hashes, wrapping on int overflow; both fields must be set before
        // hashing.
        return this.getUserUuid().hashCode() + this.getOldPwd().hashCode();
    }
}
