/*
 * Holds one named field of a row: its kind is fixed at construction, and its name, unit name and
 * value are set afterwards. The batch handler reads all four when it emits the field.
 */
package com.raldaro.nitro.service.migration.data;

public class Fog4DataField {
    public enum FieldType {
        STRING,
        METRIC
    };

    private String mFieldName;
    private String mUnitName;
    /**
     * Untyped: METRIC values are cast to Double during replay, while STRING values are passed on
     * unchanged.
     */
    private Object mFieldValue;
    private FieldType mFieldType;
    public Fog4DataField( FieldType fldType ) {
        mFieldType = fldType;
    }
    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        this.mFieldName = fieldName;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public void setUnitName(String unitName) {
        this.mUnitName = unitName;
    }

    public Object getFieldValue() {
        return mFieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.mFieldValue = fieldValue;
    }

    public FieldType getFieldType() {
        return mFieldType;
    }
}
