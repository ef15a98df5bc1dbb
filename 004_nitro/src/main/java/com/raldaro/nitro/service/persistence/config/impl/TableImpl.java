/*
 * Models a persistence table: its owning schema, name, special column names (auto-increment, start
 * time, end time), size limits and column set, plus the JiBX code that reads and writes it as XML.
 * Every setter except setStartTimeColumn calls checkNotManaged, so edits only succeed before
 * setManaged(true); setManaged cascades the flag to each column. Columns are held in a HashSet and
 * looked up by name through a transient map rebuilt from that set. Unmarshalling runs attributes
 * first (superclass id and name, then this class's attributes), then the nested "columns" element,
 * which refills the set and links each column back to this table.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Column;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents a table as modeled in the Nitro persistence service meta-model.
 */
public class TableImpl extends TableViewImpl implements Table, IUnmarshallable, IMarshallable {

    private static final long serialVersionUID = -8084546698458204848L;

    /**
     * toString dereferences this, so a schema must be set before the table is printed.
     */
    protected Schema mSchema;
    
    protected String mAutoIncrementColumn;
    protected String mStartTimeColumn;
    protected String mEndTimeColumn;
    /**
     * Zero for the size and both water marks doubles as "not set": marshalling omits the attribute
     * and unmarshalling restores 0, so round trips stay consistent.
     */
    protected long mMaxSize;
    protected float mHighWaterMark;
    protected float mLowWaterMark;

    /**
     * Owned column set; addColumn and setColumnsSet also set each column's table back-reference to
     * this instance.
     */
    protected Set<Column> mColumns = new HashSet<Column>(4);

    /**
     * Transient, so it is null after Java deserialization; getColumn rebuilds it on demand.
     */
    protected transient Map<String, Column> mColumnsByName;

    protected TableImpl() {
        super();
    }

    /**
     * Name starts null and is normally supplied later through setName or the "name" attribute.
     */
    protected TableImpl(String id) {
        super(id, null);
    }

    public Schema getSchema() {
        return mSchema;
    }

    public void setSchema(Schema schema) {
        checkNotManaged();
        mSchema = schema;
    }
    
    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public void setName(String name) {
        checkNotManaged();
        mName = name;
    }

    @Override
    public String getAutoIncrementColumn() {
        return mAutoIncrementColumn;
    }

    @Override
    public void setAutoIncrementColumn(String col) {
        checkNotManaged();
        mAutoIncrementColumn = col;
    }

    @Override
    public String getStartTimeColumn() {
        return mStartTimeColumn;
    }

    @Override
    public void setStartTimeColumn(String startTimeColumn) {
        mStartTimeColumn = startTimeColumn;
    }

    @Override
    public String getEndTimeColumn() {
        return mEndTimeColumn;
    }

    @Override
    public void setEndTimeColumn(String col) {
        checkNotManaged();
        mEndTimeColumn = col;
    }

    @Override
    public long getMaxSize() {
        return mMaxSize;
    }

    @Override
    public void setMaxSize(long maxSize) {
        checkNotManaged();
        mMaxSize = maxSize;
    }

    @Override
    public float getHighWaterMark() {
        return mHighWaterMark;
    }

    @Override
    public void setHighWaterMark(float highWaterMark) {
        checkNotManaged();
        mHighWaterMark = highWaterMark;
    }

    @Override
    public float getLowWaterMark() {
        return mLowWaterMark;
    }

    @Override
    public void setLowWaterMark(float lowWaterMark) {
        checkNotManaged();
        mLowWaterMark = lowWaterMark;
    }

    public Set<Column> getColumns() {
        return mColumns;
    }

    public void setColumns(Set<Column> columns) {
        checkNotManaged();
        mColumns = columns;
    }

    /**
     * Refills the name map from mColumns on every call, so columns added after the last lookup are
     * found; a missing name returns null.
     */
    public Column getColumn(String colName) {
        mColumnsByName = setColumnsByName(mColumnsByName);
        return mColumnsByName.get(colName);
    }

    /**
     * Throws IllegalStateException when managed; otherwise adds the column and points it at this
     * table.
     */
    public void addColumn(Column column) {
        checkNotManaged();
        mColumns.add(column);
        column.setTable(this);
    }

    /**
     * Each column must be a ColumnImpl, since the cascade casts every element.
     */
    @Override
    public void setManaged(boolean isManaged) {
        super.setManaged(isManaged);
        
        for (Column col : mColumns) {
            ((ColumnImpl) col).setManaged(isManaged);
        }
    }
    
    @Override
    public String toString() {
        // For schema "sales" and name "orders" this yields "sales.orders".
        return mSchema.getName() + "." + mName;
    }

    /**
     * Returns a fresh copy, so the JiBX adapter fills a separate set and only setColumnsSet writes
     * into mColumns.
     */
    protected HashSet getColumnsSet() {
        HashSet columnsSet = new HashSet(4);
        columnsSet.addAll(mColumns);
        return columnsSet;
    }

