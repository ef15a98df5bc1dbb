package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.ManagedObject;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A named, typed registry variable and the values set on it: one value per topology type (the
 * value of the root type TopologyObject is the global default) and one per topology object. The
 * registry service resolves a lookup from the object value, then the values of the object's type
 * and its super types.
 */
@Hibernated
public class RegistryVariable implements Versionable, CartridgeDeployable, ManagedObject, IUnmarshallable,
		IMarshallable
{
	private static final long serialVersionUID = 1L;

	/** Name of the root topology type, whose value is the global default of the variable. */
	static final String DEFAULT_TYPE = "TopologyObject";

	private String mId;

	private String mVersionID;

	private Timestamp mCreatedTimestamp;

	private boolean mIsUserCreated;

	private String mCartridgeName;

	private String mCartridgeVersion;

	private String mName;

	private String mValueClassName;

	private String mComment;

	private Set<RegistryValue> mRegistryValues = new HashSet<RegistryValue>(4);

	private transient boolean mManaged = false;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX and Hibernate. */
	RegistryVariable()
	{
	}

	/**
	 * @param name name of the variable
	 * @param valueClassName class name of the values the variable holds
	 * @param comment description of the variable, may be null
	 */
	public RegistryVariable(String name, String valueClassName, String comment)
	{
		assert name != null && valueClassName != null;
		mName = name;
		mValueClassName = valueClassName;
		mComment = comment;
	}

	// ---------------------------------------------------------------- versioning

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public String getVersionID()
	{
		return mVersionID;
	}

	public void setVersionID(String versionID)
	{
		mVersionID = versionID;
	}

	public Timestamp getCreatedTimestamp()
	{
		return mCreatedTimestamp;
	}

	public void setCreatedTimestamp(Timestamp createdTimestamp)
	{
		mCreatedTimestamp = createdTimestamp;
	}

	/**
	 * Clears the version of the variable and the ids of its values, so a copy is stored as new rows.
	 */
	public void clearVersioningInfo()
	{
		setVersionID(null);
		for (RegistryValue value : mRegistryValues)
		{
			value.clearId();
		}
	}

	public boolean getIsUserCreated()
	{
		return mIsUserCreated;
	}

	public void setIsUserCreated(boolean isUserCreated)
	{
		mIsUserCreated = isUserCreated;
	}

	public String getCartridgeName()
	{
		return mCartridgeName;
	}

	public void setCartridgeName(String cartridgeName)
	{
		mCartridgeName = cartridgeName;
	}

	public String getCartridgeVersion()
	{
		return mCartridgeVersion;
	}

	public void setCartridgeVersion(String cartridgeVersion)
	{
		mCartridgeVersion = cartridgeVersion;
	}

	// ---------------------------------------------------------------- definition

	public String getName()
	{
		return mName;
	}

	public String getComment()
	{
		return mComment;
	}

	public String getValueClassName()
	{
		return mValueClassName;
	}

	public Class getValueClass() throws ClassNotFoundException
	{
		return Class.forName(mValueClassName);
	}

	/**
	 * Loads the value class, so a variable whose class cannot be loaded is refused before it is
	 * stored.
	 */
	public void resolveClass() throws ClassNotFoundException
	{
		getValueClass();
	}

	/**
	 * True when the value is null, an indirect value, or an instance of the value class.
	 */
	public boolean isValueCompatible(Object value)
	{
		if (value == null || value instanceof IndirectValue)
		{
			return true;
		}
		try
		{
			return getValueClass().isInstance(value);
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
	}

	// ---------------------------------------------------------------- values

	/**
	 * The values set on the variable; read-only once the variable is managed.
	 */
	public Set<RegistryValue> getRegistryValues()
	{
		return isManaged() ? Collections.unmodifiableSet(mRegistryValues) : mRegistryValues;
	}

	/**
	 * Sets a value on the variable, replacing the value set before for the same type or object.
	 *
	 * @throws RegistryValueTypeException if the value does not fit the value class
	 */
	public void putValue(RegistryValue value) throws RegistryValueTypeException
	{
		assert value != null;
		checkNotManaged();
		value.setVariable(this);
		RegistryValue old = getMatchingValue(value);
		if (old != null)
		{
			mRegistryValues.remove(old);
		}
		mRegistryValues.add(value);
	}

	/**
	 * Returns the value of this variable set for the same type or object as the given value, or
	 * null.
	 */
	public RegistryValue getMatchingValue(RegistryValue value)
	{
		if (value instanceof TopologyObjectRegistryValue)
		{
			return getValueForObject(((TopologyObjectRegistryValue) value).getObjectUniqueId());
		}
		if (value instanceof TopologyTypeRegistryValue)
		{
			return getValueForType(((TopologyTypeRegistryValue) value).getTopologyType());
		}
		return null;
	}

	/**
	 * The global default: the value set for the root type TopologyObject, or null.
	 */
	public TopologyTypeRegistryValue getDefaultValue()
	{
		return getValueForType(DEFAULT_TYPE);
	}

	/**
	 * The value set for exactly the named type, or null.
	 */
	public TopologyTypeRegistryValue getValueForType(String typeName)
	{
		for (RegistryValue value : mRegistryValues)
		{
			if (value instanceof TopologyTypeRegistryValue
					&& equal(typeName, ((TopologyTypeRegistryValue) value).getTopologyType()))
			{
				return (TopologyTypeRegistryValue) value;
			}
		}
		return null;
	}

	/**
	 * The value set for exactly the object with the given unique id, or null.
	 */
	public TopologyObjectRegistryValue getValueForObject(String objectUniqueId)
	{
		for (RegistryValue value : mRegistryValues)
		{
			if (value instanceof TopologyObjectRegistryValue
					&& equal(objectUniqueId, ((TopologyObjectRegistryValue) value).getObjectUniqueId()))
			{
				return (TopologyObjectRegistryValue) value;
			}
		}
		return null;
	}

	/**
	 * The value whose scope is the given type, or null (also for a null type).
	 */
	public TopologyTypeRegistryValue getValueScopedByType(TopologyType type)
	{
		return type == null ? null : getValueForType(type.getName());
	}

	/**
	 * The value whose scope is the given object, or null (also for a null object).
	 */
	public TopologyObjectRegistryValue getValueScopedByObject(TopologyObject object)
	{
		return object == null ? null : getValueForObject(object.getUniqueId());
	}

	/**
	 * Names of the variables that the values of this variable refer to.
	 */
	public Set<String> getReferencedVariables()
	{
		Set<String> refs = new HashSet<String>(4);
		for (RegistryValue value : mRegistryValues)
		{
			value.getReferencedVariables(refs);
		}
		return refs;
	}

	// ---------------------------------------------------------------- managed state

	public boolean isManaged()
	{
		return mManaged;
	}

	public void setManaged()
	{
		mManaged = true;
		for (RegistryValue value : mRegistryValues)
		{
			value.setManaged();
		}
	}

	private void checkNotManaged()
	{
		if (mManaged)
		{
			throw new IllegalStateException("Attempting to update a managed object.");
		}
	}

	/**
	 * Id of a variable name, as the service-layer bean gives it (RegistryVariableBean.getId): the
	 * name after "Reg_". idToName reverses it.
	 */
	public static String nameToId(String name)
	{
		return ID_PREFIX + name;
	}

	/**
	 * The variable name of an id made by nameToId.
	 *
	 * @throws IllegalArgumentException if the id was not made by nameToId
	 */
	public static String idToName(String id)
	{
		if (!id.startsWith(ID_PREFIX))
		{
			throw new IllegalArgumentException("Not a registry variable id: " + id);
		}
		return id.substring(ID_PREFIX.length());
	}

	private static final String ID_PREFIX = "Reg_";

	private static boolean equal(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString()
	{
		return "Registry variable " + mName + " (" + mValueClassName + ")";
	}

	// ---------------------------------------------------------------- JiBX

	public static RegistryVariable JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		return new RegistryVariable();
	}

	public final RegistryVariable JiBX_MonitoringPolicies_unmarshalAttr_1_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		ctx.pushTrackedObject(this);
		mId = ctx.attributeText(null, "id", null);
		mName = ctx.attributeText(null, "name");
		mValueClassName = ctx.attributeText(null, "value-class-name");
		mComment = ctx.attributeText(null, "comment", null);
		mCartridgeName = ctx.attributeText(null, "cartridge-name", null);
		mCartridgeVersion = ctx.attributeText(null, "cartridge-version", null);
		ctx.popObject();
		return this;
	}

	/**
	 * Reads the values in the registry-values element; each one is checked against the value
	 * class as putValue does.
	 */
	public final RegistryVariable JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		ctx.pushObject(this);
		mRegistryValues = new HashSet<RegistryValue>(4);
		if (ctx.isAt(null, "registry-values"))
		{
			ctx.parsePastStartTag(null, "registry-values");
			while (((IUnmarshallingContext) ctx).getUnmarshaller(114).isPresent(ctx))
			{
				RegistryValue value = (RegistryValue) ((IUnmarshallingContext) ctx).getUnmarshaller(114)
						.unmarshal(null, ctx);
				try
				{
					value.setVariable(this);
				}
				catch (RegistryValueTypeException e)
				{
					throw new JiBXException("Value does not fit registry variable " + mName + " "
							+ ctx.buildPositionString(), e);
				}
				mRegistryValues.add(value);
			}
			ctx.parsePastCurrentEndTag(null, "registry-values");
		}
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		MarshallingContext attrCtx = ctx;
		if (mId != null)
		{
			attrCtx = attrCtx.attribute(0, "id", mId);
		}
		attrCtx = attrCtx.attribute(0, "name", mName);
		attrCtx = attrCtx.attribute(0, "value-class-name", mValueClassName);
		if (mComment != null)
		{
			attrCtx = attrCtx.attribute(0, "comment", mComment);
		}
		if (mCartridgeName != null)
		{
			attrCtx = attrCtx.attribute(0, "cartridge-name", mCartridgeName);
		}
		if (mCartridgeVersion != null)
		{
			attrCtx.attribute(0, "cartridge-version", mCartridgeVersion);
		}
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		ctx.startTag(0, "registry-values");
		for (RegistryValue value : mRegistryValues)
		{
			((IAbstractMarshaller) ((IMarshallingContext) ctx).getMarshaller(114,
					"com.raldaro.nitro.service.registry.RegistryValue")).baseMarshal(value, ctx);
		}
		ctx.endTag(0, "registry-values");
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(113).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(113, "com.raldaro.nitro.service.registry.RegistryVariable").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 113;
	}
}
