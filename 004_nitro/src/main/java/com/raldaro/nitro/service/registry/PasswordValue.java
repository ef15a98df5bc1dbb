/*
 * Holds a password in the form returned by EncryptionUtil.encrypt and yields the clear text only
 * when the registry evaluates it. The public constructor encrypts once, and both evaluate methods
 * decrypt again on each call. The range variant wraps that single result in one DateRangedValue
 * spanning the whole range. The JiBX hooks read and write the stored encrypted form as element
 * text, so an XML round trip never calls encrypt or decrypt.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.util.EncryptionUtil;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class PasswordValue implements IndirectValue, Serializable, IUnmarshallable, IMarshallable
{

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the output of EncryptionUtil.encrypt, never the clear text. The private constructor
	 * leaves it null until the unmarshal hook assigns the element text.
	 */
	private String mValue;
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	/**
	 * Dft ctor
	 */
	private PasswordValue()
	{
		//EMPTY
	}

	/**
	 * @param pass clear text password
	 * @throws GeneralSecurityException if the password cannot be encrypted
	 */
	public PasswordValue(String pass) throws GeneralSecurityException
	{
		// Because the text is encrypted here, no field keeps the clear text; a
		// GeneralSecurityException propagates and no instance is created.
		this.mValue = EncryptionUtil.encrypt(pass);
	}
	
	@Override
	public Object evaluate(RegistryService service, TopologyObject objectRef, long ts) throws RegistryException
	{
		try
		{
			// Decrypts afresh on each call; service, objectRef and ts are unused, so the result is
			// the same at any time and for any object.
			return EncryptionUtil.decrypt(this.mValue);
		}
		catch(GeneralSecurityException e)
		{
			// Wraps the crypto failure so callers of the registry only handle RegistryException.
			throw new RegistryException("Cannot decrypt password", e);
		}
	}

	@Override
	public List<DateRangedValue> evaluate(RegistryService service, TopologyObject objectRef, long rangeStart, long rangeEnd) throws RegistryException
	{
		List<DateRangedValue> result = new ArrayList<DateRangedValue>();
		// Evaluates once at rangeStart and covers the whole span; e.g. range 100..200 yields a
		// single entry [100, 200] holding the decrypted text.
		result.add(new DateRangedValue(rangeStart, rangeEnd, evaluate(service, objectRef, rangeStart)));
		return result;
	}

	@Override
	public boolean isCompatible(RegistryService service, Class valueClass)
	{
		// Exact class match: a subclass of PasswordValue, or any other class, is reported as
		// incompatible.
		return this.getClass().equals(valueClass);
	}
	
	@Override
	public String toString()
	{
		return "Password (********)";
	}

	public static PasswordValue JiBX_MonitoringPolicies_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
	   return new PasswordValue();
	}

	public final PasswordValue JiBX_MonitoringPolicies_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {
	   ctx.pushTrackedObject(this);
	   // The text is taken as the already encrypted form and stored without calling encrypt, so it
	   // must be what the marshal hook wrote.
	   this.mValue=ctx.parseContentText();
	   ctx.popObject();
	   return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
	   // Index 121 is the same value JiBX_getIndex returns and the marshaller lookup uses, so the
	   // three must change together.
	   ctx.getUnmarshaller(121).unmarshal(this, ctx);
	}

	public final void JiBX_MonitoringPolicies_marshal_1_0(MarshallingContext ctx) throws JiBXException {
	   ctx.pushObject(this);
	   // Writes the encrypted form as CDATA; an IOException is rewrapped so callers only see
	   // JiBXException.
	   try { ctx.writeCData(this.mValue); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
	   ctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
	   ctx.getMarshaller(121,"com.raldaro.nitro.service.registry.PasswordValue").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
	   return 121;
	}
}
