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
 * Root of an installers document: the installers element and the installer elements it holds, in
 * the order they were added. Bound through index 43.
 */
public class Installers implements IUnmarshallable, IMarshallable {
	protected ArrayList<Installer> installers = new ArrayList<Installer>();

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_InstallersFactory|";

	public void addInstaller(Installer installer) {
		installers.add(installer);
	}

	public ArrayList<Installer> getInstallers() {
		return installers;
	}

	public static Installers JiBX_Installers_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new Installers();
	}

	@SuppressWarnings("unchecked")
	public final Installers JiBX_Installers_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ArrayList list = this.installers;
		if (list == null) {
			list = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		this.installers = JiBX_MungeAdapter.JiBX_Installers_unmarshal_1_11(list, ctx);
		ctx.popObject();
		return this;
	}

	public final void JiBX_Installers_marshal_1_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		JiBX_MungeAdapter.JiBX_Installers_marshal_1_11(this.installers, ctx);
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(43).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(43, "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installers").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
		return 43;
	}
}
