/*
 * Abstract persistent base for one password-history entry, keyed by a composite SecPwdHistoryPK
 * and holding only the time it was inserted. Equals, hashCode and compareTo all go through the
 * key, which the no-argument constructor leaves null.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecPwdHistory;
import com.raldaro.nitro.service.security.auth.SecPwdHistoryPK;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.Date;

@Hibernated
public abstract class BaseSecPwdHistory implements Comparable, Serializable {
    public BaseSecPwdHistory() { initialize(); }
    /** Constructor for primary key */
    public BaseSecPwdHistory(SecPwdHistoryPK id) {
        this.id = id;
        hashCode = Integer.MIN_VALUE;
        initialize();
    }

    /**
     * Empty hook for subclasses, run last in each constructor.
     */
    protected void initialize() {}
    private int hashCode = Integer.MIN_VALUE;
    private SecPwdHistoryPK id;
    private Date insertedTS;
    public SecPwdHistoryPK getId() { return id; }
    public Date getInsertedTS() { return this.insertedTS; }
    public void setInsertedTS(Date insertedTS) { this.insertedTS = insertedTS; }

    /**
     * Override equals method
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecPwdHistory)) return false;
        else {
            BaseSecPwdHistory secPwdHistory = (BaseSecPwdHistory)obj;
            // Delegates to the key's equals, so the user uuid and old password must both be set
            // and match.
            if (null == this.getId() || null == secPwdHistory.getId()) return false;
            else return (this.getId().equals(secPwdHistory.getId()));
        }
    }
    public int hashCode() {
        return this.getId().hashCode();
    }
    public int compareTo(Object obj) {
        // Orders by the key's hash, the sum of its two string hashes, with higher hashes sorting
        // first.
        if (obj.hashCode() > hashCode()) return 1;
        else if (obj.hashCode() < hashCode()) return -1;
        else return 0;
    }

    public String toString() {
        return super.toString();
    }
}
