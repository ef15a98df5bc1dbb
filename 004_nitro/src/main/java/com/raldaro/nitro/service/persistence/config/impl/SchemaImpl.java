package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;

import java.util.HashSet;
import java.util.Set;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class SchemaImpl extends SchemaViewImpl implements Schema,IUnmarshallable,IMarshallable
{
	/*****************************************************************************************/
	//	Persistence fields
	/*****************************************************************************************/
	
	protected Set<Table> mTables;
	
	/*****************************************************************************************/
	//	Constructors
	/*****************************************************************************************/
	
	protected SchemaImpl()
	{
		// Both constructors create the set, so mTables is non-null until setTables replaces it.
		mTables = new HashSet<Table>(4);  // initial capacity
	}
	
	protected SchemaImpl(String id)
	{
		super(id, null);
		mTables = new HashSet<Table>(4);  // initial capacity
	}
	
	/*****************************************************************************************/
	//	Public methods
	/*****************************************************************************************/

	/**
	 * Get the schema name
	 * @return the name of the schema
	 */
	@Override
	public String getName() {
		return super.getName();
	}


	/**
	 * Set the schema name
	 * @param name the name of the schema being set
	 */
	public void setName(String name)
	{
		checkNotManaged();
		mName = name;
	}
	
	/**
	 * Get the set of tables for the schema
	 * @return the set of tables associated with this schema
	 */

	public Set<Table> getTables()
	{
		return mTables;
	}
	
	/**
	 * Set the tables for the schema
	 * @param tables the set of tables being added
	 */
	public void setTables(Set<Table> tables)
	{
		checkNotManaged();
		// Stores the caller's set by reference, so later changes to that set show in this schema.
		// Unlike addTable, this does not set each table's schema.
		mTables = tables;
	}
	
	/**
	 * Add a table to the schema
	 * Sets the table's schema to this instance
	 * @param table the table being added
	 */
	public void addTable(Table table)
	{
		// Checked first, so a managed schema is left untouched. A table that is already present
		// leaves the set unchanged but still has its schema set.
		checkNotManaged();
		mTables.add(table);
		table.setSchema(this);
	}

	/*****************************************************************************************/
	//	Object methods
	/*****************************************************************************************/
	
	public Table getTable(String name)
	{
		// Linear scan; every table name must be non-null. If several tables share a name, which
		// one is returned depends on HashSet iteration order. Returns null when none match.
		for (Table table : mTables) {
			if (table.getName().equals(name)) return table;
		}
		return null;
	}


  /**
   * Returns a new copy on every call, never null, so the marshaller works on a snapshot rather
   * than on mTables.
   */
  protected HashSet getTablesSet() {
    HashSet tablesSet = new HashSet(4);
    for (Table table : mTables) {
      tablesSet.add(table);
    }
    return tablesSet;
  }
  /**
   * Adds into the existing set without clearing it, and sets each table's back-reference. Every
   * element must be a Table, or the cast throws ClassCastException.
   */
  protected void setTablesSet(HashSet tables) {
    for (Object tObj: tables) {
        Table table = (Table) tObj;
        table.setSchema(this);
        mTables.add(table);
    }
  }
  
  
  /**
   * Cascades to every table; each one must be a TableImpl, or the cast throws ClassCastException.
   */
  @Override
  public void clearVersioningInfo()
  {
	  super.clearVersioningInfo();
	  for(Table t:getTables())
	  {
		  ((TableImpl)t).clearVersioningInfo();
	  }
  }


  /** Bind SchemaImpl to XML. */
  public static final String JiBX_bindingList =
      "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory" +
      "|";
  public static SchemaImpl JiBX_MonitoringPolicies_newinstance_4_0
     (UnmarshallingContext ctx) throws JiBXException {
    return new SchemaImpl();
  }
  
  public final SchemaImpl JiBX_MonitoringPolicies_unmarshalAttr_4_0
     (UnmarshallingContext ctx) throws JiBXException {
    ctx.pushTrackedObject(this);
    // all attribute unmarshalling calls for this class and superclasses
    super.JiBX_MonitoringPolicies_unmarshalAttr_1_0(ctx);
    
    ctx.popObject();
    return this; // all object reading inlined
   }
  
  public final SchemaImpl JiBX_MonitoringPolicies_unmarshal_4_0
     (UnmarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    // The tables element must wrap the table list on both sides: these parse calls pair with
    // startTag and endTag in the marshal_4_0 method.
    ctx.parsePastStartTag(null, "tables");
    // Starts from a copy of the current tables, and setTablesSet only adds, so tables already held
    // stay after reading.
    HashSet tablesSet = getTablesSet();
    tablesSet = tablesSet != null ? tablesSet : JiBX_MungeAdapter.
      JiBX_MonitoringPolicies_newinstance_1_13(ctx);
    tablesSet = JiBX_MungeAdapter.
      JiBX_MonitoringPolicies_unmarshal_1_18(tablesSet, ctx);
    setTablesSet(tablesSet);
    ctx.parsePastCurrentEndTag(null, "tables");
    ctx.popObject();
    return this; // all object reading inlined
   }
  
  public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
   {
    // 106 must match the index in marshal and JiBX_getIndex.
    ctx.getUnmarshaller(106).unmarshal(this, ctx);
   }
  public final void JiBX_MonitoringPolicies_marshalAttr_4_0
     (MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    // all attribute marshalling calls for this class and superclasses
    super.JiBX_MonitoringPolicies_marshalAttr_1_0(ctx);
    
    ctx.popObject();
   }
  public final void JiBX_MonitoringPolicies_marshal_4_0
     (MarshallingContext ctx) throws JiBXException {
    ctx.pushObject(this);
    ctx.startTag(0, "tables");
    JiBX_MungeAdapter.
      JiBX_MonitoringPolicies_marshal_1_22(getTablesSet(), ctx);
    ctx.endTag(0, "tables");
    ctx.popObject();
   }
   
  public void marshal(IMarshallingContext ctx) throws JiBXException {
  	ctx.getMarshaller(106, "com.raldaro.nitro.service.persistence.config.impl.SchemaImpl").marshal(this, ctx);
  }
  
  public int JiBX_getIndex() {
  	return 106;
  }	
	
}
