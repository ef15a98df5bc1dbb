/*
 * Persisted alias record that maps an alias id to a user name, with a deleted flag set through the
 * full constructor; all state and accessors live in BaseSecUserAlias.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecUserAlias;
import com.raldaro.nitro.util.annotation.Hibernated;

@Hibernated
public class SecUserAlias extends BaseSecUserAlias {

    private static final long serialVersionUID = 1L;

    /** default constructor */
    public SecUserAlias() {
        super();
    }

    /**
     * constructor with required attributes
     */
    public SecUserAlias(String id) {
        super(id);
    }

    /**
     * full constructor
     */
    public SecUserAlias(String id, String userName, boolean deleted) {
        super(id, userName, deleted);
    }

    /**
     * Returns readable data about this object
     * 
     * @return
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getSimpleName()).append("[");
        // The id is the alias itself, labelled userAlias, while userName names the user it stands
        // for; the deleted flag is not printed.
        buf.append("userAlias: ").append(getId());
        buf.append(", ");
        buf.append("userName: ").append(getUserName());
        buf.append("]");

        return buf.toString();
    }

}