    /**
     * Adds every unmarshalled column into mColumns with its back-reference set, then builds a new
     * name map; columns already in mColumns remain.
     */
    protected void setColumnsSet(HashSet columns) {
        for (Object cObj : columns) {
            Column column = (Column) cObj;
            column.setTable(this);
            mColumns.add(column);
        }
        mColumnsByName = setColumnsByName(null);
    }

    /**
     * Reuses the given map when non-null, otherwise allocates one; columns sharing a name
     * overwrite each other, the last in set iteration order winning.
     */
    private Map<String, Column> setColumnsByName(Map<String, Column> columnsByName) {
        columnsByName = columnsByName == null ? new HashMap<String, Column>(4) : columnsByName;
        for (Column column : mColumns) {
            columnsByName.put(column.getName(), column);
        }
        return columnsByName;
    }
    
    /**
     * Does not touch the managed check, so it also runs on managed tables; column data is cleared
     * through ColumnImpl, requiring that type.
     */
    public void clearVersioningInfo() {
        // Clears the table ID as well as each column's versioning data.
        mID = null;
        for (Column col : mColumns) {
            ((ColumnImpl) col).clearVersioningInfo();
        }
    }

    /*
     * ------------------------------------------------------
     *     J I B X    G E N E R A T E D    C O D E
     * ------------------------------------------------------
     */
    public static final String JiBX_bindingList =
          "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * Factory hook the binding uses to create an empty table before filling it.
     */
    public static TableImpl JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx)
        throws JiBXException {
        return new TableImpl();
    }

    /**
     * Tracked push lets the context associate this object with its attributes; superclass
     * attributes id and name are read first.
     */
    public final TableImpl JiBX_MonitoringPolicies_unmarshalAttr_3_0(UnmarshallingContext ctx)
        throws JiBXException {
        ctx.pushTrackedObject(this);
        // handle superclass mapping
        super.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
        // initialize and fill from context
        mAutoIncrementColumn = ctx.attributeText((String)null, "auto-increment-column", null);
        // Absent attributes give null for the column names and zero for the numeric limits.
        mStartTimeColumn = ctx.attributeText((String)null, "start-time-column", null);
        mEndTimeColumn = ctx.attributeText((String)null, "end-time-column", null);
        mMaxSize = ctx.attributeLong((String)null, "max-size", 0L);
        mHighWaterMark = ctx.attributeFloat((String)null, "high-water-mark", 0f);
        mLowWaterMark = ctx.attributeFloat((String)null, "low-water-mark", 0f);
        ctx.popObject();
        return this;
    }

    /**
     * Must follow the attribute pass; it expects a "columns" child element directly inside the
     * table element.
     */
    public final TableImpl JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx)
        throws JiBXException {
        ctx.pushObject(this);
        // navigate past this element
        ctx.parsePastStartTag(null, "columns");
        // handle "columns" marshaller/unmarshaller
        {
            // getColumnsSet never returns null, so the fallback creation only matters if that
            // method changes.
            HashSet obj = getColumnsSet();
            if (obj == null) {
                obj = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_13(ctx);
            }
            setColumnsSet(JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_18(obj, ctx));
        }
        // navigate past end of nested element (works even if it wasn't used)
        ctx.parsePastCurrentEndTag(null, "columns");
        ctx.popObject();
        return this;
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // 108 is this class's index in the binding factory; it must equal JiBX_getIndex and the
        // index used in marshal.
        ctx.getUnmarshaller(108).unmarshal(this, ctx);
    }

    /**
     * Mirrors the attribute pass: superclass id and name first, then each attribute only if it
     * differs from its unmarshal default.
     */
    public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext ctx)
        throws JiBXException {
        ctx.pushObject(this);
        // handle superclass mapping
        super.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
        // marshal attributes present
        if (mAutoIncrementColumn != null) {
            ctx.attribute(0, "auto-increment-column", mAutoIncrementColumn);
        }
        if (mStartTimeColumn != null) {
            ctx.attribute(0, "start-time-column", mStartTimeColumn);
        }
        if (mEndTimeColumn != null) {
            ctx.attribute(0, "end-time-column", mEndTimeColumn);
        }
        if (mMaxSize != 0L) {
            ctx.attribute(0, "max-size", Utility.serializeLong(mMaxSize));
        }
        if (mHighWaterMark != 0f) {
            ctx.attribute(0, "high-water-mark", Utility.serializeFloat(mHighWaterMark));
        }
        if (mLowWaterMark != 0f) {
            ctx.attribute(0, "low-water-mark", Utility.serializeFloat(mLowWaterMark));
        }
        ctx.popObject();
    }

    /**
     * Always writes a "columns" element, even for an empty set, matching the element unmarshal
     * requires.
     */
    public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx)
        throws JiBXException {
        ctx.pushObject(this);
        ctx.startTag(0, "columns");
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_22(getColumnsSet(), ctx);
        ctx.endTag(0, "columns");
        ctx.popObject();
    }

    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // Looks up the marshaller registered under index 108 for this class name and delegates to
        // it.
        ctx.getMarshaller(108, "com.raldaro.nitro.service.persistence.config.impl.TableImpl").marshal(this, ctx);
    }

    /**
     * Binding index shared with marshal and unmarshal lookups.
     */
    @Override
    public int JiBX_getIndex() {
        return 108;
    }
}
