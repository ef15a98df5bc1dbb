/*
 * Contract for steps that add document-wide data to the root element and return it.
 */
package com.raldaro.nitro.migration.dumper;

import org.w3c.dom.Element;

public interface GlobalTransformer {
	public Element transformRoot(Element rootElement)  throws TransformationException;
}
