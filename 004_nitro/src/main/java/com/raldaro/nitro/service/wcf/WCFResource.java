/*
 * Pairs a WCFResourceID with the resource's raw bytes. The composite id is read through getId and
 * set through the private setId, which rebuilds the id from it, and the private group and name
 * getters read from the id. The group and name setters do nothing.
 */
package com.raldaro.nitro.service.wcf;

public class WCFResource {
    private WCFResourceID mResId;
    private byte[] mData;

    protected WCFResource() {
    }

    protected WCFResource(String group, String name) {
        mResId = new WCFResourceID(group, name);
        mData = null;
    }

    public WCFResource(String group, String name, byte[] data) {
        mResId = new WCFResourceID(group, name);
        mData = data;
    }

    public String getId() {
        return mResId.getCompositId();
    }

    public WCFResourceID getResId() {
        return mResId;
    }

    public byte[] getData() {
        return mData;
    }

    private void setId(String compositId) {
        mResId = new WCFResourceID(compositId);
    }

    private String getGroup() {
        return mResId.getGroup();
    }
    
    private String getName() {
        return mResId.getName();
    }

    private void setGroup(String group) {
      
    }

    private void setName(String group) {
       
    }

}
