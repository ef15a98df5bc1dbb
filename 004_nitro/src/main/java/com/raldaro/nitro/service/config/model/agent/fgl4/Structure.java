/*
 * Holds the ordered list of Field definitions for an fgl4 configuration and reads and writes that
 * list through JiBX. The public unmarshal and marshal methods look up the JiBX handler by the same
 * index that JiBX_getIndex returns. The JiBX_MonitoringPolicies_* methods push this object on the
 * context, hand the list to JiBX_MungeAdapter, and pop the object again.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.LinkedList;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class Structure extends AbstractFgl4ConfigObject implements IUnmarshallable,IMarshallable {
	/**
	 * Never null after construction, and getFields hands out this list itself, so callers that add
	 * or remove fields change the structure directly.
	 */
	private LinkedList<Field> mFields;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/*
	 * Public methods
	 */

	public Structure() {
		this(null);
	}

	public Structure(List<Field> fields) {
		// Copies the given list, so later changes to the caller's list do not reach this
		// structure; null gives an empty list.
		mFields = fields == null ? new LinkedList<Field>() : new LinkedList<Field>(fields);
	}

	public List<Field> getFields() {
		return mFields;
	}

	/*
	 * ConfigObject methods
	 */

	@Override
	public ConfigVariable emitConfigVariable() {
		throw new UnsupportedOperationException();
	}


	public static Structure JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new Structure();
	}

	public final Structure JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		// The existing list is reused, and the adapter is asked for a new one only when the field
		// is null. The adapter's return value then replaces the field, and popObject must pair
		// with the pushTrackedObject above.
		LinkedList mFields = this.mFields;
		if (mFields == null) {
			mFields = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_30(ctx);
		}
		this.mFields = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_30(mFields, ctx);
		ctx.popObject();
		return this;
	}


	@Override
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		IUnmarshaller um = ctx.getUnmarshaller(124);
		um.unmarshal(this, ctx);
	}

	public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_30(mFields, ctx);
		ctx.popObject();
	}


	public void marshal(IMarshallingContext ctx) throws JiBXException {
		IMarshaller mu = ctx.getMarshaller(124, "com.raldaro.nitro.service.config.model.agent.fgl4.Structure");
		mu.marshal(this, ctx);
	}


	public int JiBX_getIndex() {
		return 124;
	}

}
