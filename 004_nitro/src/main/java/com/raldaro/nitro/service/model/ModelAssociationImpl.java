/*
 * Holds a model association (a name, an optional source query, property formulae keyed by property
 * name, a create-source flag and an update delay) plus versioning and cartridge details, and reads
 * and writes it as XML through JiBX. Setters call checkNotManaged before changing a field.
 * setManaged and clearVersioningInfo pass down to the source and to every formula. Reading and
 * writing are each split into an attribute method (id, name, create-source, update-delay) and a
 * content method (source element and formulae map).
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.sl.interfaces.model.ModelAssociation;
import com.raldaro.nitro.service.sl.interfaces.model.ModelQuery;
import com.raldaro.nitro.service.sl.interfaces.model.PropertyFormula;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * @see ModelAssociation
 */
public class ModelAssociationImpl
		extends ManagedObject
		implements ModelAssociation, Versionable, CartridgeDeployable, IUnmarshallable, IMarshallable
{
	protected String mVersionID;
	protected Timestamp mCreatedTimestamp;
	protected boolean mIsUserCreated;

	protected String mCartridgeName;
	protected String mCartridgeVersion;

	private String                        mName;
	private ModelQuery                    mSource;
	private Map<String, PropertyFormula>  mPropertyFormulae;

	private boolean mCreateSource;
	private long mUpdateDelay;

	public ModelAssociationImpl()
	{
		// The initial capacity is 4. A later put under the same property name replaces the earlier
		// formula.
		mPropertyFormulae = new HashMap<String, PropertyFormula>(4);

		// A new object starts at -1. One read from XML without an update-delay attribute ends at
		// 0, because the attribute pass overwrites this value. Since only 0 is left out on
		// writing, -1 is written out.
		mUpdateDelay = -1;
	}

	public String getVersionID()
	{
		return mVersionID;
	}

	/**
	 * Unlike the other setters here, this one does not call checkNotManaged.
	 */
	public void setVersionID(String versionID)
	{
		mVersionID = versionID;
	}

	public java.sql.Timestamp getCreatedTimestamp()
	{
		return mCreatedTimestamp;
	}

	public void setCreatedTimestamp(java.sql.Timestamp createdTimestamp)
	{
		checkNotManaged();
		mCreatedTimestamp = createdTimestamp;
	}

	public boolean getIsUserCreated()
	{
		return mIsUserCreated;
	}

	public void setIsUserCreated(boolean value)
	{
		checkNotManaged();
		mIsUserCreated = value;
	}

	/**
	 * Reset versioning information for this object
	 */
	public void clearVersioningInfo()
	{
		// Only the version id is reset here, and the created timestamp and user-created flag are
		// kept. The casts below require the source to be a ModelQueryImpl and each formula to
		// extend ManagedObject.
		mVersionID = null;

		((ModelQueryImpl)mSource).clearVersioningInfo();

		for ( PropertyFormula expr : mPropertyFormulae.values() )
			((ManagedObject)expr).clearVersioningInfo();
	}

	/**
	 * Sets the managed flag for this object, its source and its property formulae
	 * @param managed the managed flag to set
	 */
	public void setManaged(boolean managed)
	{
		// The own flag is set first, then the same value goes to the source and to each formula,
		// so the association and its children carry one flag.
		super.setManaged(managed);
		
		((ModelQueryImpl)mSource).setManaged(managed);

		for ( PropertyFormula expr : mPropertyFormulae.values() )
			((ManagedObject)expr).setManaged(managed);
	}

	public String getCartridgeName()
	{
		return mCartridgeName;
	}

	public void setCartridgeName(String name)
	{
		checkNotManaged();
		mCartridgeName = name;
	}

	public String getCartridgeVersion()
	{
		return mCartridgeVersion;
	}

	public void setCartridgeVersion(String version)
	{
		checkNotManaged();
		mCartridgeVersion = version;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		checkNotManaged();
		mName = name;
	}

	public boolean isCreateSource()  {  return mCreateSource;  }

	public void setCreateSource(boolean createSource)
	{
		checkNotManaged();
		mCreateSource = createSource;
	}

	public ModelQuery getSource()  {  return mSource;  }

	public void setSource(final ModelQuery source)
	{
		checkNotManaged();
		mSource = source;
	}

	public Map<String, PropertyFormula> getPropertyFormulae()  {  return mPropertyFormulae;  }

	protected void setPropertyFormulae(final Map<String, PropertyFormula> propExprs)
	{
		// Copies the entries into a fresh HashMap sized to them, so later changes to the caller's
		// map do not reach this object.
		mPropertyFormulae = new HashMap<String, PropertyFormula>(propExprs.size());
		mPropertyFormulae.putAll(propExprs);
	}

	public void addPropertyFormula(final String propertyName, final PropertyFormula propExpr)
	{
		checkNotManaged();
		mPropertyFormulae.put(propertyName, propExpr);
	}

	public long getUpdateDelay()  {  return mUpdateDelay;  }

	public void setUpdateDelay(final long updateDelay)
	{
		checkNotManaged();
		mUpdateDelay = updateDelay;
	}

	@Override
	public String toString()
	{
		return "ModelAssociation: id= " + getID() + "; name='" + getName() + "'";
	}
	
	// ------------- ADDITIONAL METHODS ADDED BY JiBX ---------------

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/**
	 * The constructor runs here, so the formulae map and the -1 delay exist before any attribute
	 * is read.
	 */
	public static ModelAssociationImpl JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException{
		return new ModelAssociationImpl();
	}

	public final ModelAssociationImpl JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx) throws JiBXException{
		// Absent id and name stay null, create-source defaults to false and update-delay defaults
		// to 0.
		ctx.pushTrackedObject(this);

		mId = ctx.attributeText((String) null, "id", null);
		mName = ctx.attributeText((String) null, "name", null);
		mCreateSource = ctx.attributeBoolean((String) null, "create-source", false);
		mUpdateDelay = ctx.attributeLong((String) null, "update-delay", 0);

		ctx.popObject();
		return this;
	}

	@SuppressWarnings("unchecked")
	public final ModelAssociationImpl JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx)
	throws JiBXException{
		ctx.pushObject(this);

		if(ctx.isAt(null, "source")){
			ctx.parsePastStartTag(null, "source");
			final ModelQuery current = mSource;
			// Passes the current source to the unmarshaller at the index that marshalling uses for
			// ModelQueryImpl, and keeps whatever it returns.
			mSource = (ModelQuery) ctx.getUnmarshaller(146).unmarshal(current, ctx);
			ctx.parsePastCurrentEndTag(null, "source");
		}
		final Map<String, PropertyFormula> forms;

	// If the formulae unmarshaller reports nothing present, the field becomes null; otherwise it
	// is replaced by the unmarshalled map.
	if(!ctx.getUnmarshaller(158).isPresent(ctx))forms = null;
	else{
		final Map<String, PropertyFormula> current = mPropertyFormulae;
		forms = (Map<String, PropertyFormula>) ctx.getUnmarshaller(158).unmarshal(current, ctx);
	}
		mPropertyFormulae = forms;
		ctx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ictx) throws JiBXException{
		ictx.getUnmarshaller(144).unmarshal(this, ictx);
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException{
		ctx.pushObject(this);

		// Null fields and default values are omitted: create-source is written only when true, and
		// update-delay only when not 0.
		if(mId!=null)ctx.attribute(0, "id", mId);

		if(mName!=null)ctx.attribute(0, "name", mName);

		boolean value;
		value = mCreateSource;
		if(value != false)ctx.attribute(0, "create-source", Utility.serializeBoolean(value));

		long lval;
		lval = mUpdateDelay;
		if(lval != 0L)ctx.attribute(0, "update-delay", Utility.serializeLong(lval));
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ictx) throws JiBXException{
		ictx.pushObject(this);
		final ModelQuery source;
		source = mSource;
		if(source != null){
			// The query's content goes inside a source element through the ModelQueryImpl base
			// marshaller, which mirrors the read side.
			ictx.startTag(0, "source");
			final ModelQuery source0 = mSource;
		    ((IAbstractMarshaller)((IMarshallingContext)ictx).getMarshaller(146, "com.raldaro.nitro.service.model.ModelQueryImpl")).baseMarshal(source0, ictx);
		    ictx.endTag(0, "source");
		}
		final Map<String, PropertyFormula> propFormulae;
		propFormulae = mPropertyFormulae;
		// An empty map is still handed to the map marshaller, which decides what it produces.
		if(propFormulae != null)((IMarshallingContext)ictx).getMarshaller(158, "java.util.Map").marshal(propFormulae, ictx);
		ictx.popObject();
	}

	public void marshal(IMarshallingContext ictx) throws JiBXException{
		ictx.getMarshaller(144, "com.raldaro.nitro.service.model.ModelAssociationImpl").marshal(this, ictx);
	}

	public int JiBX_getIndex(){return 144;}
}
