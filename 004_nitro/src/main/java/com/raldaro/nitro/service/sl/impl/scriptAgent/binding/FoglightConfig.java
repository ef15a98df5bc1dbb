package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Root of a monitoring policy document as the script agent builder reads it: the version and
 * exported-on attributes and the persistable config models it holds. Bound through index 46.
 */
public class FoglightConfig implements IUnmarshallable, IMarshallable {
	protected String version;
	protected String exportedOn;
	protected ArrayList<Pcm> pcms = new ArrayList<Pcm>();

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_MonitoringPolicyFactory|";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getExportedOn() {
		return exportedOn;
	}

	public void setExportedOn(String exportedOn) {
		this.exportedOn = exportedOn;
	}

	/**
	 * Throws IndexOutOfBoundsException when index is outside the models read.
	 */
	public Pcm getPcm(int index) {
		return pcms.get(index);
	}

	public static FoglightConfig JiBX_MonitoringPolicy_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new FoglightConfig();
	}

	public final FoglightConfig JiBX_MonitoringPolicy_unmarshalAttr_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		this.version = ctx.attributeText(null, "version");
		this.exportedOn = ctx.attributeText(null, "exported-on", null);
		ctx.popObject();
		return this;
	}

	@SuppressWarnings("unchecked")
	public final FoglightConfig JiBX_MonitoringPolicy_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ArrayList list = this.pcms;
		if (list == null) {
			list = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		this.pcms = JiBX_MungeAdapter.JiBX_MonitoringPolicy_unmarshal_1_12(list, ctx);
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicy_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		MarshallingContext attrCtx = ctx.attribute(0, "version", this.version);
		if (this.exportedOn != null) {
			attrCtx.attribute(0, "exported-on", this.exportedOn);
		}
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicy_marshal_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		JiBX_MungeAdapter.JiBX_MonitoringPolicy_marshal_1_13(this.pcms, ctx);
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(46).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(46, "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.FoglightConfig").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
		return 46;
	}
}
