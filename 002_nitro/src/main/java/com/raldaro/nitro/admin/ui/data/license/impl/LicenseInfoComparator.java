/*
 * Orders license rows for the grid by serial number or by expiration, with Normal or reverse order
 * held in the inherited order field. When the field is SerialNumber, compare first tries the
 * serial numbers through the inherited compareImpl. It falls back to the expiry times when that
 * gives zero, and it goes straight to expiry when the field is ExpirationDate.
 */
package com.raldaro.nitro.admin.ui.data.license.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.util.Comparator;

public class LicenseInfoComparator extends StringBaseComparator  implements Comparator<LicenseInfoWrapper> {
	
   
    /**
     * @uml.property  name="mType"
     */
    private FieldName mType = FieldName.SerialNumber;
	
	public enum FieldName 
	{
        SerialNumber, ExpirationDate
	};
	
    /**
     * Construct License Info Comparator
     */
    public LicenseInfoComparator(FieldName f, Order o)
    {
        super();
        setField(f, o);
    }
    
    /**
     * Ascending order by default
     */
    public LicenseInfoComparator(FieldName f) 
    {
        super();
        setField(f);
    }
    
    /**
     * Compares by serial number by default
     */
    public LicenseInfoComparator()
    {
        super();
    }
    
    /**
     * Set field to compare.
     * @param f  field {@link FieldName}
     * @param o  order {@link Order}
     */
    public void setField(FieldName f, Order o)
    {
        // A null field or order leaves the current value unchanged, so a partial update keeps the
        // rest.
        if (f != null)
        {
            mType = f;
        }
        
        if (o != null)
        {
            order = o;
        }  
    }

    /**
     * @return  the type
     * @uml.property  name="mType"
     */
    public FieldName getType()
    {
        return mType;
    }

    /**
     * @param f  the field to set, in ascending order
     * @uml.property  name="mType"
     */
    public void setField(FieldName f)
    {
        setField(f, Order.Normal);
    }

    public int compare(LicenseInfoWrapper txInfo1, LicenseInfoWrapper txInfo2)
    {
        // Serial numbers stay null for null rows, and compareImpl receives them together with the
        // rows themselves.
        String info1String = null, info2String = null;

        if (txInfo1 != null)
        {
            info1String = txInfo1.getSerialNumber();
        }

        if (txInfo2 != null)
        {
            info2String = txInfo2.getSerialNumber();
        }

        int result = 0;
        if (mType == FieldName.SerialNumber)
        {
            result = compareImpl(txInfo1, info1String, txInfo2, info2String);
        }
        
        // The expiry step never returns 0, because equal expiries give 1 in Normal order and -1
        // otherwise. In Normal order the earlier expiry sorts first: expiries 100 and 200 give val
        // 100 and a result of -1.
        if (result == 0 )
        {
            long val = txInfo2.getExpiry() - txInfo1.getExpiry();
            if (order == Order.Normal)
            {
                if (val > 0)
                {
                    return -1;
                }
                return 1;
            }
            if (val > 0)
            {
                return 1;
            }
            return -1;
        }
        
        return result;
    }
    
    private static final long serialVersionUID = 3590723570999719568L;
}
