/*
 * Holds rows of values tied to a Structure and reads and writes the rows through JiBX in the same
 * way as Structure, under its own index and different JiBX_MungeAdapter methods. Only the rows
 * pass through the marshal and unmarshal methods. The Structure is never read or written by them,
 * so it has to be supplied through a constructor or setStructure.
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

public class ValueList extends AbstractFgl4ConfigObject implements IUnmarshallable,IMarshallable {
	/**
	 * Never null after construction; getRows returns this list itself, so changes made through it
	 * alter the rows.
	 */
	private LinkedList<Row>	mRows;
	private Structure		mStructure;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/*
	 * Public methods
	 */

	public ValueList() {
		this(null, null);
	}

	public ValueList(Structure structure) {
		this(structure, null);
	}

	public ValueList(Structure structure, List<Row> rows) {
		// Copies the given rows and turns a null list into an empty one, while the structure may
		// stay null.
		mRows = rows == null ? new LinkedList<Row>() : new LinkedList<Row>(rows);
		mStructure = structure;
	}

	public List<Row> getRows() {
		return mRows;
	}

	public Structure getStructure() {
		return mStructure;
	}
	public void setStructure(Structure structure) {
		mStructure = structure;
	}

	/*
	 * ConfigObject methods
	 */

	@Override
	public ConfigVariable emitConfigVariable() {
		throw new UnsupportedOperationException();
	}


	public static ValueList JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException
	{
		return new ValueList();
	}

	public final ValueList JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		// As in Structure, the existing row list is kept when present, and the adapter's result
		// replaces the field before the context is popped.
		LinkedList mRows = this.mRows;
		if (mRows == null) {
			mRows = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_30(ctx);
		}
		this.mRows = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_31(mRows, ctx);
		ctx.popObject();
		return this;
	}


	@Override
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// Looks up the unmarshaller by the same index that JiBX_getIndex returns.
		IUnmarshaller um = ctx.getUnmarshaller(125);
		um.unmarshal(this, ctx);
	}

	public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_31(mRows, ctx);
		ctx.popObject();
	}


	public void marshal(IMarshallingContext ctx) throws JiBXException {
		IMarshaller mu = ctx.getMarshaller(125, "com.raldaro.nitro.service.config.model.agent.fgl4.ValueList");
		mu.marshal(this, ctx);
	}


	public int JiBX_getIndex() {
		return 125;
	}

}
