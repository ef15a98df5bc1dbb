/*
 * Contract for steps that add one named DCM's data to its XML element.
 */
package com.raldaro.nitro.migration.dumper;

import org.w3c.dom.Element;

public interface DcmTransformer {
	public Element transformDcm(String dcm, Element dcmElement)  throws TransformationException;
}
