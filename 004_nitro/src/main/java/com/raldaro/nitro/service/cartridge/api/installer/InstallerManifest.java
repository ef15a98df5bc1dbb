/*
 * Holds an ordered list of InstallerInfo entries and binds it to XML through JiBX. Reading and
 * writing the list elements is handed to JiBX_MungeAdapter helpers, which return the list to
 * store. Callers can also build a manifest directly with addInstallerInfo.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class InstallerManifest implements IUnmarshallable, IMarshallable {

	protected ArrayList<InstallerInfo> installerList;
	
	public InstallerManifest() {
		installerList = new ArrayList<InstallerInfo>();
	}
	
	public ArrayList<InstallerInfo> getInstallerList() {
		// Returns the internal list itself, so changes made through it alter the manifest.
		return installerList;
	}
	
	public void addInstallerInfo(InstallerInfo installer) {
		// No null or duplicate check; entries keep insertion order.
		installerList.add(installer);
	}

	public static InstallerManifest JiBX_installer_deployer_jibx_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new InstallerManifest();
	}

	public final InstallerManifest JiBX_installer_deployer_jibx_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		ArrayList<InstallerInfo> work;
		work = this.installerList;
		// Reuses the existing list when present; the fallback only matters when the field was left
		// null.
		if (work == null) {
			work = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		// The adapter's result replaces the field, whether it is the same list filled in or a new
		// one.
		this.installerList = JiBX_MungeAdapter.JiBX_installer_deployer_jibx_unmarshal_1_4(work, ctx);
		ctx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// Delegates to the unmarshaller registered under the same index that JiBX_getIndex
		// returns.
		ctx.getUnmarshaller(17).unmarshal(this, ctx);
	}

	public final void JiBX_installer_deployer_jibx_marshal_1_0(MarshallingContext mctx) throws JiBXException {
		mctx.pushObject(this);
		// Each list entry is written by the adapter helper; this method adds no element of its
		// own.
		JiBX_MungeAdapter.JiBX_installer_deployer_jibx_marshal_1_4(this.installerList, mctx);
		mctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(17, "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
		return 17;
	}
	
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxFactory|";

}
