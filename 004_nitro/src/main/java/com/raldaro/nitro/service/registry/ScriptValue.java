package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.scripting.QueryResultCache;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A registry value computed by a script: the script runs scoped by the looked-up topology object
 * at the lookup time, and its result is the value.
 */
public class ScriptValue implements IndirectValue, Serializable, IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	private String mScriptText;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX. */
	private ScriptValue()
	{
	}

	@Override
	public Object evaluate(RegistryService service, TopologyObject objectRef, long ts) throws RegistryException
	{
		try
		{
			Script script = service.getScriptingServiceMBean().compileScript(ScriptDescriptor.newDescriptor(mScriptText));
			return script.run(objectRef, new Object[0], ts, QueryResultCache.makeStrong(), false, null);
		}
		catch (ScriptException e)
		{
			throw new RegistryException("Registry script failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The value at the start of the range holds for the whole range.
	 */
	@Override
	public List<DateRangedValue> evaluate(RegistryService service, TopologyObject objectRef, long rangeStart,
			long rangeEnd) throws RegistryException
	{
		List<DateRangedValue> result = new ArrayList<DateRangedValue>();
		result.add(new DateRangedValue(rangeStart, rangeEnd, evaluate(service, objectRef, rangeStart)));
		return result;
	}

	/**
	 * The type of a script result is known only when the script runs, so any value class fits.
	 */
	@Override
	public boolean isCompatible(RegistryService service, Class valueClass)
	{
		return true;
	}

	@Override
	public String toString()
	{
		return "Script value: " + mScriptText;
	}

	public static ScriptValue JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new ScriptValue();
	}

	public final ScriptValue JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
	{
		ctx.pushTrackedObject(this);
		mScriptText = ctx.parseContentText();
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		try
		{
			ctx.writeCData(mScriptText);
		}
		catch (IOException e)
		{
			throw new JiBXException("Error writing script value", e);
		}
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(120).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(120, "com.raldaro.nitro.service.registry.ScriptValue").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 120;
	}
}
