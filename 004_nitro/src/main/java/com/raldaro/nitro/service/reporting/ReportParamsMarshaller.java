/*
 * Bridges a ReportParams value into an enclosing JiBX document. Instead of having a mapping of its
 * own, it looks up ReportParams in the binding factory registered for that class and runs that
 * mapping's marshaller or unmarshaller in a fresh context. On write, the fresh context shares the
 * outer context's XML writer; on read, it takes over the outer context's parse state, so the
 * nested XML stays inline with the surrounding document. Both paths repeat the factory lookup and
 * the index search on every call.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.wcf.core.util.ReportParams;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ReportParamsMarshaller implements IMarshaller, IUnmarshaller, IAliasable {
	
	private static final String ELEMENT_NAME_PARAMETER = "parameter";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_VALUE = "value";
	
	private String uri;
	private int index;
	private String name;
	
	/**
	 * The default element name is parameters with no namespace. The second constructor takes all
	 * three values from the caller, the form in which JiBX builds IAliasable marshallers.
	 */
	public ReportParamsMarshaller() 
	{
	  uri = null;
	  index = 0;
	  name = "parameters";
	}
	
	public ReportParamsMarshaller(String uri, int index, String name) 
	{
		this.uri = uri;
		this.index = index;
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see org.jibx.runtime.IAliasable#isExtension(int)
	 */
	public boolean isExtension(int i) {
		// Returning false tells JiBX that this marshaller does not extend another mapping.
		return false;
	}


	/* (non-Javadoc)
	 * @see org.jibx.runtime.IMarshaller#marshal(java.lang.Object, org.jibx.runtime.IMarshallingContext)
	 */
	public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
				
		IBindingFactory bindingFactory = BindingDirectory.getFactory(ReportParams.class);
		
		int nii = findParamsMappingIndex(bindingFactory);
				
		IMarshallingContext mctx = bindingFactory.createMarshallingContext();
		IMarshaller im = mctx.getMarshaller(nii, ReportParams.class.getCanonicalName());
		mctx.setIndent(4);
		// Sharing the outer writer makes the nested output land at the current position of the
		// outer document, indented by four spaces, rather than in a separate document.
		mctx.setXmlWriter(ictx.getXmlWriter());		
		
		im.marshal(obj, mctx);
	}

	/* (non-Javadoc)
	 * @see org.jibx.runtime.IUnmarshaller#isPresent(org.jibx.runtime.IUnmarshallingContext)
	 */
	public boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		// Always reports the element as present, so a caller that checks isPresent always goes on
		// to unmarshal.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.jibx.runtime.IUnmarshaller#unmarshal(java.lang.Object, org.jibx.runtime.IUnmarshallingContext)
	 */
	public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		IBindingFactory bindingFactory = BindingDirectory.getFactory(ReportParams.class);
		
		int nii = findParamsMappingIndex(bindingFactory);
	
		IUnmarshallingContext mctx = bindingFactory.createUnmarshallingContext();
		// The fresh context is then given the outer parser position through setFromContext, so
		// reading continues at the outer document's current element. Both contexts must be
		// UnmarshallingContext instances for those casts to succeed, and the object passed in goes
		// to the mapping's unmarshaller.
		IUnmarshaller unm = mctx.getUnmarshaller(nii);
		((UnmarshallingContext)mctx).setFromContext( ((UnmarshallingContext)ictx) );
		
		return unm.unmarshal(obj, mctx);
		
	}

	/**
	 * Finds the mapping index of ReportParams in the given binding factory.
	 *
	 * @param bindingFactory factory to search
	 * @return the mapping index, or -1 if ReportParams is not mapped
	 */
	private int findParamsMappingIndex(IBindingFactory bindingFactory) {

		String [] mp = bindingFactory.getMappedClasses();
		int mappingInd = -1;
		// Scans the factory's mapped class names in order and returns the first match. With names
		// ["a.B", "com.raldaro.wcf.core.util.ReportParams"] the result is 1; with no match it
		// stays -1.
		for(int i = 0; i < mp.length; i++) 
		{
			if(mp[i].equals(ReportParams.class.getCanonicalName()) )
			{
				mappingInd = i;
				break;
			}
		}
		return mappingInd;
	}

}
