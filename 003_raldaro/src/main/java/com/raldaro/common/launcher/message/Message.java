package com.raldaro.common.launcher.message;

import com.raldaro.common.log.LogCategory;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * This class encapsulates all of the data about a message.
 * 
 */
public class Message
{
    private static final LogCategory CAT = LogCategory.getInstance(Message.class);
    
    /**
     * Invalid message received indicator.
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_OK_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public static final int QCN_INVALID_MESSAGE = 0;
    
    /**
     * No response indicator.
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_OK_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public static final int QCN_NO_RESPONSE = 1;
    
    /**
     * Indicates that a message was received.
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_OK_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public static final int QCN_OK_RESPONSE = 2;
    
    /**
     * Indicates that an error occurred.
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_OK_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public static final int QCN_ERROR_RESPONSE = 3;
    
    /**
     * A message to stop a java application.
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_OK_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public static final int QCN_STOP_REQUEST = 4;
    
    /**
     * A message to take a stack dump.
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_OK_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public static final int QCN_THREAD_DUMP_REQUEST = 5;
    
    /**
     * A message to generate a support bundle. 
     */
    public static final int QCN_SUPPORT_BUNDLE_REQUEST = 6;

    /**
     * The lowest message code available for user defined message formats.
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public static final int QCN_USER_DEFINED_MSG = 1001;
    
    /**
     * The type is never checked, so any int is accepted, including unknown codes below
     * QCN_USER_DEFINED_MSG.
     */
    private final int mType;
    private final byte[] mData;
    
    /**
     * Create a new message of the given type and data. If type is not one of the known message types
     * then <code>type</code> will be considered a user defined message format. 
     * User defined message formats should begin at {@link #QCN_USER_DEFINED_MSG} to avoid conflict
     * with existing message formats.
     * @param type the message type, unique to the recipient
     * @param data a byte array passed to the message recipient, copied; may be <code>null</code>
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_OK_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public Message(int type, byte[] data)
    {
        // The array is copied so later changes by the caller to the passed array never reach this
        // message. A zero-length array stays empty and does not become null.
        mType = type;
        if (data != null)
        {
            mData = new byte[data.length];
            System.arraycopy(data, 0, mData, 0, data.length);
        }
        else
        {
            mData = null;
        }
    }
    
    /**
     * @return The type of this message, one of the known message types or
     * user defined.
     * @see #QCN_INVALID_MESSAGE
     * @see #QCN_NO_RESPONSE
     * @see #QCN_OK_RESPONSE
     * @see #QCN_ERROR_RESPONSE
     * @see #QCN_STOP_REQUEST
     * @see #QCN_USER_DEFINED_MSG
     */
    public int getType()
    {
        return mType;
    }
    
    /**
     * @return A copy of the raw data for this message, or <code>null</code> if there is none.
     */
    public byte[] getRawData()
    {
        // A fresh copy is returned on every call, so callers can modify the result without
        // affecting this message or each other.
        if (mData != null)
        {
            byte[] result = new byte[mData.length];
            System.arraycopy(mData, 0, result, 0, mData.length);
            return result;
        }
        return null;
    }
    
    /**
     * @return The data decoded as a string, preferably as UTF-8, or <code>null</code>
     * if there is no data.
     */
    public String getDataAsString()
    {
        String result = null;
        if (mData != null)
        {
            // Try UTF-8 first.
            if (Charset.isSupported("UTF-8"))
            {
                try
                {
                    result = new String(mData, "UTF-8");
                }
                catch (UnsupportedEncodingException uee)
                {
                    // The exception is logged and ignored. The null result makes the next step
                    // fall back to the platform default charset.
                    CAT.ignoreException("Odd, we checked to see if UTF-8 was available and the VM said it was.", uee);
                }
            }
            // Fall back to the platform default charset.
            if (result == null) result = new String(mData);
        }
        // The result is null only when there is no data. Empty data gives an empty string.
        return result;
    }
}
