/*
 * Holds the state of a permission screen for one secured object: its kind code, every role and
 * user, and one permission key per role and per user pairing them with that object. The keys are
 * built once in the constructor and kept in name-ordered sets, so they come out sorted by role
 * name and by username. getName prefers a non-blank derivation name over the object's own name.
 */
package com.raldaro.nitro.admin.ui.state.configuration.impl;

import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermissionPK;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class ListPermissionState {

    private SecObject secObj;
    private int type; // 1 stands for rule, 2 for Registry, 3 for schedule. 4 for derivation and 5 for threshold
    private List<SecRole> allRoles;
    private List<SecUser> allUsers;
    /**
     * Sorted by username; two users with the same username compare equal, so the TreeSet keeps
     * only the first one added.
     */
    private TreeSet<SecUserObjPermissionPK> userObjPermissionPK = new TreeSet<SecUserObjPermissionPK>(
            new Comparator<SecUserObjPermissionPK>() {
                public int compare(SecUserObjPermissionPK p1, SecUserObjPermissionPK p2) {
                    return p1.getUserUuid().getUsername().compareTo(p2.getUserUuid().getUsername());
                }
            });
    /**
     * Same rule by role name: a second role with an equal name is dropped.
     */
    private TreeSet<SecObjectPermissionPK> roleObjPermissionPK = new TreeSet<SecObjectPermissionPK>(
            new Comparator<SecObjectPermissionPK>() {
                public int compare(SecObjectPermissionPK p1, SecObjectPermissionPK p2) {
                    return p1.getRoleUuid().getRoleName().compareTo(p2.getRoleUuid().getRoleName());
                }
            });

    private String derivationName;

    public ListPermissionState(SecUser mCurrentUser, SecObject mObject, int mType, List<SecRole> mAllRoles,
            List<SecUser> mAllUsers) {

        this.secObj = mObject;
        this.type = mType;
        this.allRoles = mAllRoles;
        this.allUsers = mAllUsers;
        // Both lists must be non-null, since the loops iterate them directly; the keys reflect the
        // lists at construction and are not rebuilt later.
        for (SecRole mRole : allRoles) {
            roleObjPermissionPK.add(new SecObjectPermissionPK(mRole, secObj));
        }
        for (SecUser mUser : allUsers) {
            userObjPermissionPK.add(new SecUserObjPermissionPK(mUser, secObj));
        }
    }

    public List<SecRole> getAllRoles() {
        return allRoles;
    }

    public List<SecUser> getAllUsers() {
        return allUsers;
    }

    public SecObject getSecObject() {
        return secObj;
    }

    public String getObjectId() {
        return secObj.getId();
    }
    
    public int getType() {
        return type;
    }
    
    public boolean getIsRule() {
        // Each getIs* flag tests one value of type per the field's key, so at most one is true; a
        // type outside 1 to 5 makes all of them false.
        if (type == 1) {
            return true;
        }
        return false;
    }

    public boolean getIsDerivation() {
        if (type == 4) {
            return true;
        }
        return false;
    }

    public boolean getIsRegistry() {
        if (type == 2) {
            return true;
        }
        return false;
    }

    public boolean getIsSchedule() {
        if (type == 3) {
            return true;
        }
        return false;
    }

    public boolean getIsThreshold() {
        if (type == 5) {
            return true;
        }
        return false;
    }
    
    public String getName() {
        // A blank derivation name such as "  " falls through to the object's name, and a null
        // object name becomes an empty string.
        if (derivationName != null && !derivationName.trim().equals("")) {
            return derivationName;
        }
        String mName = secObj.getObjName();
        if (mName == null) {
            return "";
        }
        return mName;
    }

    public TreeSet<SecObjectPermissionPK> getRoleObjPermissionPK() {
        return roleObjPermissionPK;
    }

    public TreeSet<SecUserObjPermissionPK> getUserObjPermissionPK() {
        return userObjPermissionPK;
    }

    public void setDerivationName(String derivationName) {
        this.derivationName = derivationName;
    }
}
