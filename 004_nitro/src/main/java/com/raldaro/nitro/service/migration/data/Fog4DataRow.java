/*
 * Holds one timestamped row as an ordered list of fields. addField builds each field from its
 * parts, appends it and returns it so the caller can set it further.
 */
package com.raldaro.nitro.service.migration.data;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;

import java.util.ArrayList;
import java.util.List;

public class Fog4DataRow {
    private static final LogCategory CAT = LogCategory.getInstance(Fog4DataRow.class);
    private static final Unit DEFAULT_UNIT = Unit.COUNT;

    private List<Fog4DataField>mFields;
    private long mTimestamp;

    public Fog4DataRow() {
        mFields = new ArrayList<>(4);
    }

    public Fog4DataField addField( String fldName, String unitName, Object fldValue, Fog4DataField.FieldType fldType ) {
        Fog4DataField fld = new Fog4DataField(fldType);
        fld.setFieldName(fldName);
        fld.setFieldValue(fldValue);
        fld.setUnitName(unitName);
        mFields.add(fld);

        return fld;
    }
    public long getTimestamp() {
        return mTimestamp;
    }
    /**
     * Returns the row's own list, not a copy, so the caller's changes affect the row.
     */
    public List<Fog4DataField> getFields() {
        return mFields;
    }

    /**
     * The fixed-interval batching overwrites this with a grid point during replay.
     */
    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }
}
