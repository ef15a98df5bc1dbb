/*
 * Abstract persistent base for an object type record: a string Id, a type name and description,
 * three class or method names kept as plain strings, and two sets linking the type to SecObject
 * and SecGroup entities. Identity rests on Id alone: equals, hashCode and compareTo all read it,
 * so Id must be set before an instance is hashed, compared or added to a hash-based set. Each
 * constructor assigns its fields first and calls the initialize hook last.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.Set;

@Hibernated
public abstract class BaseSecObjectType implements Comparable, Serializable {
    public BaseSecObjectType() { initialize(); }
    /** Constructor for primary key */
    public BaseSecObjectType(String Id) {
        this.Id = Id;
        hashCode = Integer.MIN_VALUE;
        initialize();
    }

    /** Constructor for required fields */
    public BaseSecObjectType(String Id, String objTypeName) {
        this.Id = Id;
        hashCode = Integer.MIN_VALUE;
        setObjTypeName(objTypeName);
        initialize();
    }
    /**
     * Empty hook for subclasses, run at the end of every constructor after Id and any required
     * fields have been assigned.
     */
    protected void initialize() {}
    private int hashCode = Integer.MIN_VALUE;
    private String Id;
    private String ObjTypeName;
    private String ObjTypeDesc;
    private String ObjClassName;
    private String ObjFactoryClassName;
    private String ObjCreationMethodName;
    private Set<SecObject> SecObjects;
    private Set<SecGroup> SecGroups;
    public String getId() { return Id; }
    public String getObjTypeName() { return this.ObjTypeName; }
    public void setObjTypeName(String objTypeName) { this.ObjTypeName = objTypeName; }
    public String getObjTypeDesc() { return this.ObjTypeDesc; }
    public void setObjTypeDesc(String objTypeDesc) { this.ObjTypeDesc = objTypeDesc; }
    public String getObjClassName() { return this.ObjClassName; }
    public void setObjClassName(String objClassName) { this.ObjClassName = objClassName; }
    public String getObjFactoryClassName() { return this.ObjFactoryClassName; }
    public void setObjFactoryClassName(String objFactoryClassName) { this.ObjFactoryClassName = objFactoryClassName; }
    public String getObjCreationMethodName() { return this.ObjCreationMethodName; }
    public void setObjCreationMethodName(String objCreationMethodName) { this.ObjCreationMethodName = objCreationMethodName; }
    public Set<SecObject> getSecObjects() { return SecObjects; }
    public void setSecObjects(Set<SecObject> secObjects) { SecObjects = secObjects; }
    public Set<SecGroup> getSecGroups() { return SecGroups; }
    public void setSecGroups(Set<SecGroup> secGroups) { SecGroups = secGroups; }

    /**
     * Override equals method
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        // The check is against the SecObjectType subtype while the cast targets this base; an
        // instance whose Id is null equals nothing, itself included.
        if (!(obj instanceof SecObjectType)) return false;
        else {
            BaseSecObjectType secObjectType = (BaseSecObjectType)obj;
            if (null == this.getId() || null == secObjectType.getId()) return false;
            else return (this.getId().equals(secObjectType.getId()));
        }
    }
    public int hashCode() {
        return this.getId().hashCode();
    }
    /**
     * Orders by Id's hash: if this hashes to 5 and obj to 9 the result is 1, so this sorts after
     * obj and sorted collections run from high hash to low; equal hashes give 0.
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
