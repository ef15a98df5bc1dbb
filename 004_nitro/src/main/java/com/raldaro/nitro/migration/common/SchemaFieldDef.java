package com.raldaro.nitro.migration.common;

/**
 * This data class encapsulates field definition related information
 * in an Agent schema.
 *
 */
public class SchemaFieldDef
{
    /**
     * Field attributes flags.
     * 
     */
    public static final int FLAG_IS_INDEXED    = 0x01;
    /**
     * Flags are single bits, so they combine with bitwise OR within the attributes value.
     */
    public static final int FLAG_IS_SUBJECT    = 0x02;
    /**
     * No accessor tests this bit here. Callers must mask getAttributes() with it themselves.
     */
    public static final int FLAG_IS_ENCRYPTED  = 0x04;

    /**
     * For each field, we will cache what the logical table it belongs to.
     *  
     */
    private String mLogicalTableName;
    
    /**
     * The physical table name in the DB.
     */
    private String physicalTableName;

    private String fieldName;
    /**
     * Holds the ordinal of an Fgl4DataType and is decoded with Fgl4DataType.valueOf(int).
     */
    private int fieldType;
    private int attributes;
    
    private int morphId;

    /**
     * Data types of agent schema fields, in ordinal order.
     */
    public static enum Fgl4DataType
    {
        NVtypeDummy,    // 0
        NVtypeInt,       // 1
        NVtypeUint,      // 2
        NVtypeFloat,     // 3
        NVtypeString16,  // 4
        NVtypeString32,  // 5
        NVtypeString64,  // 6
        NVtypeString128, // 7
        NVtypeTime,      // 8
        NVtypeRecId,     // 9
        NVtypeString256, // 10
        NVtypeStringMax, // 11
        NVtypeString,    // 12
        NVtypeBinary,    // 13
        NVtypeFunction,  // 14
        NVtypeArray;      // 15
        
        /**
         * Maps a stored numeric field type to its constant by ordinal, so the declaration order
         * above must never change. Any number outside 0..15 falls back to NVtypeDummy and is never
         * rejected.
         */
        public static Fgl4DataType valueOf(int ord) 
        {
            for(Fgl4DataType dt: Fgl4DataType.values())
            {
                if(dt.ordinal() == ord)
                {
                    return dt;
                }
            }
            return NVtypeDummy;
        }
    }

    /**
     * Function to return the field length based on the field type.
     * @param fldType -- the field type.
     * @return the field length.
     */
    public static int getFieldLen(Fgl4DataType fldType)
    {
        // Byte widths are summed by the estimator into a record length. Types with no fixed width
        // (dummy, binary, function, array) count as 0, and NVtypeString and NVtypeStringMax count
        // as 256.
        switch(fldType)
        {
        case NVtypeDummy: return 0;
        case NVtypeInt:   return 4;
        case NVtypeUint:  return 8;
        case NVtypeFloat: return 8;
        case NVtypeString16:  return 16;
        case NVtypeString32:  return 32;
        case NVtypeString64:  return 64;
        case NVtypeString128: return 128;
        case NVtypeString256: return 256;
        case NVtypeTime:      return 4;
        case NVtypeRecId:     return 8;
        case NVtypeStringMax: return 256;
        case NVtypeBinary:    return 0;
        case NVtypeFunction:  return 0;
        case NVtypeArray:     return 0;
        case NVtypeString:    return 256;
        default:              return 0;
        }
    }

    /**
     * All seven string widths share the one name "STRING", so the width cannot be recovered from
     * the name.
     */
    public static String getFieldTypeName(Fgl4DataType fldType)
    {
        switch(fldType)
        {
        case NVtypeDummy: return "DUMMY";
        case NVtypeInt:   return "INT";
        case NVtypeUint:  return "UINT";    
        case NVtypeFloat: return "FLOAT";  
        case NVtypeString16:  return "STRING";
        case NVtypeString32:  return "STRING";
        case NVtypeString64:  return "STRING";
        case NVtypeString128: return "STRING";
        case NVtypeString256: return "STRING";
        case NVtypeTime:      return "TIME";
        case NVtypeRecId:     return "RECID";
        case NVtypeStringMax: return "STRING";
        case NVtypeBinary:    return "BINARY";
        case NVtypeFunction:  return "FUNCTION";
        case NVtypeArray:     return "ARRAY";
        case NVtypeString:    return "STRING";
        default:              return "UNKNOWN";
        }
    }

    /**
     * Lists exactly the types that getFieldTypeName reports as "STRING". Keep the two switches in
     * step when adding a type.
     */
    public static boolean isStringType(Fgl4DataType fldType)
    {
        switch(fldType)
        {
        case NVtypeString16:  
        case NVtypeString32:  
        case NVtypeString64:  
        case NVtypeString128: 
        case NVtypeString256: 
        case NVtypeStringMax: 
        case NVtypeString:  
            return true;
        default:              
            return false;
        }
    }

    /**
     * @return true if the field is an indexable field. 
     */
    public boolean isIndexed()
    {
        // A nonzero result on the masked bit means set, whatever other bits are present.
        return ((attributes & FLAG_IS_INDEXED) != 0);
    }
    
    /**
     * @return true if the field is flagged as the subject field
     */
    public boolean isSubject()
    {
        return ((attributes & FLAG_IS_SUBJECT) != 0);        
    }
       
    /**
     * @return the attributes
     */
    public int getAttributes()
    {
        return attributes;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes(int attributes)
    {
        this.attributes = attributes;
    }


    /**
     * @return the fieldName
     */
    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * @param fieldName the fieldName to set
     */
    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * @return the fieldType
     */
    public int getFieldType()
    {
        return fieldType;
    }

    /**
     * @param fieldType the fieldType to set
     */
    public void setFieldType(int fieldType)
    {
        this.fieldType = fieldType;
    }

    public int getMorphId()
    {
        return morphId;
    }

    public void setMorphId(int morphId)
    {
        this.morphId = morphId;
    }

    /**
     * @return the physicalTableName
     */
    public String getPhysicalTableName()
    {
        return physicalTableName;
    }

    /**
     * @param physicalTableName the physicalTableName to set
     */
    public void setPhysicalTableName(String physicalTableName)
    {
        this.physicalTableName = physicalTableName;
    }

    /**
     * @return the logicalTableName
     */
    public String getLogicalTableName()
    {
        return mLogicalTableName;
    }

    /**
     * @param logicalTableName the logicalTableName to set
     */
    public void setLogicalTableName(String logicalTableName)
    {
        this.mLogicalTableName = logicalTableName;
    }
    
    /**
     * Prints the raw numeric field type and attribute bits, not their decoded names.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append("[");
        builder.append("logicTable: ").append(getLogicalTableName()).append(", ");
        builder.append("physTable: ").append(getPhysicalTableName()).append(", ");
        builder.append("fieldName: ").append(getFieldName()).append(", ");
        builder.append("fieldType: ").append(getFieldType()).append(", ");
        builder.append("attrs: ").append(getAttributes()).append(", ");
        builder.append("morphId: ").append(getMorphId()).append("]");        
        return builder.toString();
    }
    
}
