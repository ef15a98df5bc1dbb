/*
 * Pairs a topology type name with its instance limit for a license row. A null name reads back as
 * an empty string, and the limit is returned as given.
 */
package com.raldaro.nitro.admin.ui.data.license.impl;

public class TypeLimitLicenseWrapper 
{
    private String mTypeName;
    private int mMaxNum = 0;
    
    public TypeLimitLicenseWrapper(String typeName, int maxNum)
    {
        mTypeName = typeName;
        mMaxNum = maxNum;
    }
    
    public String getTypeName() 
    {
        if(mTypeName==null)
        {
            return "";
        }
        return mTypeName; 
    }
    
    public int getMaxNum()
    {
        return mMaxNum;
    }
}
