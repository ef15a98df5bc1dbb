package com.raldaro.nitro.service.alarm;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.util.ObjectCloner;

import java.io.IOException;

/**
 * Wrapper for Alarm User Defined Data
 */
public class AlarmUserDefinedData
{
    /**
     * Failures while converting to or from bytes are logged here instead of being thrown.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AlarmUserDefinedData.class);

    private DataObject mData;

    /**
     * Id of the stored record; read and written only through the private accessors.
     */
    private Long mID;


    /**
     * No-argument constructor, left with mData null, for code that builds the object and then
     * fills it by setDataBin.
     */
    @SuppressWarnings("unused")
    private AlarmUserDefinedData()
    {
    }

    public AlarmUserDefinedData(DataObject pUserDefinedData)
    {
        // Goes through the setter so construction and later updates store data the same way.
        setData(pUserDefinedData);
    }

    /**
     * Sets a serialized form of the user defined data.
     *
     * @param pDataBin the binary form of the user defined data to set as the object of this class.
     */
    public void setDataBin(Object pDataBin)
    {
        DataObject result = null;
        try
        {
            // Argument must be a byte array; any other type throws ClassCastException, which the
            // RuntimeException branch catches.
            result = (DataObject) ObjectCloner.deserialize((byte[]) pDataBin, true);
            // Assigned only on success, so a failed read keeps the previous data rather than
            // clearing it.
            mData = result;
        }
        catch (IOException e)
        {
            CAT.errorUnexpected("Could not deserialize user defined data", e);
        }
        catch (ClassNotFoundException e)
        {
            CAT.errorUnexpected("Could not deserialize user defined data", e);
        }
        catch (RuntimeException e)
        {
            CAT.errorUnexpected("Could not deserialize user defined data", e);
        }
    }

    /**
     * @return a serialized form of the user defined data.
     */
    public Object getDataBin()
    {
        try
        {
            // Serializes the current data object.
            return ObjectCloner.serialize(mData, true);
        }
        catch (IOException e)
        {
            CAT.errorUnexpected("Could not serialize user defined data", e);
            // A failure is logged and gives null instead of throwing to the caller.
            return null;
        }
        catch (RuntimeException e)
        {
            CAT.errorUnexpected("Could not serialize user defined data", e);
        }
        // Reached only after a runtime failure, which likewise returns null.
        return null;
    }


    /**
     * @return the user defined data.
     */
    public DataObject getData()
    {
        return mData;
    }

    /**
     * @return the user defined data id
     */
    @SuppressWarnings("unused")
    private Long getID()
    {
        return mID;
    }


    /**
     * Sets the user defined data id.
     *
     * @param pID the id for the user defined data.
     */
    @SuppressWarnings("unused")
    private void setID(Long pID)
    {
        this.mID = pID;
    }


    /**
     * Sets the user defined data.
     *
     * @param pData the user defined data.
     */
    public void setData(DataObject pData)
    {
        mData = pData;
    }
}
